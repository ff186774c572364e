/*
 * Tests the first-launch intro: a locked three-page pager of welcome, authorisations and done
 * pages, the location and Google Fit toggles on the middle page, the disclaimer shown when one is
 * missing, and the later launch that skips straight to home. Helpers act on the view of the
 * current page's fragment, and each action is followed by a two-second main-looper idle so posted
 * work and animations settle before the checks. Location answers go through Activity's own
 * dispatch path by reflection, and Fit answers go through receiveResult, matching how each request
 * was started. The Google sign-in state carries over between tests, so it is cleared after each
 * one.
 */
package com.melmenia.swissclock.intro

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.melmenia.swissclock.HomeActivity
import com.melmenia.swissclock.ManifestProvidersTestRunner
import com.melmenia.swissclock.R
import com.melmenia.watch.core.NotificationHelper
import com.melmenia.watch.core.PreferenceHelper
import com.melmenia.watch.core.ViewPagerAdapter
import com.melmenia.watch.core.view.CheckableView
import com.rd.PageIndicatorView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(ManifestProvidersTestRunner::class)
class IntroTest {

    /**
     * The same application instance backs permissions, preferences and system services for the
     * whole test.
     */
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun signOut() = GoogleSignIn.signOutForTest()

    @Test
    fun firstLaunchWalksWelcomeAuthorisationsDoneThenOpensHomeAndSavesIntroDone() {
        // Signing in first gives the Fit toggle an account to ask for; the returned account later
        // receives the granted scopes.
        val account = GoogleSignIn.signInForTest("user@example.com")
        val intro = launch()
        // The notification channel must exist after launch alone, before any page is passed.
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("SwissClockMobile"))
        assertEquals(3, intro.indicator().count)
        assertEquals(0, intro.indicator().selection)
        // A single ACTION_DOWN is enough: a ViewPager that handles touch returns true for it, so
        // false means this pager moves only through its buttons.
        val swipe = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        assertFalse("pager is locked", intro.findViewById<ViewPager>(R.id.pager).onTouchEvent(swipe))

        intro.tap(R.id.nextBtn)
        assertEquals(1, intro.indicator().selection)
        assertEquals("Authorisations", intro.toolbarTitle())

        // Toggling only starts the request. Answering is a separate step, so the check state can
        // be tested in between.
        val location = intro.toggle(R.id.locationPermission)
        intro.answerLocation(granted = true)
        val fitness = intro.toggle(R.id.accountPermission)
        account.grantForTest(stepsReadAccess) // what Google's consent screen does before answering OK
        intro.answerFitness(Activity.RESULT_OK)
        // Each toggle is checked only after its answer arrives.
        assertTrue(location.isChecked && fitness.isChecked)

        // With both authorisations held, the button row moves straight to the done page without a
        // dialog.
        intro.tap(R.id.buttonHolder)
        assertNull("both granted: no disclaimer", ShadowDialog.getLatestDialog())
        assertEquals(2, intro.indicator().selection)
        assertEquals("Done", intro.toolbarTitle())

