/*
 * Launches the app's launcher activity in Robolectric with native graphics and lets the main
 * looper run its posted work. It then draws the decor view into a bitmap, saves it as a PNG and
 * walks the view tree for its visible texts. The printed list and the "Welcome" check both come
 * from that one depth-first walk.
 */
package com.melmenia.swissclock

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: launches the app as the launcher does, writes a screenshot to
 * target/start-screen.png and prints the texts on the screen.
 */
@RunWith(ManifestProvidersTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun launcherStartsTheIntroWelcomePage() {
        val context = RuntimeEnvironment.getApplication()
        // The launcher intent's component names the activity class, so the test starts whatever
        // the manifest marks as the launcher rather than a fixed class.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        // setup() creates, starts and resumes the activity; idling afterwards runs the work posted
        // during those calls, so the drawn screen and the texts include its effects.
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        // The decor view has its laid-out size only after setup; createBitmap throws if the width
        // or height is zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val texts = ArrayList<String>()
        collectTexts(root, texts)
        println("Screen of ${activity.javaClass.simpleName} (target/start-screen.png):")
        texts.forEach { println("  $it") }
        assertTrue(texts.contains("Welcome"))
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        // A hidden or not-shown view ends the walk for its whole subtree.
        if (view.visibility != View.VISIBLE || !view.isShown) return
        // A text counts only if it is non-empty and some part of it lies on screen, so TextViews
        // that are clipped away entirely are left out.
        if (view is TextView && view.text.isNotEmpty() && view.getGlobalVisibleRect(android.graphics.Rect())) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }
}
