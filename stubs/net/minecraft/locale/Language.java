package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** Stand-in for the game's language: English texts from every assets/<namespace>/lang/en_us.json. */
public final class Language {
    /**
     * Until load runs, every key reads as itself, whereas the game's default language already
     * holds the game's English texts.
     */
    private static Language instance = new Language(Map.of());

    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = texts;
    }

    public static Language getInstance() {
        return instance;
    }

    /** An unknown key reads as the key itself, as in the game. */
    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }

    /** Reads the English file of every namespace found under assets/ on the class path. */
    public static void load(ClassLoader loader) throws IOException {
        Map<String, String> texts = new HashMap<>();
        for (URL root : Collections.list(loader.getResources("assets"))) {
            for (String namespace : namespaces(root)) {
                // getResource gives only the first file found for a namespace, so same-namespace
                // files under other roots are skipped, whereas the game merges every pack's file.
                URL file = loader.getResource("assets/" + namespace + "/lang/en_us.json");
                if (file == null) {
                    continue;
                }
                try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(reader).getAsJsonObject()
                            .entrySet().forEach(entry -> texts.put(entry.getKey(), entry.getValue().getAsString()));
                }
            }
        }
        instance = new Language(Map.copyOf(texts));
    }

    private static List<String> namespaces(URL root) throws IOException {
        if (root.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                return jar.stream().map(entry -> entry.getName().split("/"))
                        .filter(parts -> parts.length > 1 && parts[0].equals("assets"))
                        .map(parts -> parts[1]).distinct().toList();
            }
        }
        try (Stream<Path> children = Files.list(Path.of(root.toURI()))) {
            return children.map(path -> path.getFileName().toString()).toList();
        } catch (URISyntaxException exception) {
            throw new IOException(exception);
        }
    }
}
