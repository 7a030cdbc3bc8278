/* Stand-in for DataFixerUpper's OptionalDynamic: the maybe-absent field a Dynamic's get(name) returns. */
package com.mojang.serialization;

/** A field of a {@link Dynamic} that may be absent, read with a default. */
public final class OptionalDynamic<T> {

    private final DynamicOps<T> ops;
    private final DataResult<T> value;

    OptionalDynamic(DynamicOps<T> ops, DataResult<T> value) {
        this.ops = ops;
        this.value = value;
    }

    /** The field as an int, or {@code defaultValue} when it is absent or no number. */
    public int asInt(int defaultValue) {
        return value.flatMap(ops::getNumberValue).result().map(Number::intValue).orElse(defaultValue);
    }
}
