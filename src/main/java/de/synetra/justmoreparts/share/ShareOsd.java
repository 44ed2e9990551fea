package de.synetra.justmoreparts.share;

import java.util.Objects;

/**
 * Eine OSD-Anordnung: Version plus das OSD-Design als JSON-Text.
 */
public record ShareOsd(int version, String json) {

    public ShareOsd {
        Objects.requireNonNull(json, "json");
        // Version 0 and negative versions are rejected.
        if (version < 1) throw new ShareException("justmoreparts.share.error.osd_version", version);
        // Obergrenze für die Länge des JSON-Texts.
        if (json.length() > ShareTables.MAX_OSD_CHARS) {
            throw new ShareException("justmoreparts.share.error.osd_length",
                json.length(), ShareTables.MAX_OSD_CHARS);
        }
    }
}
