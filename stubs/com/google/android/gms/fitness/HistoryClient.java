// Stand-in for Google Fit (play-services-fitness), which no registry here serves: reads and writes the in-process fitness history.
package com.google.android.gms.fitness;

import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.InProcessStore;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.DataUpdateListenerRegistrationRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class HistoryClient {

    private static final List<DataUpdateListenerRegistrationRequest> LISTENERS = new ArrayList<>();

    private final Context app;

    HistoryClient(Context context) {
        app = context.getApplicationContext();
    }

    /**
     * Summarises the stored points. With buckets, the range is cut into intervals from its start
     * and every interval gives a bucket holding one data set per requested summary (empty when
     * the interval has no points); without, the data sets cover the whole range.
     */
    public Task<DataReadResponse> readData(DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long step = request.getBucketDuration(TimeUnit.MILLISECONDS);
        List<Bucket> buckets = new ArrayList<>();
        List<DataSet> dataSets = new ArrayList<>();
        try {
            if (step > 0) {
                for (long from = start; from < end; from += step) {
                    buckets.add(new Bucket(summaries(request, from, Math.min(from + step, end))));
                }
            } else {
                dataSets.addAll(summaries(request, start, end));
            }
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new DataReadResponse(buckets, dataSets));
    }

    private List<DataSet> summaries(DataReadRequest request, long from, long to) {
        List<DataSet> sets = new ArrayList<>();
        List<DataType> inputs = request.getAggregatedDataTypes();
        for (int i = 0; i < inputs.size(); i++) {
            sets.add(InProcessStore.aggregate(app, inputs.get(i), request.getAggregatedOutputTypes().get(i), from, to));
        }
        return sets;
    }

    /** Stores the points and tells every listener registered for their type. */
    public Task<Void> insertData(DataSet dataSet) {
        if (dataSet == null) {
            return Tasks.forException(new IllegalArgumentException("Must provide a data set"));
        }
        try {
            InProcessStore.insert(app, dataSet);
        } catch (IllegalArgumentException e) {
            return Tasks.forException(e);
        }
        List<PendingIntent> toSend = new ArrayList<>();
        synchronized (LISTENERS) {
            for (DataUpdateListenerRegistrationRequest listener : LISTENERS) {
                if (listener.getDataType() == dataSet.getDataType() && !dataSet.isEmpty()) {
                    toSend.add(listener.getIntent());
                }
            }
        }
        for (PendingIntent intent : toSend) {
            try {
                intent.send();
            } catch (PendingIntent.CanceledException e) {
                Log.w("HistoryClient", "Data update listener is gone", e);
            }
        }
        return Tasks.forResult(null);
    }

    /** Sends the request's PendingIntent whenever points of its type are inserted. */
    public Task<Void> registerDataUpdateListener(DataUpdateListenerRegistrationRequest request) {
        synchronized (LISTENERS) {
            LISTENERS.add(request);
        }
        return Tasks.forResult(null);
    }
}
