/*
 * Lists the module's frames as short names and turns them into mod identifiers on request. X_CLASS
 * repeats the last four FRAMES entries as a separate subset, so a new X-Class frame has to go into
 * both lists.
 */
package de.synetra.justmoreparts.frame;

import de.synetra.justmoreparts.JustMoreParts;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Die Rahmenreihe von JMP als kurze Zeichenketten.
 */
public final class FrameModule {

    /** Alle Rahmen des Moduls. */
    public static final List<String> FRAMES = List.of(
        "whoop_65_lite", "whoop_75_duct", "whoop_85_duct",
        "tp_2_x", "tp_25_x", "tp_3_x", "tp_35_stretched",
        "cw_25_duct", "cw_35_duct",
        "fs_5_bash", "fs_5_squashed", "race_5_stretched", "deadcat_5", "hframe_5",
        "lr_4_x", "lr_6_x", "lr_7_deadcat", "lr_8_x",
        "xclass_10", "xclass_12", "xclass_13", "xclass_13_h"
    );

    /** Die X-Class-Rahmen. */
    public static final List<String> X_CLASS = List.of(
        "xclass_10", "xclass_12", "xclass_13", "xclass_13_h"
    );

    private FrameModule() {}

    /** Die Rahmen als JMP-Identifier. */
    public static List<Identifier> frameIds() {
        // Maps each name through JustMoreParts.id in FRAMES order; toList returns an unmodifiable
        // list.
        return FRAMES.stream().map(JustMoreParts::id).toList();
    }
}
