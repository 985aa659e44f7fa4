// Stand-in for Google Fit (play-services-fitness), which no registry here serves: the answer to a read.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;

import java.util.Collections;
import java.util.List;

public final class DataReadResponse {

    private final List<Bucket> buckets;
    private final List<DataSet> dataSets;

    public DataReadResponse(List<Bucket> buckets, List<DataSet> dataSets) {
        this.buckets = Collections.unmodifiableList(buckets);
        this.dataSets = Collections.unmodifiableList(dataSets);
    }

    /** The buckets of a bucketed read, one per interval of the range, empty ones included. */
    public List<Bucket> getBuckets() {
        return buckets;
    }

    /** The data sets of a read without buckets. */
    public List<DataSet> getDataSets() {
        return dataSets;
    }

    @Override
    public String toString() {
        return "DataReadResponse{buckets=" + buckets.size() + ", dataSets=" + dataSets + "}";
    }
}
