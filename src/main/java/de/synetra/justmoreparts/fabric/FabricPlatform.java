package de.synetra.justmoreparts.fabric;

import de.synetra.justmoreparts.platform.Platform;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/** {@link Platform} über den Fabric-Loader. */
public final class FabricPlatform implements Platform {

    private final FabricLoader loader;

    /** Scheitert, wenn kein Fabric-Loader läuft; {@code Services} überspringt die Plattform dann. */
    public FabricPlatform() {
        FabricLoader running = FabricLoader.getInstance();
        if (running == null) {
            throw new IllegalStateException("Fabric-Loader läuft nicht");
        }
        this.loader = running;
    }

    @Override
    public String name() {
        return "Fabric";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return loader.isModLoaded(modId);
    }

    @Override
    public Optional<String> modVersion(String modId) {
        return loader.getModContainer(modId).map(mod -> mod.getMetadata().getVersion().getFriendlyString());
    }

    @Override
    public boolean isDevelopment() {
        return loader.isDevelopmentEnvironment();
    }

    @Override
    public Path gameDir() {
        return loader.getGameDir();
    }

    @Override
    public Path configDir() {
        return loader.getConfigDir();
    }

    /** Schlüssel sind die Pfade relativ zu {@code directory}, mit '/' getrennt. */
    @Override
    public SortedMap<String, byte[]> readModResources(String modId, String directory, String suffix) {
        SortedMap<String, byte[]> out = new TreeMap<>();
        Optional<Path> root = loader.getModContainer(modId).flatMap(mod -> mod.findPath(directory));
        if (root.isEmpty() || !Files.isDirectory(root.get())) {
            return out;
        }
        try (Stream<Path> files = Files.walk(root.get())) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                String path = root.get().relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                if (path.endsWith(suffix)) {
                    out.put(path, Files.readAllBytes(file));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }
}
