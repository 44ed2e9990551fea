package de.synetra.justmoreparts.share;

import java.util.Locale;

/** Compression preference hint for {@link ShareCodec#encodePw1}. */
public enum ShareCompression {
  AUTO,
  NEVER,
  ALWAYS;

  /**
   * Lower-case constant name, e.g. "always".
   */
  public String key() {
    return name().toLowerCase(Locale.ROOT);
  }
}
