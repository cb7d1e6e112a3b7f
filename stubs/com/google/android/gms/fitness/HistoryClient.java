// Stand-in for Google Fit: inserts, reads, aggregates and deletes the account's data points.
package com.google.android.gms.fitness;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.content.Context;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HistoryClient {
    private final Context context;
    private final GoogleSignInAccount account;

    HistoryClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    /**
     * The points go into this process's memory and an already completed task comes back, where the
     * library writes to Google Fit asynchronously; one point without write access rejects the
     * whole set.
     */
    public Task<Void> insertData(DataSet dataSet) {
        for (DataPoint point : dataSet.getDataPoints()) {
            if (!Fitness.allowed(account, point.getDataType(), FitnessOptions.ACCESS_WRITE)) {
                return Fitness.denied(point.getDataType());
            }
        }
        Fitness.store(account).points.addAll(dataSet.getDataPoints());
        return Tasks.forResult(null);
    }

    /**
     * This reads only from the in-memory store, so data from other apps or devices never appears.
     */
    public Task<DataReadResponse> readData(DataReadRequest request) {
        if (!Fitness.allowed(account, request.dataType, FitnessOptions.ACCESS_READ)) {
            return Fitness.denied(request.dataType);
        }
        Fitness.Store store = Fitness.store(account);
        List<DataPoint> points = new ArrayList<>();
        for (DataPoint point : store.points) {
            if (point.getDataType() == request.dataType && Fitness.within(point.getStartTime(MILLISECONDS),
                    point.getEndTime(MILLISECONDS), request.startMillis, request.endMillis)) {
                points.add(point);
            }
        }
        points.sort(Comparator.comparingLong(point -> point.getStartTime(MILLISECONDS)));
        List<Bucket> buckets = new ArrayList<>();
        if (request.aggregateType != null) {
            for (Session session : store.sessions) {
                long start = session.getStartTime(MILLISECONDS);
                long end = session.getEndTime(MILLISECONDS);
                if (Fitness.within(start, end, request.startMillis, request.endMillis) && end - start >= request.minSessionMillis) {
                    buckets.add(new Bucket(List.of(summarize(points, start, end, request.aggregateType))));
                }
            }
            points.clear();
        }
        return Tasks.forResult(new DataReadResponse(points, buckets));
    }

    /** One point for each activity among the segments inside the session: its total duration and count. */
    private DataSet summarize(List<DataPoint> segments, long start, long end, DataType summary) {
        Map<Integer, long[]> activities = new LinkedHashMap<>();
        for (DataPoint segment : segments) {
            long segmentStart = segment.getStartTime(MILLISECONDS);
            long segmentEnd = segment.getEndTime(MILLISECONDS);
            if (Fitness.within(segmentStart, segmentEnd, start, end)) {
                long[] totals = activities.computeIfAbsent(segment.getValue(Field.FIELD_ACTIVITY).asInt(), activity -> new long[2]);
                totals[0] += segmentEnd - segmentStart;
                totals[1]++;
            }
        }
        DataSet.Builder dataSet = DataSet.builder(null);
        activities.forEach((activity, totals) -> dataSet.add(DataPoint.builder(new DataSource(context.getPackageName(), summary))
                .setField(Field.FIELD_ACTIVITY, activity)
                .setField(Field.FIELD_DURATION, (int) totals[0])
                .setField(Field.FIELD_NUM_SEGMENTS, (int) totals[1])
                .setTimeInterval(start, end, MILLISECONDS)
                .build()));
        return dataSet.build();
    }

    /**
     * This works on the in-memory store only and completes at once; a listed session is removed by
     * identifier, and its activity segment point stays unless its type is also listed.
     */
    public Task<Void> deleteData(DataDeleteRequest request) {
        for (DataType dataType : request.dataTypes) {
            if (!Fitness.allowed(account, dataType, FitnessOptions.ACCESS_WRITE)) {
                return Fitness.denied(dataType);
            }
        }
        Fitness.Store store = Fitness.store(account);
        store.points.removeIf(point -> request.dataTypes.contains(point.getDataType()) && Fitness.within(
                point.getStartTime(MILLISECONDS), point.getEndTime(MILLISECONDS), request.startMillis, request.endMillis));
        for (Session session : request.sessions) {
            store.sessions.removeIf(kept -> kept.getIdentifier().equals(session.getIdentifier()));
        }
        return Tasks.forResult(null);
    }
}
