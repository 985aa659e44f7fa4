// Stand-in for Google Fit (play-services-fitness), which no registry here serves: where a data set comes from.
package com.google.android.gms.fitness.data;

import android.content.Context;

public final class DataSource {

    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    private final DataType dataType;
    private final String appPackageName;
    private final String streamName;
    private final int type;

    private DataSource(Builder builder) {
        dataType = builder.dataType;
        appPackageName = builder.appPackageName;
        streamName = builder.streamName;
        type = builder.type;
    }

    public DataType getDataType() {
        return dataType;
    }

    @Override
    public String toString() {
        return "DataSource{" + (type == TYPE_RAW ? "raw" : "derived") + ":" + dataType.getName() + ":"
                + appPackageName + ":" + streamName + "}";
    }

    public static final class Builder {
        private DataType dataType;
        private String appPackageName;
        private String streamName = "";
        private int type = -1;

        public Builder setAppPackageName(Context context) {
            appPackageName = context.getPackageName();
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setStreamName(String streamName) {
            this.streamName = streamName;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public DataSource build() {
            if (dataType == null) {
                throw new IllegalStateException("Must set data type");
            }
            if (type < 0) {
                throw new IllegalStateException("Must set data source type");
            }
            return new DataSource(this);
        }
    }
}
