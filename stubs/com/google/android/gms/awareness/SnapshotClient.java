// Stand-in for Google Awareness API's SnapshotClient (not served here): answers the current weather
// reading; like the device service it refuses callers without ACCESS_FINE_LOCATION.
package com.google.android.gms.awareness;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.awareness.snapshot.WeatherResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class SnapshotClient {
    private final Context context;

    SnapshotClient(Context context) {
        this.context = context;
    }

    public Task<WeatherResponse> getWeather() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("getWeather needs " + Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return Tasks.forResult(new WeatherResponse(Awareness.currentWeather()));
    }
}
