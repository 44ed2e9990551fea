// Stand-in for NeoForge's FMLLoader (net.neoforged.fml.loading): the side and the production flag,
// set when the stand-in loader starts (ModList.start).
package net.neoforged.fml.loading;

import java.nio.file.Path;

import net.neoforged.api.distmarker.Dist;

public final class FMLLoader {

    static Dist dist = Dist.CLIENT;
    static boolean production = true;
    static Path gameDir = Path.of("").toAbsolutePath();

    private FMLLoader() {
    }

    /** Stand-in helper for ModList.start. */
    public static void setup(Dist side, boolean isProduction, Path dir) {
        dist = side;
        production = isProduction;
        gameDir = dir.toAbsolutePath();
    }

    public static Dist getDist() {
        return dist;
    }

    /** False in a development environment. */
    public static boolean isProduction() {
        return production;
    }
}
