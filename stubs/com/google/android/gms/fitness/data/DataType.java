// Stand-in for Google Fit (play-services-fitness), which no registry here serves: the data types, raw and aggregate.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A named list of fields. An aggregate (summary) type also says, for each of its fields, which
 * field of the raw type it is computed from and how (average, maximum, minimum or sum).
 */
public final class DataType {

    static final int AVERAGE = 0;
    static final int MAX = 1;
    static final int MIN = 2;
    static final int SUM = 3;
    private static final String[] STAT_NAMES = {"average", "max", "min", "sum"};

    static final String SCOPE_ACTIVITY = "https://www.googleapis.com/auth/fitness.activity";
    static final String SCOPE_BODY = "https://www.googleapis.com/auth/fitness.body";
    static final String SCOPE_BLOOD_PRESSURE = "https://www.googleapis.com/auth/fitness.blood_pressure";
    static final String SCOPE_BLOOD_GLUCOSE = "https://www.googleapis.com/auth/fitness.blood_glucose";
    static final String SCOPE_OXYGEN_SATURATION = "https://www.googleapis.com/auth/fitness.oxygen_saturation";
    static final String SCOPE_BODY_TEMPERATURE = "https://www.googleapis.com/auth/fitness.body_temperature";

    public static final DataType TYPE_STEP_COUNT_DELTA =
            new DataType("com.google.step_count.delta", SCOPE_ACTIVITY, Field.FIELD_STEPS);
    public static final DataType AGGREGATE_STEP_COUNT_DELTA =
            summary("com.google.step_count.delta", TYPE_STEP_COUNT_DELTA, false, SUM);
    public static final DataType AGGREGATE_ACTIVITY_SUMMARY =
            new DataType("com.google.activity.summary", SCOPE_ACTIVITY, Field.FIELD_DURATION);
    static final DataType TYPE_HEIGHT = new DataType("com.google.height", SCOPE_BODY, Field.FIELD_HEIGHT);
    public static final DataType AGGREGATE_HEIGHT_SUMMARY =
            summary("com.google.height.summary", TYPE_HEIGHT, false, AVERAGE, MAX, MIN);
    public static final DataType TYPE_WEIGHT = new DataType("com.google.weight", SCOPE_BODY, Field.FIELD_WEIGHT);
    public static final DataType AGGREGATE_WEIGHT_SUMMARY =
            summary("com.google.weight.summary", TYPE_WEIGHT, false, AVERAGE, MAX, MIN);
    public static final DataType TYPE_HEART_RATE_BPM =
            new DataType("com.google.heart_rate.bpm", SCOPE_BODY, Field.FIELD_BPM);
    public static final DataType AGGREGATE_HEART_RATE_SUMMARY =
            summary("com.google.heart_rate.summary", TYPE_HEART_RATE_BPM, false, AVERAGE, MAX, MIN);

    private final String name;
    private final String scope;
    private final List<Field> fields;
    /** For an aggregate type: per field, the raw field it comes from and its statistic. */
    final Field[] sources;
    final int[] stats;

    DataType(String name, String scope, Field... fields) {
        this(name, scope, Arrays.asList(fields), null, null);
    }

    private DataType(String name, String scope, List<Field> fields, Field[] sources, int[] stats) {
        this.name = name;
        this.scope = scope;
        this.fields = Collections.unmodifiableList(fields);
        this.sources = sources;
        this.stats = stats;
    }

    /**
     * A summary of {@code raw}: one field per raw field and statistic, named after the statistic
     * ("average") or, when {@code prefixed}, after both ("blood_pressure_systolic_average").
     */
    static DataType summary(String name, DataType raw, boolean prefixed, int... statList) {
        List<Field> fields = new ArrayList<>();
        List<Field> sources = new ArrayList<>();
        int[] stats = new int[raw.fields.size() * statList.length];
        for (Field source : raw.fields) {
            for (int stat : statList) {
                String fieldName = prefixed ? source.getName() + "_" + STAT_NAMES[stat] : STAT_NAMES[stat];
                int format = stat == SUM ? source.getFormat() : Field.FORMAT_FLOAT;
                stats[fields.size()] = stat;
                fields.add(new Field(fieldName, format));
                sources.add(source);
            }
        }
        return new DataType(name, raw.scope, fields, sources.toArray(new Field[0]), stats);
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }

    /** The OAuth scope, without ".read" or ".write", that covers this type. */
    public String getScope() {
        return scope;
    }

    boolean isAggregate() {
        return sources != null;
    }

    @Override
    public String toString() {
        return "DataType{" + name + fields + "}";
    }
}
