// Stand-in for Google Fit (play-services-fitness), which no registry here serves: the points of one data type.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataSet {

    private final DataSource dataSource;
    private final DataType dataType;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    private DataSet(DataSource dataSource, DataType dataType) {
        this.dataSource = dataSource;
        this.dataType = dataType;
    }

    public static DataSet create(DataSource dataSource) {
        return new DataSet(dataSource, dataSource.getDataType());
    }

    /**
     * Used for summary results: the set has no data source, so getDataSource returns null, unlike
     * Google Fit, where each data set has one.
     */
    static DataSet of(DataType dataType) {
        return new DataSet(null, dataType);
    }

    public DataPoint createDataPoint() {
        return new DataPoint(dataType);
    }

    public void add(DataPoint dataPoint) {
        if (dataPoint.getDataType() != dataType) {
            throw new IllegalArgumentException("Data point of " + dataPoint.getDataType().getName()
                    + " does not belong in a data set of " + dataType.getName());
        }
        dataPoints.add(dataPoint);
    }

    public boolean isEmpty() {
        return dataPoints.isEmpty();
    }

    public List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(dataPoints);
    }

    public DataType getDataType() {
        return dataType;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    @Override
    public String toString() {
        return "DataSet{" + dataType.getName() + dataPoints + "}";
    }
}
