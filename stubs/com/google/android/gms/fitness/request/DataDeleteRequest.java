// Stand-in for Google Fit: a delete of data types' points and of sessions within an interval.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataDeleteRequest {
    public final long startMillis;
    public final long endMillis;
    public final List<DataType> dataTypes;
    public final List<Session> sessions;

    private DataDeleteRequest(Builder builder) {
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
        dataTypes = builder.dataTypes;
        sessions = builder.sessions;
    }

    public static final class Builder {
        private long startMillis;
        private long endMillis;
        private final List<DataType> dataTypes = new ArrayList<>();
        private final List<Session> sessions = new ArrayList<>();

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        public Builder addDataType(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        public Builder addSession(Session session) {
            sessions.add(session);
            return this;
        }

        /**
         * Builds with no checks, unlike the library, which rejects a request with no interval set
         * or with a session outside it.
         */
        public DataDeleteRequest build() {
            return new DataDeleteRequest(this);
        }
    }
}
