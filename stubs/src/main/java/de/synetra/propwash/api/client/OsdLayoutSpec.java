// Stand-in for the host mod's OSD layout value (de.synetra.propwash.api.client); only what this project calls.
package de.synetra.propwash.api.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/** An OSD layout: its format version (1 or higher) and the layout as a JSON object text. */
public record OsdLayoutSpec(int version, String json) {

    public OsdLayoutSpec {
        if (version < 1) throw new IllegalArgumentException("OSD layout version must be at least 1: " + version);
        object(json);
    }

    /** The layout parsed; the constructor already made sure it is an object. */
    public JsonObject layout() {
        return object(json);
    }

    private static JsonObject object(String json) {
        if (json == null) throw new IllegalArgumentException("OSD layout JSON missing");
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(json);
        } catch (JsonParseException e) {
            throw new IllegalArgumentException("OSD layout is not JSON: " + e.getMessage(), e);
        }
        if (!parsed.isJsonObject()) throw new IllegalArgumentException("OSD layout is not a JSON object");
        return parsed.getAsJsonObject();
    }
}
