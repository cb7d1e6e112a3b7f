// Stand-in for Google Fit: the entry to the History and Sessions clients, and the data that they
// keep, one store for each signed-in account while the process lives.
package com.google.android.gms.fitness;

import android.content.Context;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Fitness {
    static final class Store {
        final List<DataPoint> points = new ArrayList<>();
        final List<Session> sessions = new ArrayList<>();
    }

    private static final Map<String, Store> STORES = new HashMap<>();

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(context, account);
    }

    public static SessionsClient getSessionsClient(Context context, GoogleSignInAccount account) {
        return new SessionsClient(context, account);
    }

    static synchronized Store store(GoogleSignInAccount account) {
        return STORES.computeIfAbsent(account.getEmail(), email -> new Store());
    }

    /** Reading is allowed with the read or the write scope; writing with the write scope only. */
    static boolean allowed(GoogleSignInAccount account, DataType dataType, int access) {
        return GoogleSignIn.hasPermissions(account, FitnessOptions.builder().addDataType(dataType, FitnessOptions.ACCESS_WRITE).build())
                || access == FitnessOptions.ACCESS_READ
                && GoogleSignIn.hasPermissions(account, FitnessOptions.builder().addDataType(dataType, access).build());
    }

    static <T> Task<T> denied(DataType dataType) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "no access to " + dataType)));
    }

    static boolean within(long start, long end, long rangeStart, long rangeEnd) {
        return start >= rangeStart && end <= rangeEnd;
    }
}
