/*
 * Shows a live preview of the clock wallpaper: the full wallpaper is painted onto a SurfaceView,
 * and an animated watch face is drawn into an image view above it. onStart registers a preference
 * listener and a battery receiver, then posts one-shot runnables that schedule background weather
 * and step-count work. onResume sizes the image view, configures the shared SwissWatch and starts
 * a self-repeating redraw loop. All three runnables share one Handler, and onStop removes them and
 * undoes every registration made in onStart. For steps, either a Fit permission request runs and
 * returns through onActivityResult, or the app connects directly; a connected client then enqueues
 * StepsWorker.
 */
package com.melmenia.swissclock.wallpaper

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.SurfaceHolder
import android.view.SurfaceView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.melmenia.swissclock.R
import com.melmenia.swissclock.wallpaper.settings.WallpaperSettingsActivity
import com.melmenia.swissclock.worker.StepsWorker
import com.melmenia.swissclock.worker.WeatherWorker
import com.melmenia.watch.core.PreferenceHelper
import com.melmenia.watch.core.deviceHeight
import com.melmenia.watch.core.deviceWidth
import com.melmenia.watch.core.getScaledValue
import com.melmenia.watch.core.toPx
import com.melmenia.watchface.swissclock.Config
import com.melmenia.watchface.swissclock.theme.WatchThemeHelper
import com.melmenia.watchface.swissclock.watch.SwissWatch
import com.tbruyelle.rxpermissions2.RxPermissions

import java.util.concurrent.TimeUnit

import kotlin.math.min

