package net.minecraft.resources;

import java.util.regex.Pattern;

/** Stand-in for the game's namespaced id: "namespace:path", with the game's allowed characters. */
public record Identifier(String namespace, String path) {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9/._-]+");

    public Identifier {
        if (!NAMESPACE.matcher(namespace).matches() || !PATH.matcher(path).matches()) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in identifier: " + namespace + ":" + path);
        }
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    /** Text without a ':' lands in the minecraft namespace, as in the game. */
    public static Identifier parse(String text) {
        int separator = text.indexOf(':');
        return separator < 0
                ? withDefaultNamespace(text)
                : new Identifier(text.substring(0, separator), text.substring(separator + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
