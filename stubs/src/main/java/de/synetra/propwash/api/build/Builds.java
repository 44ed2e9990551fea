// Stand-in for the host mod's build service (PropwashApi.builds()); only what this project calls.
package de.synetra.propwash.api.build;

import de.synetra.propwash.api.event.PropwashEvents;
import de.synetra.propwash.api.part.PartCatalog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Presets, drone items, build checks and imports onto the held drone. */
public final class Builds {
    /** The drone item, and the key its DroneData is kept under. */
    public static final Identifier DRONE = Identifier.fromNamespaceAndPath("propwash", "drone");
    public static final String DATA_KEY = "propwash:drone";

    private final PartCatalog catalog;
    private final Map<Identifier, DronePreset> presets = new LinkedHashMap<>();

    public Builds(PartCatalog catalog) {
        this.catalog = catalog;
    }

    /** Adds a preset; a second preset with the same id is refused. */
    public synchronized void registerPreset(DronePreset preset) {
        if (presets.putIfAbsent(preset.id(), preset) != null) {
            throw new IllegalArgumentException("preset already registered: " + preset.id());
        }
    }

    /** Every preset, in registration order (read-only). */
    public synchronized List<DronePreset> presets() {
        return List.copyOf(presets.values());
    }

    public BuildCheck check(BuildSpec build) {
        return BuildRules.check(build, catalog);
    }

    public Optional<BuildStats> analyze(BuildSpec build) {
        return BuildRules.analyze(build, catalog);
    }

    public boolean isDrone(ItemStack stack) {
        return !stack.isEmpty() && stack.itemId().equals(DRONE) && stack.get(DATA_KEY) instanceof DroneData;
    }

    public Optional<DroneData> read(ItemStack stack) {
        return isDrone(stack) ? Optional.of(stack.<DroneData>get(DATA_KEY)) : Optional.empty();
    }

    /** A new drone item carrying {@code data}; an unbuildable build is refused. */
    public ItemStack createDrone(DroneData data) {
        BuildCheck check = check(data.build());
        if (!check.buildable()) {
            throw new IllegalArgumentException("build not buildable: " + String.join(", ", check.problems()));
        }
        ItemStack stack = new ItemStack(DRONE, 1);
        stack.set(DATA_KEY, data);
        return stack;
    }

    /** Dyes (by dye name) that painting {@code drone} with {@code paint} costs. */
    public Map<String, Integer> paintCost(ItemStack drone, PaintSpec paint) {
        return Dyes.cost(read(drone).map(DroneData::paint).orElse(PaintSpec.DEFAULT), paint);
    }

    /** Applies the request to the player's held drone and announces the result on BUILD_IMPORTED. */
    public ImportResult applyImport(ServerPlayer player, ImportRequest request) {
        ImportResult result = importHeld(player, request);
        announce(player, request, result);
        return result;
    }

    /** Tells every BUILD_IMPORTED listener about an import (the workbench announces its own this way). */
    public void announce(ServerPlayer player, ImportRequest request, ImportResult result) {
        PropwashEvents.BUILD_IMPORTED.listeners().forEach(l -> l.onImported(player, request, result));
    }

    /**
     * Paint and tune merge into the drone's own (only the request's tune groups), the name is replaced;
     * parts are changed at the workbench only. Survival pays the paint in dyes first.
     */
    private synchronized ImportResult importHeld(ServerPlayer player, ImportRequest request) {
        if (player.isSpectator() || request.target() != ImportTarget.HELD_DRONE) {
            return ImportResult.of(ImportStatus.NOT_ALLOWED);
        }
        ItemStack held = player.getMainHandItem();
        Optional<DroneData> read = read(held);
        if (read.isEmpty()) return ImportResult.of(ImportStatus.NO_DRONE);
        DroneData now = read.get();
        DroneData wanted = request.data();
        PaintSpec paint = now.paint();
        Map<String, Integer> cost = Map.of();
        if (request.layers().contains(ImportLayer.PAINT)) {
            if (!player.hasInfiniteMaterials()) cost = Dyes.cost(paint, wanted.paint());
            for (var color : wanted.paint().colors().entrySet()) paint = paint.with(color.getKey(), color.getValue());
        }
        TreeMap<String, Float> tune = new TreeMap<>(now.tune().values());
        if (request.layers().contains(ImportLayer.TUNE)) tune.putAll(wanted.tune().only(request.tuneGroups()).values());
        Optional<String> name = request.layers().contains(ImportLayer.NAME) ? wanted.name() : now.name();
        DroneData next = new DroneData(now.build(), paint, new TuneSpec(tune), name);
        if (next.equals(now)) return ImportResult.of(ImportStatus.UNCHANGED);
        Map<String, Integer> missing = Dyes.missing(player.getInventory(), cost);
        if (!missing.isEmpty()) return new ImportResult(ImportStatus.MISSING_DYES, List.of(), missing);
        Dyes.take(player.getInventory(), cost);
        held.set(DATA_KEY, next);
        return ImportResult.of(ImportStatus.APPLIED);
    }
}
