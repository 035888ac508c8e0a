/*
 * Logs through Logger under one fixed tag, at info or debug priority.
 */
package logging

import android.util.Log

object AppLog {
    private const val TAG = "AppLog"

    fun log(msg: String) = Logger.log(TAG, msg, Log.INFO)

    fun debug(msg: String) = Logger.log(TAG, msg, Log.DEBUG)
}
