// Stand-in for Google Fit (play-services-fitness), which no registry here serves: the health data types.
package com.google.android.gms.fitness.data;

public final class HealthDataTypes {

    /**
     * Only the main measurement fields are defined for these four raw types; the public types also
     * carry optional fields, such as body position and measurement location for blood pressure.
     */
    public static final DataType TYPE_BLOOD_PRESSURE = new DataType("com.google.blood_pressure",
            DataType.SCOPE_BLOOD_PRESSURE, HealthFields.FIELD_BLOOD_PRESSURE_SYSTOLIC,
            HealthFields.FIELD_BLOOD_PRESSURE_DIASTOLIC);
    public static final DataType AGGREGATE_BLOOD_PRESSURE_SUMMARY = DataType.summary(
            "com.google.blood_pressure.summary", TYPE_BLOOD_PRESSURE, true,
            DataType.AVERAGE, DataType.MAX, DataType.MIN);
    public static final DataType TYPE_BLOOD_GLUCOSE = new DataType("com.google.blood_glucose",
            DataType.SCOPE_BLOOD_GLUCOSE, HealthFields.FIELD_BLOOD_GLUCOSE_LEVEL);
    public static final DataType AGGREGATE_BLOOD_GLUCOSE_SUMMARY = DataType.summary(
            "com.google.blood_glucose.summary", TYPE_BLOOD_GLUCOSE, true,
            DataType.AVERAGE, DataType.MAX, DataType.MIN);
    public static final DataType TYPE_OXYGEN_SATURATION = new DataType("com.google.oxygen_saturation",
            DataType.SCOPE_OXYGEN_SATURATION, HealthFields.FIELD_OXYGEN_SATURATION);
    public static final DataType AGGREGATE_OXYGEN_SATURATION_SUMMARY = DataType.summary(
            "com.google.oxygen_saturation.summary", TYPE_OXYGEN_SATURATION, true,
            DataType.AVERAGE, DataType.MAX, DataType.MIN);
    public static final DataType TYPE_BODY_TEMPERATURE = new DataType("com.google.body.temperature",
            DataType.SCOPE_BODY_TEMPERATURE, HealthFields.FIELD_BODY_TEMPERATURE);
    public static final DataType AGGREGATE_BODY_TEMPERATURE_SUMMARY = DataType.summary(
            "com.google.body.temperature.summary", TYPE_BODY_TEMPERATURE, true,
            DataType.AVERAGE, DataType.MAX, DataType.MIN);

    private HealthDataTypes() {
    }
}
