/*
 * Builds the list by hand in a single LinearLayout from AddWebDataManager.getAll, adding a header
 * row per tag and then that tag's site rows. A tap writes b_hot through putOnHome before the
 * result goes back.
 */
package com.fennodor.ck.view.page.addtab

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.fennodor.ck.R
import com.fennodor.ck.base.BaseActivity
import com.fennodor.ck.database.AddWebDataManager

/** Every stored site by its group; tapping one not on home puts it there and returns RESULT_OK. */
class AddWebActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_web)
        val sites = findViewById<LinearLayout>(R.id.ll_sites)
        // groupBy keeps tags in the order they first appear; the group layout's root must be a
        // TextView, or the cast below throws.
        AddWebDataManager.getAll().groupBy { it.tags }.forEach { (tag, group) ->
            sites.addView(layoutInflater.inflate(R.layout.item_site_group, sites, false).apply { (this as TextView).text = tag })
            group.forEach { data ->
                val row = layoutInflater.inflate(R.layout.item_site, sites, false) as TextView
                row.text = if (data.b_hot) "${data.name} ✓" else data.name
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(data.iconUrl, 0, 0, 0)
                row.setOnClickListener {
                    // Tapping a site that is already on home leaves the screen open and changes
                    // nothing.
                    if (data.b_hot) return@setOnClickListener
                    AddWebDataManager.putOnHome(data)
                    setResult(RESULT_OK)
                    finish()
                }
                sites.addView(row)
            }
        }
    }
}
