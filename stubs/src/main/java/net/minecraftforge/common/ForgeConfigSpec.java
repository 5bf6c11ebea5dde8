// Stand-in for Forge 47's net.minecraftforge.common.ForgeConfigSpec (not the real class): typed values with
// defaults, kept in memory and saved to / loaded from a "key = value" file once the spec is registered.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public List<ConfigValue<?>> values() {
        return values;
    }

    /** Binds the spec to its file and reads the values saved there before; a missing file is written with defaults. */
    public void load(Path file) {
        this.file = file;
        if (!Files.isRegularFile(file)) {
            save();
            return;
        }
        try {
            // Files are read as flat key = value lines, not TOML as in Forge; a key matching no
            // value is skipped, and a later line for the same key wins.
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                int separator = line.indexOf('=');
                if (line.isBlank() || line.startsWith("#") || separator < 0) {
                    continue;
                }
                String key = line.substring(0, separator).trim();
                String raw = line.substring(separator + 1).trim();
                for (ConfigValue<?> value : values) {
                    if (value.path.equals(key)) {
                        value.parse(raw);
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public void save() {
        if (file == null) {
            return;
        }
        StringBuilder out = new StringBuilder();
        for (ConfigValue<?> value : values) {
            // Writes flat dotted keys with unquoted strings, where Forge writes TOML tables.
            out.append(value.path).append(" = ").append(value.get()).append('\n');
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();

        /**
         * Comments are dropped and never written to the file; Forge attaches them to the next
         * value in its TOML config.
         */
        public Builder comment(String... comment) {
            return this;
        }

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(key(name), defaultValue, value -> true, raw -> castLike(defaultValue, raw)));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(key(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(key(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(key(name), defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(key(name), defaultValue));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }

        private String key(String name) {
            return path.isEmpty() ? name : String.join(".", path) + "." + name;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        @SuppressWarnings("unchecked")
        private static <T> T castLike(T defaultValue, String raw) {
            // Only String defaults are read back from the file, with one pair of surrounding
            // quotes removed; a value of any other type passed to define keeps its default
            // whatever the file says.
            return defaultValue instanceof String ? (T) raw.replaceAll("^\"|\"$", "") : defaultValue;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final Predicate<T> validator;
        private final Function<String, T> parser;
        private T value;

        ConfigValue(String path, T defaultValue, Predicate<T> validator, Function<String, T> parser) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.parser = parser;
            this.value = defaultValue;
        }

        public String getPath() {
            return path;
        }

        public T get() {
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public void set(T newValue) {
            if (newValue == null || !validator.test(newValue)) {
                throw new IllegalArgumentException("Invalid value " + newValue + " for config " + path);
            }
            value = newValue;
        }

        void parse(String raw) {
            try {
                T parsed = parser.apply(raw);
                if (parsed != null && validator.test(parsed)) {
                    value = parsed;
                }
            } catch (RuntimeException ignored) {
                value = defaultValue;
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, value -> true, Boolean::parseBoolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, value -> value >= min && value <= max, Integer::parseInt);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, value -> value >= min && value <= max, Double::parseDouble);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E defaultValue) {
            super(path, defaultValue, value -> true, raw -> Enum.valueOf(defaultValue.getDeclaringClass(), raw));
        }
    }
}
