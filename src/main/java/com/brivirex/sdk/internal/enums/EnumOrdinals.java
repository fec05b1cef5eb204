package com.brivirex.sdk.internal.enums;

/**
 * The ordinal of an enum constant, -1 for null.
 */
public final class EnumOrdinals {
    private EnumOrdinals() {
    }

    public static int ordinalOf(Enum<?> value) {
        return value == null ? -1 : value.ordinal();
    }
}
