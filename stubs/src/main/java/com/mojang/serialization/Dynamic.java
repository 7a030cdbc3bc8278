/* Stand-in for DataFixerUpper's Dynamic: a tree value together with the DynamicOps that read it, for raw migrations. */
package com.mojang.serialization;

/** A value of some tree format with its ops, edited without knowing the format. */
public class Dynamic<T> {

    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value;
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public T getValue() {
        return value;
    }

    public OptionalDynamic<T> get(String key) {
        return new OptionalDynamic<>(ops, ops.get(value, key));
    }

    /** A copy of this map with {@code key} set; this one is left as it was. */
    public Dynamic<T> set(String key, Dynamic<T> value) {
        return new Dynamic<>(ops, ops.set(this.value, key, value.value));
    }

    public Dynamic<T> createInt(int value) {
        return new Dynamic<>(ops, ops.createInt(value));
    }
}
