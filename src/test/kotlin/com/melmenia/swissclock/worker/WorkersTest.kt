/*
 * Enqueues WeatherWorker and StepsWorker through WorkManager and polls until each run ends, then
 * checks the end state and what PreferenceHelper saved. The Awareness, Fitness and GoogleSignIn
 * stubs supply the readings and accounts. Those stubs hold their values in static fields, so the
 * @After hook clears them for the next test.
 */
package com.melmenia.swissclock.worker

import android.Manifest
import android.os.Looper
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.awareness.Awareness
import com.google.android.gms.awareness.state.Weather
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.melmenia.swissclock.ManifestProvidersTestRunner
import com.melmenia.watch.core.PreferenceHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J11 Weather update and J12 Steps update, run by WorkManager. */
@RunWith(ManifestProvidersTestRunner::class)
class WorkersTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read access to step-count deltas, granted to the signed-in account only in the success test.
     */
    private val readSteps = FitnessOptions.builder().addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ).build()

    @After
    fun resetServices() {
        Awareness.clearWeatherForTest()
        Fitness.clearDailyStepTotalForTest()
        GoogleSignIn.signOutForTest()
    }

    /** Enqueues the worker as the app does and waits for WorkManager to finish it. */
    private fun run(worker: Class<out ListenableWorker>): WorkInfo.State {
        val request = OneTimeWorkRequest.Builder(worker).build()
        val workManager = WorkManager.getInstance(app)
        workManager.enqueue(request)
        // Polls at most 200 rounds with a 50 ms sleep each, about ten seconds, before the run is
        // declared stuck. Each round first runs whatever is posted on the main looper.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            val state = workManager.getWorkInfoById(request.id).get()?.state
            // isFinished is true for SUCCEEDED, FAILED and CANCELLED.
            if (state != null && state.isFinished) return state
            Thread.sleep(50)
        }
        throw AssertionError("${worker.simpleName} did not finish")
    }

    @Test
    fun weatherWorkerSavesTemperatureInChosenUnitAndFirstCondition() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        Awareness.setWeatherForTest(20f, Weather.CONDITION_RAINY, Weather.CONDITION_WINDY)
        PreferenceHelper.saveTemperatureUnit(app, 1)

        assertEquals(WorkInfo.State.SUCCEEDED, run(WeatherWorker::class.java))
        // The 20 °C reading in unit 1 works out as 20 × 9 / 5 + 32 = 68.
        assertEquals(68f, PreferenceHelper.getTemperature(app), 0.01f)
        // Only the first of the two conditions is stored.
        assertEquals(Weather.CONDITION_RAINY, PreferenceHelper.getWeather(app))
    }

    @Test
    fun weatherWorkerFailsWithoutReadingOrWithoutLocationPermission() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The permission is granted but no reading is set, so the stub's WeatherResponse carries a
        // null Weather.
        assertEquals(WorkInfo.State.FAILED, run(WeatherWorker::class.java))

        Awareness.setWeatherForTest(20f, Weather.CONDITION_CLEAR)
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // With the permission denied, the stub SnapshotClient throws SecurityException when asked
        // for the weather, and the work still ends FAILED.
        assertEquals(WorkInfo.State.FAILED, run(WeatherWorker::class.java))
        assertEquals(0f, PreferenceHelper.getTemperature(app), 0f)
    }

    @Test
    fun stepsWorkerSavesTodaysStepTotal() {
        GoogleSignIn.signInForTest("walker@example.com").grantForTest(readSteps)
        Fitness.setDailyStepTotalForTest(4321)

        assertEquals(WorkInfo.State.SUCCEEDED, run(StepsWorker::class.java))
        assertEquals(4321, PreferenceHelper.getSteps(app))
    }

    @Test
    fun stepsWorkerFailsWhenStepsCannotBeRead() {
        Fitness.setDailyStepTotalForTest(4321)
        // No account is signed in, so getLastSignedInAccount returns null.
        assertEquals("not signed in", WorkInfo.State.FAILED, run(StepsWorker::class.java))
        GoogleSignIn.signInForTest("walker@example.com")
        // Signed in now, but the account holds none of the readSteps grants.
        assertEquals("no step reading granted", WorkInfo.State.FAILED, run(StepsWorker::class.java))
        assertEquals(0, PreferenceHelper.getSteps(app))
    }
}
