/*
 * Feeds a ViewPager2 one HotFragment per HotPagerData. setData throws away the old fragments,
 * builds new ones for the given MainFragment and notifies the pager. The item ids and containsItem
 * let the pager tell the new instances apart from the old ones it had kept.
 */
package com.fennodor.ck.view.page.main.hot

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fennodor.ck.model.entity.response.HotPagerData
import com.fennodor.ck.view.page.main.MainFragment

class HotPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    private val fragments = mutableListOf<Fragment>()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(mainFragment: MainFragment, data: List<HotPagerData>) {
        fragments.clear()
        data.forEach {
            fragments.add(HotFragment(mainFragment, it))
        }
        notifyDataSetChanged()
    }

    override fun getItemCount() = fragments.size

    // Ids follow the fragment instances, so the pages built by a new setData replace the old ones.
    override fun getItemId(position: Int) = fragments[position].hashCode().toLong()

    override fun containsItem(itemId: Long) = fragments.any { it.hashCode().toLong() == itemId }

    /**
     * The stored instance is handed over rather than a new one, so each page keeps the data it was
     * built with.
     */
    override fun createFragment(position: Int) = fragments[position]
}
