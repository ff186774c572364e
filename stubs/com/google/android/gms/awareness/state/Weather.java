// Stand-in for Google Awareness API's Weather (not served here): a temperature (kept in Celsius)
// and the weather conditions.
package com.google.android.gms.awareness.state;

public final class Weather {
    public static final int FAHRENHEIT = 1;
    public static final int CELSIUS = 2;

    public static final int CONDITION_CLEAR = 1;
    public static final int CONDITION_CLOUDY = 2;
    public static final int CONDITION_FOGGY = 3;
    public static final int CONDITION_HAZY = 4;
    public static final int CONDITION_ICY = 5;
    public static final int CONDITION_RAINY = 6;
    public static final int CONDITION_SNOWY = 7;
    public static final int CONDITION_STORMY = 8;
    public static final int CONDITION_WINDY = 9;

    private final float celsius;
    private final int[] conditions;

    /**
     * Here a Weather is built straight from a Celsius value, whereas in the Awareness API Weather
     * is an interface filled in by the service.
     */
    public Weather(float celsius, int[] conditions) {
        this.celsius = celsius;
        this.conditions = conditions.clone();
    }

    public float getTemperature(int unit) {
        switch (unit) {
            case CELSIUS: return celsius;
            case FAHRENHEIT: return celsius * 9f / 5f + 32f;
            default: throw new IllegalArgumentException("unknown temperature unit: " + unit);
        }
    }

    public int[] getConditions() {
        return conditions.clone();
    }
}