class WallpaperPreviewActivity : AppCompatActivity(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Request code passed to GoogleSignIn.requestPermissions; onActivityResult connects to Fit
     * only when a result arrives with this code and RESULT_OK.
     */
    private val fitReqCode = 10
    private val swissWatch by lazy { SwissWatch() }
    /**
     * Receives whatever swissWatch.theme holds at first access, so touching this property also
     * creates swissWatch.
     */
    private val wallpaperDrawable by lazy { WallpaperDrawable(applicationContext, swissWatch.theme, false) }

    private lateinit var googleApiClient: GoogleApiClient

    /**
     * These getters call findViewById on every access instead of caching, and they return views
     * only after setContentView has run in onCreate.
     */
    private val watchFaceImageView get() = findViewById<AppCompatImageView>(R.id.watchFaceImageView)
    private val settingsBtn get() = findViewById<AppCompatImageView>(R.id.settingsBtn)
    private val homeBtn get() = findViewById<AppCompatImageView>(R.id.homeBtn)
    private val surface get() = findViewById<SurfaceView>(R.id.surface)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        watchFaceImageView.setOnClickListener {
            // Opens the system live wallpaper picker with SwissClockWallpaper preselected.
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    ComponentName(this@WallpaperPreviewActivity, SwissClockWallpaper::class.java))
            startActivity(intent)
        }

        settingsBtn.setOnClickListener {
            startActivity(Intent(this@WallpaperPreviewActivity, WallpaperSettingsActivity::class.java))
        }

        homeBtn.setOnClickListener {
            finish()
        }
    }

    override fun onStart() {
        super.onStart()

        // register listener
        PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .registerOnSharedPreferenceChangeListener(this)

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver fires right after
        // registration and tries to draw once, possibly before the surface exists.
        registerReceiver(batteryStateChangeReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

        //background weather updater
        if (PreferenceHelper.getDisplayWeather(applicationContext)) {
            // Weather and steps start at staggered delays of 1000 and 1500 ms, and each runnable
            // runs once per onStart rather than reposting itself.
            handler.postDelayed(weatherRunnable, 1000L)
        }

        //background steps updater
        if (PreferenceHelper.getDisplaySteps(applicationContext))
            handler.postDelayed(stepsRunnable, 1500L)
    }

    override fun onResume() {
        super.onResume()

        // Wallpaper height preference divided by screen height gives a fraction; for example, 1200
        // on a 2400 px screen gives 0.5.
        val sizePercentageFloat = PreferenceHelper.getWallpaperHeight(applicationContext)/deviceHeight.toFloat()

        // New layout params take effect only after the next layout pass, which is why the watch
        // radius is read later inside watchFaceImageView.post, once width and height reflect these
        // values.
        watchFaceImageView.layoutParams = watchFaceImageView.layoutParams.apply {
            height = (deviceHeight * sizePercentageFloat).toInt()
            // The factor passed to getScaledValue is 1 - f + 0.5, which is 1.0 for f = 0.5 and 0.5
            // for f = 1.0; the result is converted with toPx, doubled for both sides and
            // subtracted from the device width.
            width = (deviceWidth - toPx(getScaledValue(Config.MIN_WATCH_MARGIN, Config.MAX_WATCH_MARGIN, 1f - sizePercentageFloat + 0.5f) * 2)).toInt()
        }

        //update the watchFaceImageView
        watchFaceImageView.post {
            //set watch prefs
            swissWatch.showSecondDial = PreferenceHelper.getDisplayWallpaperSecondDial(applicationContext)

            //set watch theme
            swissWatch.theme = WatchThemeHelper.getWallpaperTheme(PreferenceHelper.getWallpaperThemeId(applicationContext))

            //set watch size (with respect to drawable)
            swissWatch.radius = min(watchFaceImageView.width/2f, watchFaceImageView.height/2f)

            //redraw
            draw(surface.holder)

            //draw watch
            handler.post(watchRunnable)

            //set tint for settings drawable
            settingsBtn.drawable.setTint(swissWatch.theme.dialTint)
            homeBtn.drawable.setTint(swissWatch.theme.dialTint)
        }
    }

    /*  run this whenever the settings are changed
        to repaint everything
     */
    private fun draw( surfaceHolder: SurfaceHolder){
        // lockCanvas returns null while the surface is not yet created, in which case nothing is
        // drawn; every successful lock must be paired with unlockCanvasAndPost.
        val canvas = surfaceHolder.lockCanvas()

        if (canvas != null) {
            // Recomputed here rather than reused from onResume, so a changed height preference is
            // picked up on every repaint.
            val sizePercentageFloat = PreferenceHelper.getWallpaperHeight(applicationContext)/deviceHeight.toFloat()

            wallpaperDrawable.draw(applicationContext,
                    canvas,
                    sizePercentageFloat)

            surfaceHolder.unlockCanvasAndPost(canvas)
        }
    }

    /*
        redraws the wallpaper when the battery state changes
     */
    private val batteryStateChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                if (Intent.ACTION_BATTERY_CHANGED == intent.action) {
                    // Repaints the whole surface so the wallpaper reflects the new battery state.
                    draw(surface.holder)
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Any other result, including a cancelled Fit permission request, leaves step tracking
            // unconnected.
            resultCode == Activity.RESULT_OK && requestCode == fitReqCode -> {
                accessGoogleFit()
            }
        }
    }

    /**
     * Created on the main thread, so all three runnables run on the main looper; onStop removes
     * them by identity.
     */
    private var handler = Handler()
    private var watchRunnable = object : Runnable {
        override fun run() {
            // Each tick renders a fresh bitmap and reschedules itself after swissWatch.delay ms,
            // looping until onStop removes the callback.
            watchFaceImageView.setImageBitmap(swissWatch.draw())
            handler.postDelayed(this, swissWatch.delay)
        }
    }

    private var weatherRunnable = object : Runnable {
        override fun run() {
            // When location permission is granted, a six-hour periodic WeatherWorker is enqueued
            // under its class name; with REPLACE, each grant replaces any existing schedule of
            // that name.
            RxPermissions(this@WallpaperPreviewActivity)
                    .request(Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe { granted ->
                        if (granted) {
                            val updateRequest = PeriodicWorkRequestBuilder<WeatherWorker>(6, TimeUnit.HOURS).build()
                            WorkManager.getInstance()
                                    .enqueueUniquePeriodicWork(
                                            WeatherWorker::class.java.simpleName, ExistingPeriodicWorkPolicy.REPLACE, updateRequest)
                        }
                    }
        }
    }

    private var stepsRunnable = object : Runnable {
        override fun run() {
            val fitnessOptions = FitnessOptions.builder()
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, 0)
                    .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, 0)
                    .build()

            val account = GoogleSignIn.getLastSignedInAccount(this@WallpaperPreviewActivity)

            // If the last signed-in account lacks both step data types, the permission flow starts
            // and its result comes back through onActivityResult; otherwise the app connects
            // immediately.
            if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
                GoogleSignIn.requestPermissions(
                        this@WallpaperPreviewActivity,
                        fitReqCode,
                        GoogleSignIn.getLastSignedInAccount(this@WallpaperPreviewActivity),
                        fitnessOptions)
            } else {
                accessGoogleFit()
            }
        }
    }

    /**
     * onConnected is the only route to subscribeToRecordData, so step work is enqueued only after
     * a successful connection.
     */
    private fun accessGoogleFit() {
        // A new client is built on each call, replacing the previous reference; onStop disconnects it.
        googleApiClient = GoogleApiClient.Builder(this)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.RECORDING_API)
                .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                    override fun onConnected(bundle: Bundle?) {
                        subscribeToRecordData()
                    }

                    override fun onConnectionSuspended(i: Int) {

                    }
                }).build()
        // connect is asynchronous; the callbacks above run later, after this method has already
        // returned.
        googleApiClient.connect()
    }

    private fun subscribeToRecordData() {
        // Subscribes the connected client to cumulative step recording; the callback enqueues a
        // 30-minute StepsWorker under its class name without inspecting the subscription result.
        Fitness.RecordingApi.subscribe(googleApiClient, DataType.TYPE_STEP_COUNT_CUMULATIVE).setResultCallback {
            //update every 30min
            val updateRequest = PeriodicWorkRequestBuilder<StepsWorker>(30, TimeUnit.MINUTES).build()
            WorkManager.getInstance()
                    .enqueueUniquePeriodicWork(
                            StepsWorker::class.java.simpleName, ExistingPeriodicWorkPolicy.REPLACE, updateRequest)

        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Every preference change repaints the surface regardless of which key changed.
        draw(surface.holder)
    }

    override fun onStop() {
        super.onStop()

        //remove update handlers
        handler.removeCallbacks(watchRunnable)
        // Pairs with the registration in onStart, which must therefore run before every onStop.
        unregisterReceiver(batteryStateChangeReceiver)
        handler.removeCallbacks(weatherRunnable)
        handler.removeCallbacks(stepsRunnable)
        // The client exists only after accessGoogleFit has run at least once, hence the
        // isInitialized check.
        if (::googleApiClient.isInitialized) googleApiClient.disconnect()

        // unregister listener
        PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .unregisterOnSharedPreferenceChangeListener(this)
    }
}
