package de.synetra.justmoreparts.neoforge;

import de.synetra.justmoreparts.platform.Platform;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforgespi.language.IModFileInfo;

/** {@link Platform} über NeoForge. */
public final class NeoForgePlatform implements Platform {

    private final ModList mods;

    /** Scheitert, wenn NeoForge nicht lädt; {@code Services} überspringt die Plattform dann. */
    public NeoForgePlatform() {
        ModList running = ModList.get();
        if (running == null) {
            throw new IllegalStateException("NeoForge läuft nicht");
        }
        this.mods = running;
    }

    @Override
    public String name() {
        return "NeoForge";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return mods.isLoaded(modId);
    }

    @Override
    public Optional<String> modVersion(String modId) {
        return Optional.ofNullable(mods.getModFileById(modId)).map(IModFileInfo::versionString);
    }

    @Override
    public boolean isDevelopment() {
        return !FMLLoader.isProduction();
    }

    @Override
    public Path gameDir() {
        return FMLPaths.GAMEDIR.get();
    }

    @Override
    public Path configDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    /** Schlüssel sind die Pfade relativ zu {@code directory}, mit '/' getrennt. */
    @Override
    public SortedMap<String, byte[]> readModResources(String modId, String directory, String suffix) {
        SortedMap<String, byte[]> out = new TreeMap<>();
        IModFileInfo file = mods.getModFileById(modId);
        if (file == null) {
            return out;
        }
        Path root = file.getFile().findResource(directory);
        if (!Files.isDirectory(root)) {
            return out;
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path resource : files.filter(Files::isRegularFile).toList()) {
                String path = root.relativize(resource).toString().replace(resource.getFileSystem().getSeparator(), "/");
                if (path.endsWith(suffix)) {
                    out.put(path, Files.readAllBytes(resource));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }
}
