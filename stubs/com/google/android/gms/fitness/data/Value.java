// Stand-in for Google Fit (play-services-fitness), which no registry here serves: the value of one field in a data point.
package com.google.android.gms.fitness.data;

public final class Value {

    private final int format;
    private boolean set;
    private float number;

    Value(int format) {
        this.format = format;
    }

    public void setFloat(float value) {
        number = format == Field.FORMAT_INT32 ? Math.round(value) : value;
        set = true;
    }

    public float asFloat() {
        checkSet();
        return number;
    }

    /** The value as text, as toString gives it. */
    public String asString() {
        checkSet();
        return toString();
    }

    boolean isSet() {
        return set;
    }

    private void checkSet() {
        if (!set) {
            throw new IllegalStateException("Value is not set");
        }
    }

    @Override
    public String toString() {
        if (!set) {
            return "unset";
        }
        return format == Field.FORMAT_INT32 ? Integer.toString(Math.round(number)) : Float.toString(number);
    }
}
