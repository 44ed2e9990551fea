package de.synetra.justmoreparts.share;

import de.synetra.propwash.api.build.BuildSpec;
import de.synetra.propwash.api.build.DroneData;
import de.synetra.propwash.api.build.PaintSpec;
import de.synetra.propwash.api.build.TuneSpec;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Genau die Inhalte, die ein Sharecode enthält — unveränderlich.
 *
 * @param build    die Bauliste — Pflicht
 * @param paint    Lackierung; leer, wenn Default
 * @param tune     Einstellung, auf die geteilten Tuning-Gruppen reduziert
 * @param osd      die OSD-Anordnung als JSON-Text
 * @param name     der Name der Drohne — leer, wenn der Code keinen trägt
 */
public record ShareContent(BuildSpec build, Optional<PaintSpec> paint, Optional<TuneSpec> tune,
                           Optional<ShareOsd> osd, Optional<String> name) {

    public ShareContent {
        // Only the build list is required. The other components accept null and become empty.
        Objects.requireNonNull(build, "build");
        // Die Default-Lackierung gilt als "leer".
        paint = Objects.requireNonNullElse(paint, Optional.<PaintSpec>empty()).filter(p -> !p.isDefault());
        // Nur die geteilten Tuning-Gruppen.
        tune = Objects.requireNonNullElse(tune, Optional.<TuneSpec>empty())
            .map(t -> t.only(ShareTables.TUNE_GROUPS));
        // A null OSD becomes empty. Its version and length limits are checked in ShareOsd, not
        // here.
        osd = Objects.requireNonNullElse(osd, Optional.empty());
        // The name is stripped first, so a blank name becomes empty and yields no NAME layer.
        name = Objects.requireNonNullElse(name, Optional.<String>empty())
            .map(String::strip).filter(n -> !n.isEmpty());
        // The limit applies to the stripped name, counted in UTF-16 chars. The limit goes into the
        // message as its argument.
        if (name.isPresent() && name.get().length() > ShareTables.MAX_NAME_CHARS) {
            throw new ShareException("justmoreparts.share.error.name_length", ShareTables.MAX_NAME_CHARS);
        }
    }

    /** Nur die Bauliste. */
    public static ShareContent of(BuildSpec build) {
        return new ShareContent(build, Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());
    }

    /**
     * Alles, was an {@code data} hängt. {@code layers}
     * entscheidet, was davon den Code erreicht.
     */
    public static ShareContent of(DroneData data,
                                  Collection<ShareLayer> layers, Optional<ShareOsd> osd) {
        Objects.requireNonNull(data, "data");
        // This goes through the canonical constructor. A requested default paint therefore still
        // ends up empty, and tune is reduced to the shared groups.
        return new ShareContent(
            data.build(),
            layers.contains(ShareLayer.PAINT) ? Optional.of(data.paint()) : Optional.empty(),
            layers.contains(ShareLayer.TUNE) ? Optional.of(data.tune()) : Optional.empty(),
            layers.contains(ShareLayer.OSD) ? osd : Optional.empty(),
            layers.contains(ShareLayer.NAME) ? data.name() : Optional.empty());
    }

    /** Aktive Ebenen — die Bauliste ist Pflicht und immer dabei. */
    public Set<ShareLayer> layers() {
        // PARTS is always included because build can never be null.
        EnumSet<ShareLayer> out = EnumSet.of(ShareLayer.PARTS);
        if (paint.isPresent()) out.add(ShareLayer.PAINT);
        if (tune.isPresent()) out.add(ShareLayer.TUNE);
        if (osd.isPresent()) out.add(ShareLayer.OSD);
        if (name.isPresent()) out.add(ShareLayer.NAME);
        return out;
    }

    /** Ob {@code layer} in diesem Inhalt vorhanden ist. */
    public boolean has(ShareLayer layer) {
        // This builds a fresh set on every call.
        return layers().contains(layer);
    }

    /** Gleicher Inhalt, auf die genannten Ebenen reduziert — die Bauliste bleibt. */
    public ShareContent only(Collection<ShareLayer> layers) {
        // The constructor runs again on the kept parts. Listing PARTS has no effect, since the
        // build list always stays.
        return new ShareContent(build,
            layers.contains(ShareLayer.PAINT) ? paint : Optional.empty(),
            layers.contains(ShareLayer.TUNE) ? tune : Optional.empty(),
            layers.contains(ShareLayer.OSD) ? osd : Optional.empty(),
            layers.contains(ShareLayer.NAME) ? name : Optional.empty());
    }

    /** Gleicher Inhalt mit anderer Bauliste. */
    public ShareContent withBuild(BuildSpec value) {
        return new ShareContent(value, paint, tune, osd, name);
    }

    /** Diesen Inhalt als {@link DroneData} — etwa zum Einfügen ins Held-Item. */
    public DroneData toDroneData() {
        // Empty paint or tune falls back to DEFAULT or EMPTY. The OSD layer does not carry over
        // into DroneData.
        return new DroneData(build,
            paint.orElse(PaintSpec.DEFAULT), tune.orElse(TuneSpec.EMPTY), name);
    }
}
