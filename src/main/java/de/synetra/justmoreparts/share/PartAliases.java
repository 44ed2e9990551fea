package de.synetra.justmoreparts.share;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * Umbenannte Teile: alte Teile-Id → aktuelle Id, damit ältere Sharecodes
 * beim Lesen auf die heutigen Teile zeigen.
 */
public final class PartAliases {

    /**
     * Die mitgelieferten Umbenennungen. Noch wurde kein Teil umbenannt; ein neuer Eintrag
     * kommt hierher, sobald eine Teile-Id sich ändert.
     */
    private static final Map<Identifier, Identifier> ALIASES = Map.of();

    private PartAliases() {}

    /** Eine angewandte Umbenennung: die Id im Code und die Id, auf die sie zeigt. */
    public record Rename(Identifier from, Identifier to) {}

    /** Die mitgelieferte Alias-Tabelle, alte Id → aktuelle Id. */
    public static Map<Identifier, Identifier> all() {
        return ALIASES;
    }

    /**
     * Folgt der Alias-Kette bis zur letzten Id; bei einem Kreis bleibt sie an der Id stehen,
     * deren Nachfolger schon besucht wurde.
     */
    public static Identifier resolve(Identifier id, Map<Identifier, Identifier> aliases) {
        Set<Identifier> seen = new HashSet<>();
        seen.add(id);
        Identifier current = id;
        while (true) {
            Identifier next = aliases.get(current);
            // A missing alias ends the chain; a visited one would start a cycle.
            if (next == null || !seen.add(next)) {
                return current;
            }
            current = next;
        }
    }
}
