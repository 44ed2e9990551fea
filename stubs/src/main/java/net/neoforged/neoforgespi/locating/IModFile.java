// Stand-in for NeoForge's IModFile (net.neoforged.neoforgespi.locating): the files of a mod.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {

    /** The root of the mod's files (in-process: the class path root holding its mods.toml). */
    Path getFilePath();

    /** The path below the root made of the parts; it may not exist. */
    default Path findResource(String... path) {
        return getFilePath().resolve(String.join("/", path));
    }
}
