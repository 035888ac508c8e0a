/*
 * Shows UserSession's account; the logout button signs out and returns RESULT_OK, so the caller
 * can tell the session changed.
 */
package com.fennodor.ck.view.page.user

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fennodor.ck.R
import com.fennodor.ck.base.BaseActivity
import session.UserSession

/** Shows the signed-in account, and signs out. */
class UserMsgActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user)
        findViewById<TextView>(R.id.tv_account).text = UserSession.account
        // Leaving with back instead keeps the default RESULT_CANCELED.
        findViewById<View>(R.id.btn_logout).setOnClickListener {
            UserSession.logout()
            setResult(RESULT_OK)
            finish()
        }
    }
}
