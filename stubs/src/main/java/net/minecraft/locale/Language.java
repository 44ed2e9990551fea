// Stand-in for the game's Language (net.minecraft.locale): English texts from every
// assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

/** Translation table: key to English text, loaded once. */
public final class Language {
    private static @Nullable Language instance;

    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = texts;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            // Only the en_us texts of every namespace on the class path are loaded; the game
            // instead swaps in the table of the language the client selected, so other languages
            // never show here.
            instance = new Language(load());
        }
        return instance;
    }

    public boolean has(String key) {
        return texts.containsKey(key);
    }

    /** The text for the key, the fallback, or else the key itself. */
    public String getOrDefault(String key, @Nullable String fallback) {
        String text = texts.get(key);
        return text != null ? text : fallback != null ? fallback : key;
    }

    /** The text for the key with {@code %s}, {@code %1$s} and {@code %%} filled from the arguments. */
    public String format(String key, @Nullable String fallback, Object[] args) {
        String pattern = getOrDefault(key, fallback);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            int end = i + 1;
            while (end < pattern.length() && Character.isDigit(pattern.charAt(end))) {
                end++;
            }
            if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i++;
            } else if (end == i + 1 && pattern.charAt(end) == 's') {
                out.append(argument(args, next++));
                i = end;
            } else if (end > i + 1 && end + 1 < pattern.length() && pattern.charAt(end) == '$'
                    && pattern.charAt(end + 1) == 's') {
                out.append(argument(args, Integer.parseInt(pattern.substring(i + 1, end)) - 1));
                i = end + 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String argument(Object[] args, int index) {
        if (index < 0 || index >= args.length) {
            return "";
        }
        return args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]);
    }

    private static Map<String, String> load() {
        Map<String, String> texts = new HashMap<>();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                if ("jar".equals(uri.getScheme())) {
                    try {
                        try (FileSystem jar = FileSystems.newFileSystem(uri, Map.of())) {
                            readAll(jar.getPath("/assets"), texts);
                        }
                    } catch (FileSystemAlreadyExistsException e) {
                        readAll(FileSystems.getFileSystem(uri).getPath("/assets"), texts);
                    }
                } else {
                    readAll(Path.of(uri), texts);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return texts;
    }

    private static void readAll(Path assets, Map<String, String> texts) throws IOException {
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path namespace : namespaces.toList()) {
                Path file = namespace.resolve("lang").resolve("en_us.json");
                if (!Files.isRegularFile(file)) {
                    continue;
                }
                try (InputStream in = Files.newInputStream(file)) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(
                            new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                        texts.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            }
        }
    }
}
