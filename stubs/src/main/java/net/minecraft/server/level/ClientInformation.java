// Stand-in for the game's ClientInformation (net.minecraft.server.level); only the language.
package net.minecraft.server.level;

/** Settings the client sent: its language code, e.g. {@code en_us}. */
public record ClientInformation(String language) {
    public static final ClientInformation DEFAULT = new ClientInformation("en_us");
}
