// Stand-in for the host mod's build check and flight estimate (PropwashApi.builds().check/analyze).
package de.synetra.propwash.api.build;

import de.synetra.propwash.api.part.MotorDefinition;
import de.synetra.propwash.api.part.PartCatalog;
import de.synetra.propwash.api.part.PartDefinition;
import de.synetra.propwash.api.part.PartKind;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;

/** Checks a build against the catalog and estimates its flight figures with plain formulas. */
final class BuildRules {
    /** Share of the battery capacity a flight may use. */
    private static final double USABLE = 0.8;

    private BuildRules() {}

    static BuildCheck check(BuildSpec build, PartCatalog catalog) {
        Set<String> problems = new LinkedHashSet<>();
        List<String> warnings = new ArrayList<>();
        for (Slot slot : slots(build)) {
            Optional<PartDefinition> part = catalog.get(slot.id());
            if (part.isEmpty()) problems.add("unknown_part." + slot.kind().key());
            else if (part.get().kind() != slot.kind()) problems.add("wrong_kind." + slot.kind().key());
        }
        Optional<PartDefinition> stack = typed(catalog, build.stack(), PartKind.STACK);
        Optional<PartDefinition> battery = typed(catalog, build.battery(), PartKind.BATTERY);
        if (stack.isPresent() && battery.isPresent()) {
            int spare = stack.get().maxCells() - battery.get().cells();
            if (spare < 0) problems.add("too_many_cells");
            else if (spare >= 2) warnings.add("few_cells");
        }
        return new BuildCheck(List.copyOf(problems), warnings);
    }

    /** Empty when a part is unknown or sits in a slot of another kind. */
    static Optional<BuildStats> analyze(BuildSpec build, PartCatalog catalog) {
        double mass = 0;
        for (Slot slot : slots(build)) {
            Optional<PartDefinition> part = typed(catalog, slot.id(), slot.kind());
            if (part.isEmpty()) return Optional.empty();
            mass += part.get().massGrams() * slot.kind().slotCount();
        }
        MotorDefinition motor = (MotorDefinition) catalog.get(build.motor()).orElseThrow();
        PartDefinition battery = catalog.get(build.battery()).orElseThrow();
        double thrust = 4 * motor.thrustGrams();
        double current = 4 * motor.currentA();
        double twr = mass > 0 ? thrust / mass : 0;
        // Thrust share needed to hover; the styles ask for more, current grows with share^1.2.
        double hover = twr > 0 ? Math.min(1, 1 / twr) : 1;
        double cruise = Math.min(1, 1.3 * hover);
        double mixed = Math.max(cruise, Math.min(1, 2.0 * hover));
        double aggressive = Math.max(mixed, Math.min(1, 3.5 * hover));
        double ampHours = battery.capacityMah() / 1000.0;
        List<String> warnings = twr < 2 ? List.of("low_thrust") : List.of();
        return Optional.of(new BuildStats(mass, twr,
                minutes(ampHours, current, hover), minutes(ampHours, current, cruise),
                minutes(ampHours, current, mixed), minutes(ampHours, current, aggressive),
                40 * Math.sqrt(Math.max(0, twr - 1)), current, warnings));
    }

    private static double minutes(double ampHours, double fullCurrent, double share) {
        double amps = fullCurrent * Math.pow(share, 1.2);
        return amps > 0 ? USABLE * ampHours / amps * 60 : 0;
    }

    private static Optional<PartDefinition> typed(PartCatalog catalog, Identifier id, PartKind kind) {
        return catalog.get(id).filter(part -> part.kind() == kind
                && (kind != PartKind.MOTOR || part instanceof MotorDefinition));
    }

    private record Slot(PartKind kind, Identifier id) {}

    private static List<Slot> slots(BuildSpec build) {
        List<Slot> out = new ArrayList<>(List.of(new Slot(PartKind.FRAME, build.frame()),
                new Slot(PartKind.STACK, build.stack()), new Slot(PartKind.MOTOR, build.motor()),
                new Slot(PartKind.PROP, build.prop()), new Slot(PartKind.VIDEO, build.video()),
                new Slot(PartKind.BATTERY, build.battery())));
        build.accessories().values().forEach(id -> out.add(new Slot(PartKind.ACCESSORY, id)));
        return out;
    }
}
