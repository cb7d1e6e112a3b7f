// Stand-in for Google Fit: a session of one activity, such as meditation, over a time interval.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class Session {
    private final String identifier;
    private final String activity;
    private final long startMillis;
    private final long endMillis;

    private Session(String identifier, String activity, long startMillis, long endMillis) {
        this.identifier = identifier;
        this.activity = activity;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getActivity() {
        return activity;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public String toString() {
        return "Session{" + identifier + ", " + activity + ", " + startMillis + "-" + endMillis + "}";
    }

    public static final class Builder {
        private String identifier;
        private String activity;
        private long startMillis;
        private long endMillis;

        public Builder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder setActivity(String activity) {
            this.activity = activity;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit unit) {
            startMillis = unit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit unit) {
            endMillis = unit.toMillis(time);
            return this;
        }

        /**
         * Builds with no checks, so a session without a start time is accepted, unlike in the
         * library.
         */
        public Session build() {
            return new Session(identifier, activity, startMillis, endMillis);
        }
    }
}
