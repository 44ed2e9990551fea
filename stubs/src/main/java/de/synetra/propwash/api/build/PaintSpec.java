// Stand-in for the host mod's PaintSpec (de.synetra.propwash.api.build); only what this project calls.
package de.synetra.propwash.api.build;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/** Colours (0xRRGGBB) by paint slot name, in insertion order; a slot without colour keeps the default look. */
public record PaintSpec(Map<String, Integer> colors) {

    /** No slot coloured. */
    public static final PaintSpec DEFAULT = new PaintSpec(Map.of());

    public PaintSpec {
        LinkedHashMap<String, Integer> copy = new LinkedHashMap<>();
        if (colors != null) {
            colors.forEach((slot, rgb) -> copy.put(Objects.requireNonNull(slot), Objects.requireNonNull(rgb) & 0xFFFFFF));
        }
        colors = Collections.unmodifiableMap(copy);
    }

    /** The same paint with {@code slot} set to {@code rgb}. */
    public PaintSpec with(String slot, int rgb) {
        LinkedHashMap<String, Integer> copy = new LinkedHashMap<>(colors);
        copy.put(slot, rgb);
        return new PaintSpec(copy);
    }

    public Optional<Integer> color(String slot) {
        return Optional.ofNullable(colors.get(slot));
    }

    public boolean isDefault() {
        return colors.isEmpty();
    }
}
