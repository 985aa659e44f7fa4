// Stand-in for Google Fit (play-services-fitness), which no registry here serves: what an aggregate read asks for.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {

    private final List<DataType> inputTypes;
    private final List<DataType> outputTypes;
    private final long startMillis;
    private final long endMillis;
    private final long bucketMillis;
    private final int limit;

    private DataReadRequest(Builder builder) {
        inputTypes = Collections.unmodifiableList(builder.inputTypes);
        outputTypes = Collections.unmodifiableList(builder.outputTypes);
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
        bucketMillis = builder.bucketMillis;
        limit = builder.limit;
    }

    /** The raw types to summarise, in the order they were asked for. */
    public List<DataType> getAggregatedDataTypes() {
        return inputTypes;
    }

    /** The summary type for each raw type, at the same index. */
    public List<DataType> getAggregatedOutputTypes() {
        return outputTypes;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    /** The bucket length, or 0 when the whole range is one result. */
    public long getBucketDuration(TimeUnit unit) {
        return unit.convert(bucketMillis, TimeUnit.MILLISECONDS);
    }

    /** The most points per data set, or 0 for no limit. */
    public int getLimit() {
        return limit;
    }

    public static final class Builder {
        private final List<DataType> inputTypes = new ArrayList<>();
        private final List<DataType> outputTypes = new ArrayList<>();
        private long startMillis;
        private long endMillis;
        private long bucketMillis;
        private int limit;

        public Builder aggregate(DataType input, DataType output) {
            inputTypes.add(input);
            outputTypes.add(output);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            if (duration <= 0) {
                throw new IllegalArgumentException("Bucket duration must be positive");
            }
            bucketMillis = unit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        public Builder setLimit(int limit) {
            if (limit <= 0) {
                throw new IllegalArgumentException("Limit must be positive");
            }
            this.limit = limit;
            return this;
        }

        /**
         * Unlike the public builder, this one accepts an aggregate read with no bucketing set and
         * reads the whole range as one result; the public builder requires a bucketing strategy
         * whenever aggregation is asked for.
         */
        public DataReadRequest build() {
            if (inputTypes.isEmpty()) {
                throw new IllegalStateException("Must add at least one data type to read");
            }
            // A start time of 0 passes this check; the public builder requires a start time above
            // 0.
            if (startMillis < 0 || endMillis <= startMillis) {
                throw new IllegalStateException("Invalid time range: " + startMillis + " to " + endMillis);
            }
            return new DataReadRequest(this);
        }
    }
}
