package common

import android.content.Context
import android.provider.Settings
import android.webkit.WebSettings
import com.lorlario.lamaiads.database.FennodorSettings

object Agent {
    /** The default WebView user agent, or null where none can be had. */
    fun userAgent(context: Context): String? = try {
        WebSettings.getDefaultUserAgent(context)
    } catch (e: Exception) {
        null
    }

    /**
     * Stores the device's ANDROID_ID, then calls the callback. imei and oaid stay as stored: the
     * ad SDK's controller says phone state may not be read.
     */
    fun init(context: Context, callback: () -> Unit) {
        FennodorSettings.androidId =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        callback()
    }
}
