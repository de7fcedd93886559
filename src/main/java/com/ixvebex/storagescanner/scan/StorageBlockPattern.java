/*
 * Represents one namespace:path block id whose path may hold a single '*' wildcard. parseList
 * turns comma-separated config text into distinct patterns, normalizeList writes them back in
 * canonical form, and matches tests a block id against one pattern.
 */
package com.ixvebex.storagescanner.scan;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

public record StorageBlockPattern(String namespace, String path) {
    /**
     * Namespaces exclude '/' and '*'; paths allow both, and the constructor also limits them to
     * one '*' and the joined id to 256 characters.
     */
    private static final Pattern NAMESPACE_PATTERN = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH_PATTERN = Pattern.compile("[a-z0-9/._*-]+");

    public StorageBlockPattern {
        Objects.requireNonNull(namespace, "namespace");
        Objects.requireNonNull(path, "path");
        String value = namespace + ":" + path;
        if (value.length() > ScanLimits.MAX_RESOURCE_ID_LENGTH
                || !NAMESPACE_PATTERN.matcher(namespace).matches()
                || !PATH_PATTERN.matcher(path).matches()
                || path.chars().filter(character -> character == '*').count() > 1) {
            throw new IllegalArgumentException("Invalid storage block pattern");
        }
    }

    public static List<StorageBlockPattern> parseList(String value) {
        Objects.requireNonNull(value, "value");
        // Length is checked before splitting. split with limit -1 keeps trailing empty pieces, so
        // "a:b,,c:d," counts as four entries toward the cap of 32, even though the two empty ones
        // are then skipped.
        if (value.length() > ScanLimits.MAX_STORAGE_PATTERNS_LENGTH) {
            throw new IllegalArgumentException("Storage block patterns exceed the supported length");
        }
        String[] rawPatterns = value.split(",", -1);
        if (rawPatterns.length > ScanLimits.MAX_STORAGE_PATTERN_COUNT) {
            throw new IllegalArgumentException("Too many storage block patterns");
        }

        Set<StorageBlockPattern> result = new LinkedHashSet<>();
        for (String rawPattern : rawPatterns) {
            String candidate = rawPattern.trim().toLowerCase(Locale.ROOT);
            if (candidate.isEmpty()) {
                continue;
            }
            int separator = candidate.indexOf(':');
            // Rejects a colon at the start (":x"), a missing or repeated colon ("x", "a:b:c") and
            // a colon at the end ("a:").
            if (separator <= 0 || separator != candidate.lastIndexOf(':') || separator == candidate.length() - 1) {
                throw new IllegalArgumentException("Storage block patterns must be namespaced block IDs");
            }
            result.add(new StorageBlockPattern(
                    candidate.substring(0, separator),
                    candidate.substring(separator + 1)));
        }
        return List.copyOf(result);
    }

    public static String normalizeList(String configValue) {
        return String.join(",", parseList(configValue).stream()
                .map(StorageBlockPattern::toString)
                .toList());
    }

    public boolean matches(ResourceId blockId) {
        if (!namespace.equals(blockId.namespace())) {
            return false;
        }
        // With path "*_crate" the prefix is empty and the suffix is "_crate", so "oak_crate"
        // matches. A lone "*" matches every path in the namespace, and "ab*ba" does not match
        // "aba".
        int wildcardIndex = path.indexOf('*');
        if (wildcardIndex < 0) {
            return path.equals(blockId.path());
        }
        String prefix = path.substring(0, wildcardIndex);
        String suffix = path.substring(wildcardIndex + 1);
        // The length check keeps prefix and suffix from sharing characters of a short path.
        return blockId.path().length() >= prefix.length() + suffix.length()
                && blockId.path().startsWith(prefix) && blockId.path().endsWith(suffix);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
