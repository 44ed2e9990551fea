package de.synetra.justmoreparts.share;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * Ergebnis des Lesens eines Sharecodes, inklusive der Punkte, die vor dem
 * Übernehmen auffallen sollten.
 *
 * @param status      wie das Lesen ausging
 * @param content     der Inhalt, wenn er lesbar war (sonst leer)
 * @param layers      welche Ebenen der Code mitbrachte
 * @param unknownParts Teilenamen, die nicht bekannt sind
 * @param wrongKind    Teile, die als anderer Typ erkannt wurden
 * @param renamed      umbenannte Teile
 * @param skipped      übersprungene Markierungen
 */
public record ShareDecoded(
    ShareStatus status,
    Optional<ShareContent> content,
    List<ShareLayer> layers,
    List<Identifier> unknownParts,
    List<Identifier> wrongKind,
    List<PartAliases.Rename> renamed,
    List<String> skipped
) {
    /**
     * The lists are copied, so later changes to the caller's lists do not show here. List.copyOf
     * rejects null elements.
     */
    public ShareDecoded {
        Objects.requireNonNull(status, "status");
        content = Objects.requireNonNullElse(content, Optional.empty());
        layers = List.copyOf(Objects.requireNonNullElse(layers, List.of()));
        unknownParts = List.copyOf(Objects.requireNonNullElse(unknownParts, List.of()));
        wrongKind = List.copyOf(Objects.requireNonNullElse(wrongKind, List.of()));
        renamed = List.copyOf(Objects.requireNonNullElse(renamed, List.of()));
        skipped = List.copyOf(Objects.requireNonNullElse(skipped, List.of()));
        // Ein Inhalt genau dann, wenn der Code lesbar war.
        if (status.ok() != content.isPresent()) {
            // OK without content, or any other status with content, is rejected.
            throw new IllegalArgumentException("Inhalt genau dann, wenn der Status OK ist");
        }
    }

    /** Nicht lesbares Ergebnis, nur mit Status. */
    public static ShareDecoded failed(ShareStatus status) {
        // Passing OK here throws, because OK requires content.
        return new ShareDecoded(status, Optional.empty(), List.of(), List.of(), List.of(), List.of(), List.of());
    }

    /** Ob der Code lesbar war. */
    public boolean ok() {
        return status.ok();
    }

    /** Ob der Code lesbar war und <em>alle</em> Teile erkannt wurden und passen. */
    public boolean partsKnown() {
        // Renames and skipped markers do not count against this. Only unknown parts and parts of
        // the wrong kind do.
        return ok() && unknownParts.isEmpty() && wrongKind.isEmpty();
    }

    /** Der Inhalt — nur für Codes, die {@link #ok()} melden. */
    public ShareContent require() {
        // The exception message names the status.
        return content.orElseThrow(() -> new IllegalStateException("Sharecode nicht lesbar: " + status));
    }

}
