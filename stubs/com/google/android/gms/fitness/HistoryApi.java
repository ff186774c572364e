// Stand-in for Google Fit's HistoryApi (not served here): reads today's total from the in-memory
// step total, for a connected client whose signed-in account was granted read access.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;

import java.util.ArrayList;
import java.util.List;

public final class HistoryApi {
    HistoryApi() {}

    public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType dataType) {
        if (!client.isConnected() || !client.hasConnectedApi(Fitness.HISTORY_API)) {
            return new PendingResult<>(new DailyTotalResult(new Status(Fitness.STATUS_API_NOT_CONNECTED), null));
        }
        FitnessOptions needed = FitnessOptions.builder().addDataType(dataType, FitnessOptions.ACCESS_READ).build();
        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(client.getContext()), needed)) {
            return new PendingResult<>(new DailyTotalResult(new Status(Fitness.STATUS_SIGN_IN_REQUIRED), null));
        }
        // Today's total comes only from the in-memory value set through the Fitness test hooks,
        // not from recorded data as in Google Fit, and any other data type gives an empty set.
        List<DataPoint> points = new ArrayList<>();
        Integer steps = Fitness.dailyStepTotal();
        if (steps != null && dataType == DataType.TYPE_STEP_COUNT_DELTA) {
            points.add(new DataPoint(Field.FIELD_STEPS, steps));
        }
        return new PendingResult<>(new DailyTotalResult(new Status(Fitness.STATUS_SUCCESS), new DataSet(dataType, points)));
    }
}
