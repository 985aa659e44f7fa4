// Stand-in for Google Fit (play-services-fitness), which no registry here serves: a field of a data type.
package com.google.android.gms.fitness.data;

/** One named value of a data type, held as an integer or a float. */
public final class Field {

    static final int FORMAT_INT32 = 1;
    static final int FORMAT_FLOAT = 2;

    public static final Field FIELD_STEPS = new Field("steps", FORMAT_INT32);
    public static final Field FIELD_WEIGHT = new Field("weight", FORMAT_FLOAT);
    public static final Field FIELD_HEIGHT = new Field("height", FORMAT_FLOAT);
    public static final Field FIELD_BPM = new Field("bpm", FORMAT_FLOAT);
    public static final Field FIELD_DURATION = new Field("duration", FORMAT_INT32);

    private final String name;
    private final int format;

    Field(String name, int format) {
        this.name = name;
        this.format = format;
    }

    public String getName() {
        return name;
    }

    int getFormat() {
        return format;
    }

    @Override
    public String toString() {
        return name;
    }
}
