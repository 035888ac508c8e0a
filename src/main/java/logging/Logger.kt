/*
 * Prints to the Android log only when priority is at least AppConfig.minLevel; the default
 * priority is debug.
 */
package logging

import android.util.Log
import config.AppConfig

object Logger {
    fun log(tag: String, msg: String, priority: Int = Log.DEBUG) {
        if (priority >= AppConfig.minLevel) Log.println(priority, tag, msg)
    }

    fun log(msg: String) = log("Logger", msg)
}
