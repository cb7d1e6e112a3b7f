// Stand-in for Google Fit: data points of one data type.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {
    private final List<DataPoint> dataPoints;

    public DataSet(List<DataPoint> dataPoints) {
        this.dataPoints = dataPoints;
    }

    /**
     * The data source is dropped, unlike in the library, where the set keeps it.
     */
    public static Builder builder(DataSource dataSource) {
        return new Builder();
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }

    public static final class Builder {
        private final List<DataPoint> dataPoints = new ArrayList<>();

        public Builder add(DataPoint dataPoint) {
            dataPoints.add(dataPoint);
            return this;
        }

        public DataSet build() {
            return new DataSet(dataPoints);
        }
    }
}
