/*
 * Drives the app from SplashActivity by following each started intent: in every round it sleeps 10
 * ms, advances the main looper 10 ms and builds the activity named by the next started intent, if
 * there is one. Once MainActivity is up, it collects texts depth first and draws the decor view
 * into a bitmap. The qualifiers fix the screen at 400 by 800 dp at xhdpi, so the output does not
 * depend on the host machine.
 */
package com.fennodor.ck

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fennodor.ck.view.page.main.MainActivity
import com.fennodor.ck.view.page.splash.SplashActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import java.time.Duration

/**
 * The start: the app as a phone runs it, Robolectric doing the phone's part. It launches the
 * launcher, runs the main looper until MainActivity shows, prints the main screen's visible texts
 * and writes target/main-screen.png.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        // Called by hand because this class does not run TestApp.reset.
        TestApp.bindServices()
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        repeat(300) {
            // After MainActivity shows and 150 rounds have passed, the remaining rounds do
            // nothing.
            if (activity is MainActivity && it > 150) return@repeat
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // Reading the next started intent also consumes it, so each intent is followed once.
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return@repeat
            val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            // Built with the intent so its extras arrive; the previous activity is left as it is.
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
        check(activity is MainActivity) { "the main screen did not open" }
        val root = activity.window.decorView
        println("Main screen:")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and its target folder must already exist.
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote target/main-screen.png")
    }

    /**
     * isShown is false if this view or any ancestor is not visible, so hidden subtrees are
     * skipped; blank texts are dropped and children are read in index order.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
