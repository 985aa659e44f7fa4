// Stand-in for Google Fit (play-services-fitness), which no registry here serves: accepts subscriptions, as every point is kept anyway.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class RecordingClient {

    RecordingClient() {
    }

    /** The history keeps every inserted point, so a subscription only has to be accepted. */
    public Task<Void> subscribe(DataType dataType) {
        if (dataType == null) {
            return Tasks.forException(new IllegalArgumentException("Must provide a data type"));
        }
        return Tasks.forResult(null);
    }
}
