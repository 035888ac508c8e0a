/*
 * Start-up chain in which each step runs in the previous step's callback: the data manager is
 * built, its SDK is started, the splash ad is shown, and only then does the main screen open.
 */
package com.fennodor.ck.view.page.splash

import android.content.Intent
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import com.fennodor.ck.CKApplication
import com.fennodor.ck.R
import com.fennodor.ck.base.BaseActivity
import com.fennodor.ck.view.page.main.MainActivity

/** The launcher: builds the ad manager, starts the ad SDK, shows the splash, then the main screen. */
class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        CKApplication.application.initDataManager()
        // Throws if initDataManager leaves the manager null.
        val dataManager = CKApplication.dataManager!!
        dataManager.initSdk(this, getString(R.string.app_name)) {
            dataManager.showSplashAd(this, findViewById<ConstraintLayout>(R.id.cl_splash)) {
                startActivity(Intent(this, MainActivity::class.java))
                // Finished so that back from the main screen does not return here.
                finish()
            }
        }
    }
}
