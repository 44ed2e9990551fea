package de.synetra.justmoreparts.share.client;

import de.synetra.justmoreparts.JustMoreParts;
import de.synetra.justmoreparts.share.ShareCodec;
import de.synetra.justmoreparts.share.ShareContent;
import de.synetra.justmoreparts.share.ShareDecoded;
import de.synetra.justmoreparts.share.ShareStatus;
import de.synetra.propwash.api.PropwashApi;
import de.synetra.propwash.api.build.BuildCheck;
import de.synetra.propwash.api.build.BuildStats;
import de.synetra.propwash.api.build.DroneData;

import java.util.Objects;
import java.util.Optional;

/**
 * Analysis on insertion: decodes once, checks once -- rendering and import read these results
 * instead of recomputing them each frame.
 */
public final class ShareImportState {

	private String text = "";
	private ShareDecoded decoded = ShareDecoded.failed(ShareStatus.EMPTY);
	private Optional<BuildCheck> check = Optional.empty();
	private Optional<BuildStats> stats = Optional.empty();
	private int revision;

	/** Takes over new editor content; true if it changed and was analyzed (decode, check, stats). */
	public boolean update(String input) {
		// Null input is treated as an empty editor.
		String value = Objects.requireNonNullElse(input, "");
		// The revision > 0 condition makes the first call analyze even for "", since the initial
		// fields were never decoded.
		if (value.equals(text) && revision > 0) {
			return false;
		}
		text = value;
		revision++;
		decoded = ShareCodec.decode(value);
		// Results are reset before checking so that unknown parts or a failed check never leave
		// the previous build's results visible.
		check = Optional.empty();
		stats = Optional.empty();
		// Check and stats run only when every part is known; otherwise both stay empty.
		if (decoded.partsKnown()) {
			try {
				check = Optional.of(PropwashApi.builds().check(decoded.require().build()));
				stats = PropwashApi.builds().analyze(decoded.require().build());
			} catch (RuntimeException e) {
				// Preview only: a failed check leaves check and stats empty.
				JustMoreParts.LOG.debug("Sharecode-Vorschau: Prüfung fehlgeschlagen", e);
			}
		}
		return true;
	}

	public String text() {
		return text;
	}

	public ShareDecoded decoded() {
		return decoded;
	}

	public Optional<ShareContent> content() {
		return decoded.content();
	}

	public Optional<BuildCheck> check() {
		return check;
	}

	public Optional<BuildStats> stats() {
		return stats;
	}

	/** Monotonic counter of analyzed contents -- usable as a cache key. */
	public int revision() {
		return revision;
	}

	/** True if the build check ran and reported the build as buildable. */
	public boolean buildable() {
		// Returns false both when the check failed and when it never ran.
		return check.map(BuildCheck::buildable).orElse(false);
	}

	/** Preview of the decoded build; empty unless all parts are known. */
	public Optional<DroneData> preview() {
		if (!decoded.partsKnown()) {
			return Optional.empty();
		}
		return decoded.content().map(ShareContent::toDroneData);
	}
}
