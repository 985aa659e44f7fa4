// Stand-in for Google Fit (play-services-fitness), which no registry here serves: a request to be told of new data of one type.
package com.google.android.gms.fitness.request;

import android.app.PendingIntent;

import com.google.android.gms.fitness.data.DataType;

public final class DataUpdateListenerRegistrationRequest {

    private final DataType dataType;
    private final PendingIntent pendingIntent;

    private DataUpdateListenerRegistrationRequest(DataType dataType, PendingIntent pendingIntent) {
        this.dataType = dataType;
        this.pendingIntent = pendingIntent;
    }

    public DataType getDataType() {
        return dataType;
    }

    public PendingIntent getIntent() {
        return pendingIntent;
    }

    public static final class Builder {
        private DataType dataType;
        private PendingIntent pendingIntent;

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setPendingIntent(PendingIntent pendingIntent) {
            this.pendingIntent = pendingIntent;
            return this;
        }

        /**
         * Only a data type can name what to watch here; the public builder also accepts a data
         * source, and needs either a source or a type together with the pending intent.
         */
        public DataUpdateListenerRegistrationRequest build() {
            if (dataType == null || pendingIntent == null) {
                throw new IllegalStateException("Must set a data type and a pending intent");
            }
            return new DataUpdateListenerRegistrationRequest(dataType, pendingIntent);
        }
    }
}
