/*
 * Stand-in for NeoForge's ModConfigSpec: a builder of typed, commented config values that reads and
 * writes TOML through night-config. Only the members the mods call, plus acceptConfig for the loader.
 */
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The finished list of values one {@link Builder} defined; the config loader hands it a parsed file. */
public class ModConfigSpec {

    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Adds each missing value with its default, puts every value back to its default (with a warning)
     * when the file holds one out of range, of the wrong type or failing the list's element check, sets
     * the comments, then makes the holders return what config holds. Returns true when a value was
     * added or corrected, so the caller writes the file back.
     */
    public boolean acceptConfig(CommentedConfig config) {
        boolean changed = false;
        for (ConfigValue<?> v : values) {
            Object raw = config.get(v.path);
            if (raw == null || !v.valid.test(raw)) {
                // A missing key (new file, new option) is just filled in; only a wrong value is worth a warning.
                if (raw != null) {
                    LOGGER.warn("Config value {} = {} is invalid, corrected to its default {}",
                            String.join(".", v.path), raw, v.defaultValue);
                }
                raw = v.defaultInFile();
                config.set(v.path, raw);
                changed = true;
            }
            config.setComment(v.path, v.comment);
            v.load(raw);
        }
        return changed;
    }

    /** Collects value definitions under the current section; {@link #configure} builds the spec. */
    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> section = new ArrayList<>();
        private String comment;

        /** The comment written above the next defined value, one line per argument. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /** Opens a TOML table: the values defined until {@link #pop} go inside it. */
        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(), key, defaultValue, o -> o instanceof Integer i && i >= min && i <= max,
                    "Range: " + min + " ~ " + max);
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(), key, defaultValue, o -> o instanceof Boolean, null);
        }

        /** The new-element supplier only serves NeoForge's config screen, so it is not kept. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String key, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(), key, defaultValue,
                    o -> o instanceof List<?> l && l.stream().allMatch(elementValidator), null);
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String key, E defaultValue) {
            E[] all = defaultValue.getDeclaringClass().getEnumConstants();
            EnumValue<E> v = new EnumValue<>(all);
            return add(v, key, defaultValue, o -> o instanceof String s && v.byName(s) != null,
                    "Allowed Values: " + String.join(", ", Arrays.stream(all).map(Enum::name).toList()));
        }

        /** Runs the constructor of the caller's holder object against this builder, then builds the spec. */
        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T holder = consumer.apply(this);
            return Pair.of(holder, new ModConfigSpec(List.copyOf(values)));
        }

        private <T, V extends ConfigValue<T>> V add(V v, String key, T defaultValue, Predicate<Object> valid,
                String range) {
            v.path = new ArrayList<>(section);
            v.path.add(key);
            v.defaultValue = defaultValue;
            v.value = defaultValue;
            v.valid = valid;
            // NeoForge adds the range or the allowed values under the caller's comment.
            v.comment = range == null ? comment : comment == null ? range : comment + "\n" + range;
            comment = null;
            values.add(v);
            return v;
        }
    }

    /** One value of the spec; {@link #get} is its default until a file is loaded. */
    public static class ConfigValue<T> {
        List<String> path;
        T defaultValue;
        T value;
        Predicate<Object> valid;
        String comment;

        public T get() {
            return value;
        }

        /** The default as stored in TOML; only enums differ (they are stored by name). */
        Object defaultInFile() {
            return defaultValue;
        }

        @SuppressWarnings("unchecked")
        void load(Object raw) {
            value = (T) raw;
        }
    }

    /** An int value checked against its range. */
    public static class IntValue extends ConfigValue<Integer> {
    }

    /** A true/false value. */
    public static class BooleanValue extends ConfigValue<Boolean> {
    }

    /** An enum value, written as the constant's name and read back ignoring case, as NeoForge does. */
    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final E[] constants;

        EnumValue(E[] constants) {
            this.constants = constants;
        }

        E byName(String name) {
            for (E e : constants) {
                if (e.name().equalsIgnoreCase(name)) return e;
            }
            return null;
        }

        @Override
        Object defaultInFile() {
            return defaultValue.name();
        }

        @Override
        void load(Object raw) {
            value = byName((String) raw);
        }
    }
}
