package com.fennodor.ck

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.room.MultiInstanceInvalidationService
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

    /** Lets real time (the ad manager's coroutines) and the main looper's time run together. */
    fun settle(millis: Long = 1000) {
        repeat((millis / 10).toInt()) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }
}
