package de.synetra.justmoreparts.core;

import de.synetra.justmoreparts.JustMoreParts;
import de.synetra.propwash.api.PropwashApi;
import de.synetra.propwash.api.registry.ExtensionTab;
import de.synetra.propwash.api.registry.TabSection;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * Der Erweiterungs-Kreativtab von JMP.
 *
 * <p>Die Rahmen erscheinen im Abschnitt {@link TabSection#FRAMES} direkt unter den
 * Presets.
 */
public final class JmpTab {
    /** Symbol des Tabs. */
    public static final Identifier ICON = JustMoreParts.id("deadcat_5");

    /** Rahmen folgen als eigener Bereich unter den Presets, vor allen Montageteilen. */
    public static final List<TabSection> ORDER = List.of(
        TabSection.PRESETS, TabSection.FRAMES, TabSection.MOTORS, TabSection.PROPS,
        TabSection.STACKS, TabSection.BATTERIES, TabSection.VIDEO
    );

    /** Übersetzungsschlüssel des Tab-Namens. */
    public static final String NAME_KEY = "itemGroup.justmoreparts";

    private static ExtensionTab tab;

    private JmpTab() {}

    /** Legt den Tab beim ersten Aufruf an und liefert ihn. */
    public static synchronized ExtensionTab init() {
        // This method and tab() share the class lock, so concurrent first calls create the tab
        // only once. Later calls return the same instance unchanged.
        if (tab == null) {
            tab = PropwashApi.extensionTab(JustMoreParts.MOD_ID)
                .icon(ICON)
                .order(ORDER.toArray(TabSection[]::new));
        }
        return tab;
    }

    /** Der Tab, falls er schon angelegt ist. */
    public static synchronized Optional<ExtensionTab> tab() {
        // Empty until init() has run.
        return Optional.ofNullable(tab);
    }
}
