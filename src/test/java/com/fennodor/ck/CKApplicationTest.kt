/*
 * Checks start behaviour at the application level: seeding the default sites, leaving the splash
 * when the ad SDK never initialises, and when a return to the foreground opens the splash ad page.
 * Foreground returns are simulated by calling app.onStateChanged with ON_START directly, and
 * started activities are read from the shadow application.
 */
package com.fennodor.ck

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.bytedance.sdk.openadsdk.AdKind
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.fennodor.ck.TestApp.app
import com.fennodor.ck.TestApp.settle
import com.fennodor.ck.database.AddWebDataManager
import com.fennodor.ck.model.entity.local.GlobalData
import com.fennodor.ck.view.page.main.MainActivity
import com.fennodor.ck.view.page.splash.SplashActivity
import com.fennodor.ck.view.page.splash.SplashAdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class CKApplicationTest {
    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun firstStartSeedsTheDefaultSitesOnce() {
        val sites = AddWebDataManager.getAll()
        assertEquals(58, sites.size)
        // groupBy keeps tags in first-seen order, so this fixes both the count per tag and the tag
        // order; the counts add up to 58. The next line checks the four sites shown on the home
        // grid.
        assertEquals(listOf(4, 9, 4, 10, 8, 2, 13, 8), sites.groupBy { it.tags }.values.map { it.size })
        assertEquals(listOf("百度", "新华网", "小说", "电影"), AddWebDataManager.getAllAddData().map { it.name })
        // Seeding again must not add rows.
        app.seedDefaultWebData()
        assertEquals(58, AddWebDataManager.getAll().size)
    }

    @Test
    fun splashWithNoAdToServeEndsInTheMainScreenAfterTheSdkInitIsRetried() {
        // Every SDK init fails, yet within 300 ms the splash must start MainActivity and finish.
        TTAdSdk.initFailures = 100000
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        settle(300)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun backInTheForegroundOnAnotherPageShowsTheSplashAdPage() {
        TestApp.startMain()
        // Clears what startMain started, so the next read sees only what ON_START starts.
        shadowOf(app).clearNextStartedActivities()
        app.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_START)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SplashAdActivity::class.java.name, intent.component!!.className)
        TTAdSdk.served += AdKind.SPLASH
        // With a splash served, SplashAdActivity already finishes during setup.
        assertTrue(Robolectric.buildActivity(SplashAdActivity::class.java, intent).setup().get().isFinishing)
        assertEquals(AdKind.SPLASH, TTAdSdk.shown.last())
    }

    @Test
    fun noSplashAdPageOnTheSplashOrWhenAdsAreOffToday() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(app).clearNextStartedActivities()
        app.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_START)
        assertNull(shadowOf(app).nextStartedActivity)

        TestApp.startMain()
        GlobalData.saveNoAdReward()
        shadowOf(app).clearNextStartedActivities()
        app.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_START)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
