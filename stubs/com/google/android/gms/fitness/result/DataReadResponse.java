// Stand-in for Google Fit: the answer to a DataReadRequest.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import java.util.List;
import java.util.stream.Collectors;

public final class DataReadResponse {
    private final List<DataPoint> dataPoints;
    private final List<Bucket> buckets;

    public DataReadResponse(List<DataPoint> dataPoints, List<Bucket> buckets) {
        this.dataPoints = dataPoints;
        this.buckets = buckets;
    }

    public DataSet getDataSet(DataType dataType) {
        return new DataSet(dataPoints.stream().filter(p -> p.getDataType() == dataType).collect(Collectors.toList()));
    }

    public List<Bucket> getBuckets() {
        return buckets;
    }
}
