package com.ixvebex.storagescanner.scan;

import java.util.Objects;

/**
 * Platform-free namespaced id such as "minecraft:chest". The accepted characters are those of
 * StorageBlockPattern, without the '*' wildcard.
 */
public record ResourceId(String namespace, String path) {
	/**
	 * Invalid text throws IllegalArgumentException, which callers treat as a rejected id. A pattern
	 * without a wildcard checks the characters and the length.
	 */
	public ResourceId {
		Objects.requireNonNull(path, "path");
		if (path.indexOf('*') >= 0) {
			throw new IllegalArgumentException("Invalid resource id");
		}
		new StorageBlockPattern(namespace, path);
	}

	/** Requires the "namespace:path" form; the path may not hold a second ':'. */
	public static ResourceId parse(String value) {
		Objects.requireNonNull(value, "value");
		int separator = value.indexOf(':');
		if (separator < 0) {
			throw new IllegalArgumentException("Resource id must be namespaced");
		}
		return new ResourceId(value.substring(0, separator), value.substring(separator + 1));
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
