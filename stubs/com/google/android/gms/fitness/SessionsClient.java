// Stand-in for Google Fit: inserts and reads the account's sessions. A session comes with an
// activity segment over its interval, numbered as Google Fit numbers activities.
package com.google.android.gms.fitness;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.content.Context;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SessionsClient {
    /**
     * Only meditation has a number here, and any other activity name is stored as unknown, though
     * Google Fit knows many more.
     */
    private static final Map<String, Integer> ACTIVITIES = Map.of("meditation", 45);
    private static final int UNKNOWN_ACTIVITY = 4;

    private final Context context;
    private final GoogleSignInAccount account;

    SessionsClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public Task<Void> insertSession(SessionInsertRequest request) {
        if (!Fitness.allowed(account, DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_WRITE)) {
            return Fitness.denied(DataType.TYPE_ACTIVITY_SEGMENT);
        }
        Session session = request.session;
        Fitness.Store store = Fitness.store(account);
        store.sessions.add(session);
        store.points.add(DataPoint.builder(new DataSource(context.getPackageName(), DataType.TYPE_ACTIVITY_SEGMENT))
                .setField(Field.FIELD_ACTIVITY, ACTIVITIES.getOrDefault(session.getActivity(), UNKNOWN_ACTIVITY))
                .setTimeInterval(session.getStartTime(MILLISECONDS), session.getEndTime(MILLISECONDS), MILLISECONDS)
                .build());
        return Tasks.forResult(null);
    }

    /**
     * The sessions come from the in-memory store, not from Google Fit, and the task comes back
     * already completed.
     */
    public Task<SessionReadResponse> readSession(SessionReadRequest request) {
        if (!Fitness.allowed(account, request.dataType, FitnessOptions.ACCESS_READ)) {
            return Fitness.denied(request.dataType);
        }
        List<Session> sessions = Fitness.store(account).sessions.stream()
                .filter(session -> Fitness.within(session.getStartTime(MILLISECONDS), session.getEndTime(MILLISECONDS),
                        request.startMillis, request.endMillis))
                .collect(Collectors.toList());
        return Tasks.forResult(new SessionReadResponse(sessions));
    }
}
