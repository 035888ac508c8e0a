package com.fennodor.ck

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.room.MultiInstanceInvalidationService
import androidx.room.RoomDatabase
import app.ads.AdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.fennodor.ck.database.AddWebDataManager
import com.fennodor.ck.view.page.main.MainActivity
import com.fennodor.ck.view.page.main.MainFragment
import com.lorlario.lamaiads.database.FennodorSettings
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the tests and the start share: the phone's part that Robolectric leaves out, and time. */
object TestApp {
    val app get() = RuntimeEnvironment.getApplication() as CKApplication

    /** A phone binds Room's invalidation service for real; Robolectric is told to do the same. */
    fun bindServices() {
        val intent = Intent(app, MultiInstanceInvalidationService::class.java)
        val binder = Robolectric.setupService(MultiInstanceInvalidationService::class.java).onBind(intent)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MultiInstanceInvalidationService::class.java), binder)
    }

    /**
     * The app's singletons outlive a Robolectric test; this gives each test a first start: empty
     * settings, the default sites, a new ad manager, no ads served.
     */
    fun reset() {
        bindServices()
        TTAdSdk.served.clear()
        TTAdSdk.shown.clear()
        TTAdSdk.splashRenders = true
        TTAdSdk.initFailures = 0
        settingsDatabase().clearAllTables()
        val dao = lazyValue(AddWebDataManager, "dao")
        (dao.javaClass.getDeclaredField("__db").apply { isAccessible = true }.get(dao) as RoomDatabase).clearAllTables()
        app.seedDefaultWebData()
        resetAdManager()
        static(MainFragment::class.java, "lastRequestTime").set(null, 0L)
    }

    /** The next AdManager.getInstance builds a new one, as at a new start. */
    fun resetAdManager() {
        static(AdManager::class.java, "instance").set(null, null)
        static(CKApplication::class.java, "dataManager").set(null, null)
    }

    /** Builds the ad manager as SplashActivity does, then opens the main screen. */
    fun startMain(): MainActivity {
        app.initDataManager()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle(600) }
    }

    fun mainFragment(activity: MainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().first { !it.isHidden }

    /** Lets real time (the ad manager's coroutines) and the main looper's time run together. */
    fun settle(millis: Long = 1000) {
        repeat((millis / 10).toInt()) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    private fun static(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

    private fun lazyValue(owner: Any, name: String) = (static(owner.javaClass, "$name\$delegate").get(owner) as Lazy<*>).value!!

    fun settingsDatabase() = lazyValue(FennodorSettings, "instance") as RoomDatabase
}
