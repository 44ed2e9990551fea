// Stand-in for Fabric Loader's ModContainer (net.fabricmc.loader.api): a mod's metadata and the root
// of its files (the class path root that holds its fabric.mod.json).
package net.fabricmc.loader.api;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class ModContainer {

    private final ModMetadata metadata;
    private final Path root;
    /** Entrypoint key (main, client, ...) to class names. */
    final Map<String, List<String>> entrypoints;

    ModContainer(ModMetadata metadata, Path root, Map<String, List<String>> entrypoints) {
        this.metadata = metadata;
        this.root = root;
        this.entrypoints = entrypoints;
    }

    public ModMetadata getMetadata() {
        return metadata;
    }

    public List<Path> getRootPaths() {
        return List.of(root);
    }

    /** The file or folder at the '/'-separated path below the mod's root, if it exists. */
    public Optional<Path> findPath(String file) {
        Path path = root.resolve(file.startsWith("/") ? file.substring(1) : file);
        return Files.exists(path) ? Optional.of(path) : Optional.empty();
    }
}
