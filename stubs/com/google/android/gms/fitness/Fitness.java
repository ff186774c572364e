// Stand-in for Google Fit's Fitness entry point (not served here): the History and Recording
// apis. Today's step total is in memory and empty until a test sets it; subscriptions are recorded.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

import java.util.ArrayList;
import java.util.List;

public final class Fitness {
    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");
    public static final Api RECORDING_API = new Api("Fitness.RECORDING_API");

    public static final HistoryApi HistoryApi = new HistoryApi();
    public static final RecordingApi RecordingApi = new RecordingApi();

    // Status codes used by this stand-in.
    static final int STATUS_SUCCESS = 0;
    static final int STATUS_SIGN_IN_REQUIRED = 4;
    static final int STATUS_API_NOT_CONNECTED = 17;

    private static volatile Integer dailyStepTotal;
    private static final List<String> subscriptions = new ArrayList<>();

    private Fitness() {}

    static Integer dailyStepTotal() {
        return dailyStepTotal;
    }

    static void addSubscription(String dataTypeName) {
        synchronized (subscriptions) {
            if (!subscriptions.contains(dataTypeName)) subscriptions.add(dataTypeName);
        }
    }

    // ---- test hooks ----

    public static void setDailyStepTotalForTest(int steps) {
        dailyStepTotal = steps;
    }

    public static void clearDailyStepTotalForTest() {
        dailyStepTotal = null;
    }

    /** Names of the data types subscribed to through RecordingApi. */
    public static List<String> getSubscriptionsForTest() {
        synchronized (subscriptions) {
            return new ArrayList<>(subscriptions);
        }
    }

    public static void clearSubscriptionsForTest() {
        synchronized (subscriptions) {
            subscriptions.clear();
        }
    }
}
