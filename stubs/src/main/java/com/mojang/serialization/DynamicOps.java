/* Stand-in for DataFixerUpper's DynamicOps: how codecs build and read one tree format (NBT here). */
package com.mojang.serialization;

import java.util.stream.Stream;

/** Creates and reads the values of a tree format {@code T}. */
public interface DynamicOps<T> {

    T createString(String value);

    T createInt(int value);

    T createLong(long value);

    T createBoolean(boolean value);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    T emptyMap();

    /** A copy of the map {@code input} with {@code key} set to {@code value}. */
    T set(T input, String key, T value);

    /** The value under {@code key}, an error when the key is absent or {@code input} is no map. */
    DataResult<T> get(T input, String key);

    T createList(Stream<T> values);

    DataResult<Stream<T>> getStream(T input);
}
