// Stand-in for Google Fit's DataPoint (not served here): one reading, holding a value for one field.
package com.google.android.gms.fitness.data;

public final class DataPoint {
    private final Field field;
    private final Value value;

    public DataPoint(Field field, int value) {
        this.field = field;
        this.value = new Value(value);
    }

    public Value getValue(Field field) {
        if (field != this.field) throw new IllegalArgumentException("no value for " + field);
        return value;
    }
}
