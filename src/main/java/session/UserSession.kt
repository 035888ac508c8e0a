package session

import com.fennodor.ck.model.entity.local.GlobalData
import com.lorlario.lamaiads.database.FennodorSettings
import delegate.PreferenceDelegates

/** The signed-in account, kept on this device: there is no sign-in server. */
object UserSession {
    var account: String by PreferenceDelegates.stringPref(FennodorSettings.dataStore, "account") { "" }
        private set

    /** Ads are off on the day that the no-ad reward was saved. */
    fun isAdEnabled() = FennodorSettings.protectedDay != GlobalData.today()

    fun shouldShowSplashAd() = isAdEnabled()

    fun checkLogin() = account.isNotEmpty()

    fun login(name: String) {
        account = name
    }

    fun logout() {
        account = ""
    }
}
