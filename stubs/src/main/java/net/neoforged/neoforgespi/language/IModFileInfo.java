// Stand-in for NeoForge's IModFileInfo (net.neoforged.neoforgespi.language): what a mod file declares.
package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {

    IModFile getFile();

    /** The version the mod declares in its neoforge.mods.toml. */
    String versionString();
}
