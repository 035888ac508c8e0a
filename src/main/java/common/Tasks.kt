package common

import android.os.Handler
import android.os.Looper

object Tasks {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Runs the block on the main thread. */
    fun run(block: () -> Unit) {
        mainHandler.post(block)
    }
}
