// Stand-in for NeoForge's FMLPaths (net.neoforged.fml.loading): the game folder and its config folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    public Path get() {
        return this == GAMEDIR ? FMLLoader.gameDir : FMLLoader.gameDir.resolve("config");
    }
}
