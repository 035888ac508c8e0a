/*
 * Reads the collected pages once, lists their titles, and returns the url of the tapped page to
 * the caller.
 */
package com.fennodor.ck.view.page.collect

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.fennodor.ck.R
import com.fennodor.ck.base.BaseActivity
import com.fennodor.ck.model.entity.local.GlobalData

/** The collected pages; tapping one returns its url as the "url" extra. */
class CollectHistoryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collect)
        val collections = GlobalData.getCollections()
        findViewById<ListView>(R.id.lv_collect).apply {
            // Titles are mapped in order, so a list position is also an index into collections.
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, collections.map { it.title })
            // Leaving without a tap keeps the activity's default RESULT_CANCELED.
            setOnItemClickListener { _, _, position, _ ->
                setResult(RESULT_OK, Intent().putExtra("url", collections[position].url))
                finish()
            }
        }
    }
}
