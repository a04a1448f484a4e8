// Stand-in for net.neoforged.neoforge.common.ModConfigSpec (NeoForge): plain, written from the mod's calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;
import org.apache.commons.lang3.tuple.Pair;

/** A config spec: values keyed by dotted path; get() throws until the spec is loaded, then answers the value. */
public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    /** Loading an absent file writes the defaults: every value answers its default. */
    @Override
    public void load() {
        // No file is read in this stub: load puts every value back to its default, so anything
        // set() stored earlier is lost, whereas NeoForge loads the saved config.
        for (ConfigValue<?> v : values.values()) v.reset();
        loaded = true;
    }

    @Override
    public boolean isLoaded() { return loaded; }

    /** Stand-in: the values by dotted path ("massPlacement.enabled"). */
    public Map<String, ConfigValue<?>> getValues() { return Collections.unmodifiableMap(values); }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();
        private ModConfigSpec spec;

        public Builder comment(String... lines) {
            return this; // comments only go to the written file
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalArgumentException("Attempted to pop off more paths than pushed");
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(this, key(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            checkRange(name, defaultValue, min, max);
            return add(name, new IntValue(this, key(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            checkRange(name, defaultValue, min, max);
            return add(name, new DoubleValue(this, key(name), defaultValue, min, max));
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T o = consumer.apply(this);
            return Pair.of(o, build());
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Unbalanced push/pop: " + path);
            spec = new ModConfigSpec(new LinkedHashMap<>(values));
            return spec;
        }

        private String key(String name) {
            return path.isEmpty() ? name : String.join(".", path) + "." + name;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            if (values.containsKey(value.path)) throw new IllegalArgumentException("Duplicate config path " + value.path);
            values.put(value.path, value);
            return value;
        }

        private static <N extends Comparable<N>> void checkRange(String name, N def, N min, N max) {
            if (min.compareTo(max) > 0) throw new IllegalArgumentException("Range min must be <= max for " + name);
            if (def.compareTo(min) < 0 || def.compareTo(max) > 0) throw new IllegalArgumentException("Default out of range for " + name);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final Builder owner;
        final String path;
        private final T defaultValue;
        private T value;

        ConfigValue(Builder owner, String path, T defaultValue) {
            this.owner = owner;
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            if (owner.spec == null || !owner.spec.isLoaded())
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            return value;
        }

        /** Sets the value (a test plays the server admin editing the file); out-of-range values are corrected to the default. */
        public void set(T v) { value = v == null || !valid(v) ? defaultValue : v; }

        boolean valid(T v) { return true; }

        void reset() { value = defaultValue; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder owner, String path, boolean def) { super(owner, path, def); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;
        IntValue(Builder owner, String path, int def, int min, int max) { super(owner, path, def); this.min = min; this.max = max; }
        /**
         * Out-of-range numbers are swapped for the default as soon as set() is called in this
         * stub, whereas NeoForge's set stores the value as given.
         */
        @Override boolean valid(Integer v) { return v >= min && v <= max; }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;
        DoubleValue(Builder owner, String path, double def, double min, double max) { super(owner, path, def); this.min = min; this.max = max; }
        @Override boolean valid(Double v) { return v >= min && v <= max; }
    }
}
