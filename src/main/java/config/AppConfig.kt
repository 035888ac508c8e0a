package config

import android.util.Log

object AppConfig {
    /** The lowest priority that AppLog and Logger print. */
    var minLevel = Log.INFO
        private set

    fun setLevel(level: Int) {
        minLevel = level
    }
}
