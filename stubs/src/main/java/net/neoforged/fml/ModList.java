// Stand-in for NeoForge's ModList (net.neoforged.fml): the mods are the [[mods]] of every
// META-INF/neoforge.mods.toml on the class path; null until the stand-in helper start() ran.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.locating.IModFile;

import org.jspecify.annotations.Nullable;

public final class ModList {

    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static @Nullable ModList instance;

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    /** The running mod list, or null while NeoForge is not running. */
    public static @Nullable ModList get() {
        return instance;
    }

    /** Stand-in helper: starts NeoForge on the side; finds the mods on the class path. */
    public static ModList start(Dist dist, Path gameDir, boolean production) {
        FMLLoader.setup(dist, production, gameDir);
        ModList list = new ModList();
        try {
            for (URL url : Collections.list(ModList.class.getClassLoader().getResources(MODS_TOML))) {
                list.read(url);
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read " + MODS_TOML, e);
        }
        instance = list;
        return list;
    }

    /** Reads modId and version of each [[mods]] table (plain key = "value" lines). */
    private void read(URL url) throws IOException, URISyntaxException {
        Path root = root(url);
        String text;
        try (InputStream in = url.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> table = null;
        // Only key = value lines inside [[mods]] tables are kept, a quoted value is cut at its
        // next quote, and arrays, inline tables and multi-line strings are not understood;
        // NeoForge parses the whole file as TOML.
        for (String raw : (text + "\n[end]").lines().toList()) {
            String line = raw.strip();
            if (line.startsWith("[")) {
                if (table != null && table.containsKey("modId")) add(table, root);
                table = line.equals("[[mods]]") ? new LinkedHashMap<>() : null;
            } else if (table != null && line.contains("=") && !line.startsWith("#")) {
                String value = line.substring(line.indexOf('=') + 1).strip();
                if (value.startsWith("\"")) value = value.substring(1, value.indexOf('"', 1));
                table.put(line.substring(0, line.indexOf('=')).strip(), value);
            }
        }
    }

    private void add(Map<String, String> table, Path root) {
        String version = table.getOrDefault("version", "0.0.0");
        IModFile file = () -> root;
        IModFileInfo info = new IModFileInfo() {
            @Override
            public IModFile getFile() {
                return file;
            }

            @Override
            public String versionString() {
                return version;
            }
        };
        mods.putIfAbsent(table.get("modId"), new ModContainer(table.get("modId"), info));
    }

    private static Path root(URL url) throws IOException, URISyntaxException {
        var uri = url.toURI();
        if (!"jar".equals(uri.getScheme())) return Path.of(uri).getParent().getParent();
        try {
            return FileSystems.newFileSystem(uri, Map.of()).getPath("/");
        } catch (FileSystemAlreadyExistsException e) {
            return FileSystems.getFileSystem(uri).getPath("/");
        }
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public @Nullable IModFileInfo getModFileById(String modId) {
        ModContainer mod = mods.get(modId);
        return mod == null ? null : mod.getModFile();
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    /**
     * Stand-in helper: constructs a {@link Mod} entry class as mod loading does, giving its
     * constructor the mod bus, the container and/or the side; null when its dist leaves this side out.
     */
    public @Nullable Object construct(Class<?> entry) {
        Mod mod = entry.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(entry.getName() + " has no @Mod");
        if (!List.of(mod.dist()).contains(FMLLoader.getDist())) return null;
        ModContainer container = mods.get(mod.value());
        if (container == null) throw new IllegalStateException("Mod " + mod.value() + " is not in any " + MODS_TOML);
        Map<Class<?>, Object> given = Map.of(IEventBus.class, container.getEventBus(),
                ModContainer.class, container, Dist.class, FMLLoader.getDist());
        // Takes the first public constructor whose parameters all come from these three types,
        // whereas NeoForge requires the entry class to have exactly one public constructor.
        for (Constructor<?> constructor : entry.getConstructors()) {
            if (!given.keySet().containsAll(List.of(constructor.getParameterTypes()))) continue;
            Object[] args = new Object[constructor.getParameterCount()];
            for (int i = 0; i < args.length; i++) args[i] = given.get(constructor.getParameterTypes()[i]);
            try {
                return constructor.newInstance(args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct " + entry.getName(), e);
            }
        }
        throw new IllegalStateException(entry.getName() + " has no public constructor taking only the mod bus, container or dist");
    }
}
