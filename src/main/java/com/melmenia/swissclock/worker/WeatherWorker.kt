/*
 * Background job that takes a weather snapshot from the Awareness API and saves the temperature,
 * in the user's chosen unit, and the first condition code to preferences. It succeeds only when a
 * snapshot with weather data arrives; a SecurityException is logged and reported as failure.
 */
package com.melmenia.swissclock.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.awareness.Awareness
import com.google.android.gms.tasks.Tasks
import com.melmenia.watch.core.PreferenceHelper

class WeatherWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        try {
            val snapshotClient = Awareness.getSnapshotClient(applicationContext)
            // Tasks.await blocks this worker thread until the snapshot task completes.
            val weatherResult = Tasks.await(snapshotClient.weather)

            if (weatherResult != null) {
                val weatherData = weatherResult.weather

                weatherData?.let { weather ->
                    val unit = PreferenceHelper.getTemperatureUnit(applicationContext)
                    PreferenceHelper.saveTemperature(applicationContext, weather.getTemperature(unit))
                    // An empty conditions array stores 0 in place of a condition code.
                    PreferenceHelper.saveWeather(applicationContext, if (weather.conditions.isNotEmpty()) weather.conditions[0] else 0)


                    return Result.success()
                }
            }

        } catch (e: SecurityException) {
            e.printStackTrace()
        }

        return Result.failure()
    }
}
