// Stand-in for Google Fit: a read of the sessions within an interval.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;
import java.util.concurrent.TimeUnit;

public final class SessionReadRequest {
    public final long startMillis;
    public final long endMillis;
    public final DataType dataType;

    private SessionReadRequest(Builder builder) {
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
        dataType = builder.dataType;
    }

    public static final class Builder {
        private long startMillis;
        private long endMillis;
        private DataType dataType;

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        /**
         * Here the type only decides the permission check, and no points come back with the
         * sessions, unlike in the library.
         */
        public Builder read(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder includeActivitySessions() {
            return this;
        }

        public SessionReadRequest build() {
            return new SessionReadRequest(this);
        }
    }
}
