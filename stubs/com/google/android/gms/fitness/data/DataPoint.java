// Stand-in for Google Fit (play-services-fitness), which no registry here serves: one reading (or one summary) with its time.
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {

    private final DataType dataType;
    private final Map<Field, Value> values = new LinkedHashMap<>();
    private long startNanos;
    private long endNanos;

    DataPoint(DataType dataType) {
        this.dataType = dataType;
        for (Field field : dataType.getFields()) {
            values.put(field, new Value(field.getFormat()));
        }
    }

    public DataType getDataType() {
        return dataType;
    }

    /** The value of {@code field}; a field that the type does not have is an error. */
    public Value getValue(Field field) {
        Value value = values.get(field);
        if (value == null) {
            throw new IllegalArgumentException(field.getName() + " is not a field of " + dataType.getName());
        }
        return value;
    }

    public DataPoint setTimestamp(long timestamp, TimeUnit unit) {
        startNanos = endNanos = unit.toNanos(timestamp);
        return this;
    }

    /**
     * Package-private in this stub, so code outside this package can give a point only a single
     * timestamp; Google Fit's DataPoint makes setTimeInterval public.
     */
    DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
        startNanos = unit.toNanos(start);
        endNanos = unit.toNanos(end);
        return this;
    }

    public long getTimestamp(TimeUnit unit) {
        return unit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    @Override
    public String toString() {
        return "DataPoint{" + dataType.getName() + values + "@" + getStartTime(TimeUnit.MILLISECONDS) + "-"
                + getEndTime(TimeUnit.MILLISECONDS) + "}";
    }
}
