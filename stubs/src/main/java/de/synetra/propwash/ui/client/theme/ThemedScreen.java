// Stand-in for the host mod's ThemedScreen (de.synetra.propwash.ui.client.theme): the mark of a
// Screen drawn in the host's theme.
package de.synetra.propwash.ui.client.theme;

/** Implemented by Screen subclasses that draw themselves with {@link ThemeDraw} and {@link ThemeText}. */
public interface ThemedScreen {
}
