// Stand-in for the host mod's ExtensionTab (de.synetra.propwash.api.registry); only what this project calls.
package de.synetra.propwash.api.registry;

import de.synetra.propwash.api.PropwashApi;
import de.synetra.propwash.api.build.DronePreset;
import de.synetra.propwash.api.part.PartDefinition;
import de.synetra.propwash.api.part.PartKind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/** A mod's creative tab: an icon and the order of its sections, filled with that mod's presets and part items. */
public final class ExtensionTab {
    private final String modId;
    private Identifier icon;
    private List<TabSection> order = List.of(TabSection.values());

    public ExtensionTab(String modId) {
        this.modId = Objects.requireNonNull(modId, "modId");
    }

    public ExtensionTab icon(Identifier item) {
        icon = Objects.requireNonNull(item, "item");
        return this;
    }

    public ExtensionTab order(TabSection... sections) {
        order = List.copyOf(Arrays.asList(sections));
        return this;
    }

    public String modId() { return modId; }
    public Optional<Identifier> icon() { return Optional.ofNullable(icon); }
    public List<TabSection> order() { return order; }

    /** What the tab shows, section by section in order: preset ids, then part item ids of the mod. */
    public Map<TabSection, List<Identifier>> contents() {
        Map<TabSection, List<Identifier>> out = new LinkedHashMap<>();
        for (TabSection section : order) {
            List<Identifier> ids = new ArrayList<>();
            if (section == TabSection.PRESETS) {
                for (DronePreset preset : PropwashApi.builds().presets()) {
                    if (preset.id().getNamespace().equals(modId)) ids.add(preset.id());
                }
            }
            for (Identifier item : PropwashApi.partItems().items()) {
                Optional<PartKind> kind = PropwashApi.parts().get(item).map(PartDefinition::kind);
                if (item.getNamespace().equals(modId) && kind.isPresent() && section(kind.get()) == section) ids.add(item);
            }
            out.put(section, ids);
        }
        return out;
    }

    private static TabSection section(PartKind kind) {
        return switch (kind) {
            case FRAME -> TabSection.FRAMES;
            case MOTOR -> TabSection.MOTORS;
            case PROP -> TabSection.PROPS;
            case STACK -> TabSection.STACKS;
            case BATTERY -> TabSection.BATTERIES;
            case VIDEO -> TabSection.VIDEO;
            case ACCESSORY -> null;
        };
    }
}
