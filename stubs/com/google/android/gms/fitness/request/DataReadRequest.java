// Stand-in for Google Fit: a read of one data type's points, or of an aggregate bucketed by session.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
    /** The type read, or the input of the aggregate. */
    public final DataType dataType;
    /** The aggregate's output type, or null for a plain read. */
    public final DataType aggregateType;
    public final long startMillis;
    public final long endMillis;
    public final long minSessionMillis;

    private DataReadRequest(Builder builder) {
        dataType = builder.dataType;
        aggregateType = builder.aggregateType;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
        minSessionMillis = builder.minSessionMillis;
    }

    public static final class Builder {
        private DataType dataType;
        private DataType aggregateType;
        private long startMillis;
        private long endMillis;
        private long minSessionMillis;

        public Builder read(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder aggregate(DataType input, DataType output) {
            dataType = input;
            aggregateType = output;
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        public Builder enableServerQueries() {
            return this;
        }

        public Builder bucketBySession(int minDuration, TimeUnit unit) {
            minSessionMillis = unit.toMillis(minDuration);
            return this;
        }

        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
