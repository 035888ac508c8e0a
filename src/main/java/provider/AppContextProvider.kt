package provider

import android.app.Application
import android.content.Context

/**
 * Holds the application context for code that has no context of its own, such as
 * FennodorSettings.
 */
object AppContextProvider {
    private lateinit var context: Context

    fun init(application: Application) {
        context = application
    }

    fun getContext(): Context = context
}
