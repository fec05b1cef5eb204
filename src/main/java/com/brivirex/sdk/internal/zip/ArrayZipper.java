/*
 * Unpacks an Object array of exactly three values into the three arguments of a TriFunction, in
 * index order, so a MapFunction can call a three-argument function.
 */
package com.brivirex.sdk.internal.zip;

import com.brivirex.sdk.internal.functions.MapFunction;
import com.brivirex.sdk.internal.functions.TriFunction;

/**
 * Applies a three-argument function to an array of three values.
 */
public class ArrayZipper implements MapFunction {
    public final TriFunction function;

    public ArrayZipper(TriFunction function) {
        this.function = function;
    }

    @Override
    public Object apply(Object values) {
        Object[] array = (Object[]) values;
        // A two- or four-element array is rejected before any element is read.
        if (array.length != 3) {
            throw new IllegalArgumentException("Array of size 3 expected but got " + array.length);
        }
        return function.apply(array[0], array[1], array[2]);
    }
}
