// Stand-in for Google Awareness API's WeatherResponse (not served here): the weather reading, or
// null when there is none.
package com.google.android.gms.awareness.snapshot;

import com.google.android.gms.awareness.state.Weather;

public final class WeatherResponse {
    private final Weather weather;

    public WeatherResponse(Weather weather) {
        this.weather = weather;
    }

    public Weather getWeather() {
        return weather;
    }
}
