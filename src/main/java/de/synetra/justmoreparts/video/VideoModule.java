package de.synetra.justmoreparts.video;

import de.synetra.justmoreparts.JustMoreParts;
import de.synetra.justmoreparts.share.Pw2Tables;
import de.synetra.propwash.api.PropwashApi;
import de.synetra.propwash.api.part.PartDefinition;
import de.synetra.propwash.api.part.PartKind;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** Video-Modul: Prüfung der eigenen Videoteile. */
public final class VideoModule {

    private VideoModule() {}

    /**
     * Prüft nach dem Laden des Katalogs, dass jedes eigene Videoteil als VIDEO-Teil
     * registriert ist.
     */
    public static void init() {
        for (String entry : Pw2Tables.VIDEOS) {
            Identifier id = Identifier.parse(entry);
            // Only this mod's own parts; the host's video parts are its own business.
            if (!id.getNamespace().equals(JustMoreParts.MOD_ID)) {
                continue;
            }
            Optional<PartKind> kind = PropwashApi.parts().get(id).map(PartDefinition::kind);
            // Only report a missing or mistyped part; loading goes on.
            if (kind.isEmpty()) {
                JustMoreParts.LOG.error("Videoteil {} fehlt im Katalog", id);
            } else if (kind.get() != PartKind.VIDEO) {
                JustMoreParts.LOG.error("Videoteil {} ist als {} statt als Video registriert", id, kind.get());
            }
        }
    }
}
