// Stand-in helper of the host mod's part catalog: finds JSON files under a class path folder.
package de.synetra.propwash.api.part;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** Reads every {@code *.json} below a class path folder, from directories and jars alike. */
final class CatalogFiles {
    private CatalogFiles() {}

    /** File path below {@code folder} without ".json" → parsed object, sorted by path. */
    static TreeMap<String, JsonObject> read(String folder) {
        TreeMap<String, JsonObject> out = new TreeMap<>();
        try {
            Enumeration<URL> roots = CatalogFiles.class.getClassLoader().getResources(folder);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    readJar((JarURLConnection) root.openConnection(), folder, out);
                } else {
                    readDirectory(Path.of(root.toURI()), out);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + folder, e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("cannot read " + folder, e);
        }
        return out;
    }

    private static void readDirectory(Path dir, TreeMap<String, JsonObject> out) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(p -> Files.isRegularFile(p) && p.toString().endsWith(".json")).toList();
        }
        for (Path file : files) {
            String name = dir.relativize(file).toString().replace('\\', '/');
            try (InputStream in = Files.newInputStream(file)) {
                out.put(name.substring(0, name.length() - 5), parse(in, file.toString()));
            }
        }
    }

    private static void readJar(JarURLConnection connection, String folder, TreeMap<String, JsonObject> out)
            throws IOException {
        connection.setUseCaches(false);
        String prefix = folder.endsWith("/") ? folder : folder + "/";
        try (JarFile jar = connection.getJarFile()) {
            for (JarEntry entry : jar.stream().toList()) {
                String name = entry.getName();
                if (!entry.isDirectory() && name.startsWith(prefix) && name.endsWith(".json")) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        out.put(name.substring(prefix.length(), name.length() - 5), parse(in, name));
                    }
                }
            }
        }
    }

    private static JsonObject parse(InputStream in, String where) {
        try {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("not a JSON object: " + where, e);
        }
    }
}