        // Only this final next saves the intro-done flag, passes intro_done to home and finishes
        // the intro.
        intro.tap(R.id.nextBtn)
        val home = shadowOf(intro).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra("intro_done", false))
        assertTrue(PreferenceHelper.isIntroDone(app))
        assertTrue(intro.isFinishing)
    }

    @Test
    fun locationRefusedLeavesToggleUncheckedGrantedChecksAndLocksIt() {
        val intro = launch().apply { tap(R.id.nextBtn) }
        val location = intro.toggle(R.id.locationPermission)
        // The location toggle asks for ACCESS_FINE_LOCATION alone.
        assertEquals(listOf(ACCESS_FINE_LOCATION), shadowOf(intro).lastRequestedPermission.requestedPermissions.toList())
        intro.answerLocation(granted = false)
        // A refusal leaves the toggle unchecked and still clickable, so it can ask again. The
        // grant on the second try locks it.
        assertFalse(location.isChecked)
        assertTrue(location.container().isClickable)

        intro.toggle(R.id.locationPermission)
        intro.answerLocation(granted = true)
        assertLocked(location)

        // Opened again with the permission held, the toggle starts checked and locked.
        val again = launch().apply { tap(R.id.nextBtn) }.page().findViewById<CheckableView>(R.id.locationPermission)
        assertLocked(again)
    }

    @Test
    fun fitnessCancelledLeavesToggleUncheckedOkChecksAndLocksIt() {
        GoogleSignIn.signInForTest("user@example.com")
        val intro = launch().apply { tap(R.id.nextBtn) }
        val fitness = intro.toggle(R.id.accountPermission)
        // Cancelling the Fit consent leaves the toggle unchecked and clickable; a second request
        // answered with OK locks it.
        intro.answerFitness(Activity.RESULT_CANCELED)
        assertFalse(fitness.isChecked)
        assertTrue(fitness.container().isClickable)

        intro.toggle(R.id.accountPermission)
        intro.answerFitness(Activity.RESULT_OK)
        assertLocked(fitness)
        // answerFitness already took the second request off the queue, so this null shows that the
        // locked container's click started nothing new.
        assertNull("a locked toggle asks nothing", shadowOf(intro).nextStartedActivityForResult)
    }

    @Test
    fun nextWithPermissionMissingShowsDisclaimerBackStaysProceedMovesOn() {
        val intro = launch().apply { tap(R.id.nextBtn) }
        // Nothing is granted here, so the button row opens the disclaimer instead of moving on.
        intro.tap(R.id.buttonHolder)
        var dialog = ShadowDialog.getLatestDialog()
        assertEquals("Authorisation(s) missing", dialog.findViewById<TextView>(R.id.title).text.toString())
        // Back only dismisses: the pager stays on page 1 and no activity is started.
        dialog.findViewById<View>(R.id.back).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(1, intro.indicator().selection)
        assertNull(shadowOf(intro).nextStartedActivity)

        intro.tap(R.id.buttonHolder)
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.proceed).performClick()
        // The proceed click does not go through tap(), so this idle lets the page change and the
        // title fade finish.
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(2, intro.indicator().selection)
        assertEquals("Done", intro.toolbarTitle())
        // Proceeding past the disclaimer reaches the done page but does not save the intro-done
        // flag yet.
        assertFalse(PreferenceHelper.isIntroDone(app))
    }

    @Test
    fun laterLaunchGoesStraightToHomeWithTheLaunchExtras() {
        // With the flag saved, launching forwards the notification extras to home and finishes
        // without showing any page.
        PreferenceHelper.saveIntroDone(app, true)
        val intent = launchIntent()
            .putExtra(NotificationHelper.KEY_NOTIFICATION_INTENT, true)
            .putExtra(NotificationHelper.KEY_NOTIFICATION_TITLE, "Free trial")
        val intro = launch(intent)
        val home = shadowOf(intro).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra(NotificationHelper.KEY_NOTIFICATION_INTENT, false))
        assertEquals("Free trial", home.getStringExtra(NotificationHelper.KEY_NOTIFICATION_TITLE))
        assertTrue(intro.isFinishing)
    }

    // --- helpers

    private val stepsReadAccess = FitnessOptions.builder()
        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .build()

    /**
     * The same intent the launcher uses; the !! fails the test if the manifest declares no
     * launcher activity.
     */
    private fun launchIntent() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /**
     * setup() creates, starts and resumes the activity, then the idle lets the first page's posted
     * work run.
     */
    private fun launch(intent: Intent = launchIntent()): IntroActivity =
        Robolectric.buildActivity(IntroActivity::class.java, intent).setup().get().also { idle() }

    /** Lets posted work, the toolbar's show/hide and the title fade run. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Gets the fragment for the current item from the adapter. requireView throws if that fragment
     * has no view yet, so this is called only after launch has idled.
     */
    private fun IntroActivity.page(): View {
        val pager = findViewById<ViewPager>(R.id.pager)
        return (pager.adapter as ViewPagerAdapter).getItem(pager.currentItem).requireView()
    }

    private fun IntroActivity.indicator() = findViewById<PageIndicatorView>(R.id.pageIndicatorView)
    private fun IntroActivity.toolbarTitle() = findViewById<Toolbar>(R.id.my_toolbar).title?.toString()
    private fun CheckableView.container() = findViewById<View>(R.id.container)

    /** Checked, not clickable, and a tap changes nothing. */
    private fun assertLocked(toggle: CheckableView) {
        // performClick returns false when no listener is set, which tells a locked container apart
        // from an open one.
        assertFalse(toggle.container().isClickable)
        assertFalse(toggle.container().performClick())
        assertTrue(toggle.isChecked)
    }

    private fun IntroActivity.tap(id: Int) {
        // Asserting that performClick returns true catches a view with no click listener, which
        // would otherwise pass silently.
        assertTrue(page().findViewById<View>(id).performClick())
        idle()
    }

    /**
     * Clicking the container, not the CheckableView itself, starts the request. The view is
     * returned so later checks can read isChecked.
     */
    private fun IntroActivity.toggle(id: Int): CheckableView =
        page().findViewById<CheckableView>(id).also { assertTrue(it.container().performClick()) }

    private fun IntroActivity.answerLocation(granted: Boolean) {
        // The answer goes to the last recorded request, so each toggle must be answered before the
        // next one asks.
        val request = shadowOf(this).lastRequestedPermission
        // Granting in the shadow app as well keeps a later permission check consistent with the
        // delivered result.
        if (granted) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // One result value, matching the single permission that the location toggle requests.
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Delivered the way Android does (Activity.dispatchRequestPermissionsResult), which also ends
        // the activity's pending request so that a later request is not refused at once.
        val answer = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result))
        // The method is private in Activity, so it is made accessible. The request code ties the
        // answer to the pending request.
        Activity::class.java.getDeclaredMethod("dispatchRequestPermissionsResult", Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(this, request.requestCode, answer)
        idle()
    }

    private fun IntroActivity.answerFitness(resultCode: Int) {
        // Throws if no activity was started for a result; the action check makes sure it is the
        // Fit grant and not another request.
        val started = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals(GoogleSignIn.ACTION_GRANT_FITNESS_PERMISSIONS, started.action)
        // No data intent: only the result code is delivered.
        shadowOf(this).receiveResult(started, resultCode, null)
        idle()
    }
}
