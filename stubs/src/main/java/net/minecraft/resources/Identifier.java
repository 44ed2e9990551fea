// Stand-in for the game's Identifier (net.minecraft.resources); only what this project calls.
package net.minecraft.resources;

/** A namespaced id {@code namespace:path}; invalid characters throw {@link IdentifierException}. */
public final class Identifier {
    private static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        if (!validNamespace(namespace)) {
            throw new IdentifierException("Non [a-z0-9_.-] character in namespace of id: " + namespace + ":" + path);
        }
        if (!validPath(path)) {
            throw new IdentifierException("Non [a-z0-9/._-] character in path of id: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier(DEFAULT_NAMESPACE, path);
    }

    /** Parses {@code ns:path}; without a colon the namespace is {@code minecraft}. */
    public static Identifier parse(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? withDefaultNamespace(text)
                : new Identifier(colon == 0 ? DEFAULT_NAMESPACE : text.substring(0, colon), text.substring(colon + 1));
    }

    private static boolean validNamespace(String namespace) {
        for (int i = 0; i < namespace.length(); i++) {
            char c = namespace.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-')) {
                return false;
            }
        }
        return true;
    }

    private static boolean validPath(String path) {
        return validNamespace(path.replace('/', '_'));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    /** Thrown for ids with characters outside the allowed sets. */
    public static final class IdentifierException extends RuntimeException {
        public IdentifierException(String message) {
            super(message);
        }
    }
}
