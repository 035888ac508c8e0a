package startup

import android.app.Application
import provider.AppContextProvider

object AppInitializer {
    /** Makes the app context available, so settings can be read before the ad manager exists. */
    fun init(application: Application) {
        AppContextProvider.init(application)
    }
}
