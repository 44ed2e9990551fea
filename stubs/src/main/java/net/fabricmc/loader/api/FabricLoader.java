// Stand-in for Fabric Loader (net.fabricmc.loader.api.FabricLoader): the mods are the fabric.mod.json
// files on the class path; null until the stand-in helper start() ran.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.metadata.ModMetadata;

import org.jspecify.annotations.Nullable;

public final class FabricLoader {

    private static @Nullable FabricLoader instance;

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final Path gameDir;
    private final boolean development;

    private FabricLoader(Path gameDir, boolean development) {
        this.gameDir = gameDir.toAbsolutePath();
        this.development = development;
    }

    /** The running loader, or null while Fabric is not running. */
    public static @Nullable FabricLoader getInstance() {
        // This stays null until start ran, whereas Fabric's getInstance returns the running
        // loader.
        return instance;
    }

    /** Stand-in helper: starts Fabric; every fabric.mod.json on the class path is a mod. */
    public static FabricLoader start(Path gameDir, boolean development) {
        FabricLoader loader = new FabricLoader(gameDir, development);
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                loader.add(url);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        instance = loader;
        return loader;
    }

    private void add(URL url) throws IOException {
        JsonObject json;
        try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(in).getAsJsonObject();
        }
        String id = json.get("id").getAsString();
        // A missing version gives 0.0.0 here; Fabric Loader rejects a fabric.mod.json without one.
        String version = json.has("version") ? json.get("version").getAsString() : "0.0.0";
        String name = json.has("name") ? json.get("name").getAsString() : id;
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> key : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> classes = new ArrayList<>();
                for (JsonElement entry : key.getValue().getAsJsonArray()) {
                    // An entry is a class name or an object with the class name as "value".
                    classes.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString()
                            : entry.getAsString());
                }
                entrypoints.put(key.getKey(), classes);
            }
        }
        ModMetadata metadata = new ModMetadata(id, name, new Version(version));
        mods.putIfAbsent(id, new ModContainer(metadata, root(url), entrypoints));
    }

    /** The folder or jar root holding the fabric.mod.json at the URL. */
    private static Path root(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if (!"jar".equals(uri.getScheme())) return Path.of(uri).getParent();
            try {
                return FileSystems.newFileSystem(uri, Map.of()).getPath("/");
            } catch (FileSystemAlreadyExistsException e) {
                return FileSystems.getFileSystem(uri).getPath("/");
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public boolean isDevelopmentEnvironment() {
        // This is fixed by start here; Fabric Loader reads the fabric.development system property.
        return development;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        // This only resolves the path; Fabric Loader also creates the folder when it is missing.
        return gameDir.resolve("config");
    }

    /** New instances of the classes every mod names for the entrypoint key (e.g. main, client). */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (ModContainer mod : mods.values()) {
            for (String name : mod.entrypoints.getOrDefault(key, List.of())) {
                try {
                    // Only a no-argument constructor is called, anew on each call; Fabric also
                    // accepts Class::member values and non-default adapters, and reuses created
                    // instances.
                    out.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    // Fabric throws EntrypointException here instead.
                    throw new IllegalStateException("Entrypoint " + key + " of " + mod.getMetadata().getId()
                            + " cannot be created: " + name, e);
                }
            }
        }
        return out;
    }
}
