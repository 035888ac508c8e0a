/*
 * Holds the tab lists as LiveData of mutable lists. Adds and removes change a list in place and
 * then set it back, so observers such as MainActivity hear of every change. Which list addTab and
 * getCurrentTabs use follows FennodorSettings.isPrivateBrowsing at the moment of the call.
 */
package com.fennodor.ck.view.page.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fennodor.ck.model.entity.bean.FragmentPagerData
import com.fennodor.ck.model.entity.response.HotPagerData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorlario.lamaiads.database.FennodorSettings
import provider.AppContextProvider

/** The main screen's data: the open tabs, normal and private, and the hot lists. */
class MainViewModel : ViewModel() {
    private val tabs = MutableLiveData<MutableList<FragmentPagerData>>(mutableListOf())
    private val privateTabs = MutableLiveData<MutableList<FragmentPagerData>>(mutableListOf())
    /**
     * Parsed from the hot.json asset on the first getHotList call.
     */
    private val hotList by lazy { MutableLiveData(loadHotList()) }
    var selectedPosition = 0
        private set

    private fun loadHotList(): List<HotPagerData> =
        AppContextProvider.getContext().assets.open("hot.json").reader().use {
            Gson().fromJson(it, object : TypeToken<List<HotPagerData>>() {}.type)
        }

    fun getHotList(): LiveData<List<HotPagerData>> = hotList

    fun getTabs(): LiveData<MutableList<FragmentPagerData>> = tabs

    fun getPrivateTabs(): LiveData<MutableList<FragmentPagerData>> = privateTabs

    /**
     * Read on every call, so switching modes switches the list.
     */
    fun getCurrentTabs() = if (FennodorSettings.isPrivateBrowsing) privateTabs else tabs

    /** A new tab goes into the list of the current mode. */
    fun addTab(tab: FragmentPagerData) {
        val current = getCurrentTabs()
        // Setting the same list back is what notifies observers; the in-place add alone would not.
        current.value = current.value!!.apply { add(tab) }
    }

    fun selectTab(position: Int) {
        selectedPosition = position
    }

    fun removeTab(position: Int) = remove(tabs, position)

    fun removePrivateTab(position: Int) = remove(privateTabs, position)

    private fun remove(list: MutableLiveData<MutableList<FragmentPagerData>>, position: Int) {
        // Throws for a position outside the list.
        list.value = list.value!!.apply { removeAt(position) }
    }
}
