// Stand-in for Google Fit: the values of one data type's fields over a time interval.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataSource dataSource;
    private final Map<Field, Value> values;
    private final long startMillis;
    private final long endMillis;

    private DataPoint(DataSource dataSource, Map<Field, Value> values, long startMillis, long endMillis) {
        this.dataSource = dataSource;
        this.values = values;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    public Value getValue(Field field) {
        return values.get(field);
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public DataSource getOriginalDataSource() {
        return dataSource;
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    public static final class Builder {
        private final DataSource dataSource;
        private final Map<Field, Value> values = new HashMap<>();
        private long startMillis;
        private long endMillis;

        private Builder(DataSource dataSource) {
            this.dataSource = dataSource;
        }

        public Builder setField(Field field, int value) {
            values.put(field, new Value(value));
            return this;
        }

        public Builder setField(Field field, float value) {
            values.put(field, new Value(value));
            return this;
        }

        public Builder setField(Field field, String value) {
            values.put(field, new Value(value));
            return this;
        }

        /**
         * Only milliseconds are kept, so finer units are cut off, while the library keeps
         * nanoseconds.
         */
        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        public DataPoint build() {
            return new DataPoint(dataSource, values, startMillis, endMillis);
        }
    }
}
