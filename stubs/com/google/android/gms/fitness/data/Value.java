// Stand-in for Google Fit: the value of one field of a data point.
package com.google.android.gms.fitness.data;

public final class Value {
    private final Object value;

    Value(Object value) {
        this.value = value;
    }

    public int asInt() {
        return (Integer) value;
    }

    public float asFloat() {
        return (Float) value;
    }

    public String asString() {
        return (String) value;
    }
}
