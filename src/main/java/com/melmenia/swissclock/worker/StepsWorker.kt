/*
 * Background job that reads today's step total from the Fit history API and stores it in
 * preferences. It returns failure when the read fails or no total comes back.
 */
package com.melmenia.swissclock.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.melmenia.watch.core.PreferenceHelper

class StepsWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // Connect to Google Fit API
        val fitnessClient = GoogleApiClient.Builder(applicationContext)
                .addApi(Fitness.HISTORY_API)
                .build()
        fitnessClient.connect()

        // Get steps from Google Fit API
        val stepCountResultRef = Fitness.HistoryApi.readDailyTotal(fitnessClient, DataType.TYPE_STEP_COUNT_DELTA)
        // await blocks the worker thread until the read finishes, which a Worker's background
        // thread allows.
        val stepCountResult = stepCountResultRef.await()

        if (stepCountResult.status.isSuccess) {
            // The count stays 0 when the total has no data points, so an empty day is still saved
            // and reported as success.
            var stepCount = 0
            stepCountResult.total?.let {
                if (!it.isEmpty) {
                    stepCount = it.dataPoints[0].getValue(Field.FIELD_STEPS).asInt()
                }
                // Save new steps count
                PreferenceHelper.saveStepsCount(applicationContext, stepCount)

                return Result.success()
            }
        }


        return Result.failure()
    }
}
