/*
 * Loads host and mod parts into a private catalog and checks each entry of JmpPresets.ALL. Its id
 * must be unique, byPath must return that same entry, each of the six build slots must name a
 * catalog part of the matching kind, and Builds.check must find the build buildable. An unknown
 * path must make byPath throw.
 */
package de.synetra.justmoreparts.preset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.synetra.justmoreparts.JustMoreParts;
import de.synetra.propwash.api.build.BuildCheck;
import de.synetra.propwash.api.build.BuildSpec;
import de.synetra.propwash.api.build.Builds;
import de.synetra.propwash.api.part.PartCatalog;
import de.synetra.propwash.api.part.PartDefinition;
import de.synetra.propwash.api.part.PartKind;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** Job 16: the 22 presets resolve to bundled parts of the right kind and pass the host's build check. */
class JmpPresetsTest {

    @Test
    void presetsResolveToBuildableParts() {
        // A catalog of its own, so the global registry stays as the mod's start leaves it.
        PartCatalog catalog = new PartCatalog();
        catalog.loadBundled("propwash");
        catalog.loadBundled(JustMoreParts.MOD_ID);
        Builds builds = new Builds(catalog);

        assertEquals(22, JmpPresets.ALL.size());
        Set<Identifier> ids = JmpPresets.ALL.stream().map(JmpPresets.Entry::id).collect(Collectors.toSet());
        // 22 distinct ids for 22 entries means no two presets share an id.
        assertEquals(22, ids.size());
        for (JmpPresets.Entry entry : JmpPresets.ALL) {
            // assertSame requires the very entry object, not an equal copy.
            assertSame(entry, JmpPresets.byPath(entry.path()));
            BuildSpec build = entry.build();
            Map<PartKind, Identifier> parts = Map.of(PartKind.FRAME, build.frame(), PartKind.STACK, build.stack(),
                    PartKind.MOTOR, build.motor(), PartKind.PROP, build.prop(), PartKind.VIDEO, build.video(),
                    PartKind.BATTERY, build.battery());
            // An id missing from the catalog gives Optional.empty, which also fails here;
            // accessories are not checked.
            parts.forEach((kind, id) -> assertEquals(Optional.of(kind),
                    catalog.get(id).map(PartDefinition::kind), entry.path() + " " + id));
            BuildCheck check = builds.check(build);
            assertTrue(check.buildable(), entry.path() + " " + check.problems());
        }
        assertThrows(IllegalArgumentException.class, () -> JmpPresets.byPath("nope"));
    }
}
