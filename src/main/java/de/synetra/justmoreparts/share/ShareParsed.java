/*
 * Mutable collector that the parser fills field by field while reading a code; all fields are
 * package-private and written directly, and any object field stays null until it is set.
 */
package de.synetra.justmoreparts.share;

import de.synetra.propwash.api.build.PaintSpec;
import de.synetra.propwash.api.build.TuneSpec;
import de.synetra.propwash.api.part.AccessorySlot;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.resources.Identifier;

/** Arbeitsbuch des Parsers: sammelt, was der Code ergeben hat. */
final class ShareParsed {
    final List<ShareLayer> layers = new ArrayList<>();
    final List<String> skipped = new ArrayList<>();
    /**
     * Insertion order is kept; a second rename for the same identifier replaces the value but
     * keeps its first position.
     */
    final LinkedHashMap<Identifier, PartAliases.Rename> renamed = new LinkedHashMap<>();
    final EnumMap<AccessorySlot, Identifier> accessories = new EnumMap<>(AccessorySlot.class);
    Identifier[] parts;
    PaintSpec paint;
    TuneSpec tune;
    ShareOsd osd;
    String name;

    /**
     * Keeps each marker only once, in the order it was first seen.
     */
    void skipOnce(String marker) {
        if (!skipped.contains(marker)) skipped.add(marker);
    }
}
