// Stand-in for Google Awareness API's Awareness entry point (not served here): hands out snapshot
// clients. The weather reading is in memory and empty until a test sets it.
package com.google.android.gms.awareness;

import android.content.Context;

import com.google.android.gms.awareness.state.Weather;

public final class Awareness {
    private static volatile Weather weather;

    private Awareness() {}

    public static SnapshotClient getSnapshotClient(Context context) {
        return new SnapshotClient(context);
    }

    static Weather currentWeather() {
        return weather;
    }

    // ---- test hooks ----

    public static void setWeatherForTest(float celsius, int... conditions) {
        weather = new Weather(celsius, conditions == null ? new int[0] : conditions);
    }

    public static void clearWeatherForTest() {
        weather = null;
    }
}
