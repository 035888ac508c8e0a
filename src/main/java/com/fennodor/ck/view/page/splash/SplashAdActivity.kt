package com.fennodor.ck.view.page.splash

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import com.fennodor.ck.CKApplication
import com.fennodor.ck.R
import com.fennodor.ck.base.BaseActivity

/** Shows the splash ad over the app when it returns to the foreground, then closes. */
class SplashAdActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        CKApplication.dataManager?.showSplashAd(this, findViewById<ConstraintLayout>(R.id.cl_splash)) { finish() }
            ?: finish()
    }
}
