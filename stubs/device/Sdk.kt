// Stand-in for the device-identifier SDK, which can't be had here: it accepts the app's
// init call and reports nothing, so the app runs with the identifiers it has stored.
package device

import android.content.Context

interface ClientListener {
    fun onError(clientId: String, error: Exception)
}

object Sdk {
    fun init(context: Context, debug: Boolean, listener: ClientListener) {}
}
