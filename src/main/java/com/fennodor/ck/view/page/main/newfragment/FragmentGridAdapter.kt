package com.fennodor.ck.view.page.main.newfragment

/** The tab grid's adapter: its remove listener also gets the removed tab's id. */
class FragmentGridAdapter : FragmentAdapter() {
    fun setOnItemRemoveListener(listener: (position: Int, tabId: Int) -> Unit) =
        setOnItemRemoveListener { position: Int -> listener(position, items[position].id) }
}
