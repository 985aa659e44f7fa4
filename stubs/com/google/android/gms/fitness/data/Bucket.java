// Stand-in for Google Fit (play-services-fitness), which no registry here serves: one time bucket of an aggregate read.
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

public final class Bucket {

    private final List<DataSet> dataSets;

    public Bucket(List<DataSet> dataSets) {
        this.dataSets = Collections.unmodifiableList(dataSets);
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
