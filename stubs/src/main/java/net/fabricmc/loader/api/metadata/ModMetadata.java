// Stand-in for Fabric Loader's ModMetadata (net.fabricmc.loader.api.metadata): id, name, version.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public record ModMetadata(String getId, String getName, Version getVersion) {
}
