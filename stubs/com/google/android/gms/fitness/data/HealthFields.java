// Stand-in for Google Fit (play-services-fitness), which no registry here serves: the health fields.
package com.google.android.gms.fitness.data;

/**
 * Only five fields are declared here, each a float; the public class defines many more health
 * fields, which code built on this stub cannot use.
 */
public final class HealthFields {

    public static final Field FIELD_BLOOD_PRESSURE_SYSTOLIC = new Field("blood_pressure_systolic", Field.FORMAT_FLOAT);
    public static final Field FIELD_BLOOD_PRESSURE_DIASTOLIC = new Field("blood_pressure_diastolic", Field.FORMAT_FLOAT);
    public static final Field FIELD_BLOOD_GLUCOSE_LEVEL = new Field("blood_glucose_level", Field.FORMAT_FLOAT);
    public static final Field FIELD_OXYGEN_SATURATION = new Field("oxygen_saturation", Field.FORMAT_FLOAT);
    public static final Field FIELD_BODY_TEMPERATURE = new Field("body_temperature", Field.FORMAT_FLOAT);

    private HealthFields() {
    }
}
