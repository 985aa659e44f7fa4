// Stand-in for Google Fit (play-services-fitness), which no registry here serves: the in-process history that the clients read and write.
package com.google.android.gms.fitness.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Keeps every data point inserted by the app (one history for each application object, as one
 * for the device it runs on) and computes summaries over time ranges.
 */
public final class InProcessStore {

    private static final Map<Context, List<DataPoint>> POINTS = new WeakHashMap<>();

    private InProcessStore() {
    }

    /** Stores the points of {@code dataSet}; each must carry a time. */
    public static synchronized void insert(Context app, DataSet dataSet) {
        for (DataPoint point : dataSet.getDataPoints()) {
            if (point.getEndTime(TimeUnit.NANOSECONDS) <= 0) {
                throw new IllegalArgumentException("Data point has no timestamp: " + point);
            }
            for (Field field : point.getDataType().getFields()) {
                if (!point.getValue(field).isSet()) {
                    throw new IllegalArgumentException("Data point has no value for " + field.getName() + ": " + point);
                }
            }
        }
        POINTS.computeIfAbsent(app, key -> new ArrayList<>()).addAll(dataSet.getDataPoints());
    }

    /**
     * A data set of {@code output} holding one summary point of the {@code input} points whose
     * time falls in [fromMillis, toMillis), or no point when there are none.
     */
    public static synchronized DataSet aggregate(Context app, DataType input, DataType output, long fromMillis, long toMillis) {
        if (!output.isAggregate()) {
            throw new IllegalArgumentException(output.getName() + " is not an aggregate type");
        }
        List<DataPoint> found = new ArrayList<>();
        for (DataPoint point : POINTS.getOrDefault(app, Collections.emptyList())) {
            long time = point.getTimestamp(TimeUnit.MILLISECONDS);
            if (point.getDataType() == input && time >= fromMillis && time < toMillis) {
                found.add(point);
            }
        }
        DataSet result = DataSet.of(output);
        if (found.isEmpty()) {
            return result;
        }
        DataPoint summary = result.createDataPoint();
        long first = Long.MAX_VALUE;
        long last = Long.MIN_VALUE;
        for (DataPoint point : found) {
            first = Math.min(first, point.getStartTime(TimeUnit.MILLISECONDS));
            last = Math.max(last, point.getEndTime(TimeUnit.MILLISECONDS));
        }
        summary.setTimeInterval(first, last, TimeUnit.MILLISECONDS);
        List<Field> fields = output.getFields();
        for (int i = 0; i < fields.size(); i++) {
            summary.getValue(fields.get(i)).setFloat(statistic(found, output.sources[i], output.stats[i]));
        }
        result.add(summary);
        return result;
    }

    private static float statistic(List<DataPoint> points, Field source, int stat) {
        double sum = 0;
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (DataPoint point : points) {
            float value = point.getValue(source).asFloat();
            sum += value;
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        switch (stat) {
            case DataType.MAX:
                return max;
            case DataType.MIN:
                return min;
            case DataType.SUM:
                return (float) sum;
            default:
                return (float) (sum / points.size());
        }
    }
}
