/*
 * Holds one player's optional overrides of the chunk, claim and member limits. A missing key means
 * the server value applies, and ClaimStore discards the object once it holds no keys.
 */
package io.github.ixvofen.claims.core;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Per-player overrides of the server-wide claim limits. A missing entry means
 * "no override — use the server default". Resolution lives in
 * {@link ClaimStore#perPlayer()}.
 */
public final class PlayerLimits {

    public enum Key {
        CHUNKS, CLAIMS, MEMBERS;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        public static Optional<Key> byId(String id) {
            for (Key k : values()) {
                if (k.id().equalsIgnoreCase(id)) return Optional.of(k);
            }
            return Optional.empty();
        }
    }

    /**
     * Holds only keys that have an override; isEmpty tells ClaimStore when to drop the whole
     * object.
     */
    private final Map<Key, Integer> values = new EnumMap<>(Key.class);

    public Optional<Integer> get(Key key) {
        return Optional.ofNullable(this.values.get(key));
    }

    /** Stores an override, clamped to at least 0; {@code null} clears it (falls back to the server default). */
    public void set(Key key, Integer value) {
        // Negative values are clamped, so set(CHUNKS, -5) stores 0, which blocks any further
        // chunks rather than removing the limit.
        if (value == null) this.values.remove(key);
        else this.values.put(key, Math.max(0, value));
    }

    public boolean isEmpty() {
        return this.values.isEmpty();
    }

    public Map<Key, Integer> asMap() {
        // An immutable snapshot; later set calls do not change a map already returned.
        return Map.copyOf(this.values);
    }
}
