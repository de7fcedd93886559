package com.ixvebex.storagescanner.scan;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Platform-free namespaced id such as "minecraft:chest". The accepted characters are those of
 * StorageBlockPattern, without the '*' wildcard.
 */
public record ResourceId(String namespace, String path) {
	private static final Pattern NAMESPACE_PATTERN = Pattern.compile("[a-z0-9_.-]+");
	private static final Pattern PATH_PATTERN = Pattern.compile("[a-z0-9/._-]+");

	/** Invalid text throws IllegalArgumentException, which callers treat as a rejected id. */
	public ResourceId {
		Objects.requireNonNull(namespace, "namespace");
		Objects.requireNonNull(path, "path");
		if (namespace.length() + 1 + path.length() > ScanLimits.MAX_RESOURCE_ID_LENGTH
				|| !NAMESPACE_PATTERN.matcher(namespace).matches()
				|| !PATH_PATTERN.matcher(path).matches()) {
			throw new IllegalArgumentException("Invalid resource id");
		}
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
