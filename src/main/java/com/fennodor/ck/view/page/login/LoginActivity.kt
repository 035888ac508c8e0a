/*
 * Reads the account field when the login button is tapped and rejects a blank entry with a toast;
 * otherwise it signs in through UserSession and returns RESULT_OK.
 */
package com.fennodor.ck.view.page.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.fennodor.ck.R
import com.fennodor.ck.base.BaseActivity
import session.UserSession

/** Signs in with an account name, kept on this device. */
class LoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<View>(R.id.btn_login).setOnClickListener {
            val account = findViewById<EditText>(R.id.et_account).text.toString().trim()
            // The text is trimmed first, so an entry of only spaces also counts as empty and the
            // screen stays open.
            if (account.isEmpty()) return@setOnClickListener showToast(getString(R.string.tips_account_empty))
            UserSession.login(account)
            setResult(RESULT_OK)
            finish()
        }
    }
}
