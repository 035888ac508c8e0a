/*
 * Small app state kept in the key/value store: consent, the ad-free day, search history and
 * collected pages. Lists are stored as JSON text, so each get is a store read plus a Gson parse,
 * and each change rewrites the whole list.
 */
package com.fennodor.ck.model.entity.local

import com.fennodor.ck.model.entity.response.HotData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorlario.lamaiads.database.FennodorSettings
import delegate.PreferenceDelegates
import java.time.LocalDate

/** App data kept the way FennodorSettings keeps settings. */
object GlobalData {
    private val gson = Gson()
    private var isAuthorization by PreferenceDelegates.booleanPref(FennodorSettings.dataStore, "isAuthorization") { false }
    private var searchHistory by PreferenceDelegates.stringPref(FennodorSettings.dataStore, "searchHistory") { "[]" }
    private var collections by PreferenceDelegates.stringPref(FennodorSettings.dataStore, "collections") { "[]" }

    /**
     * Counts days since the epoch in the device's time zone.
     */
    fun today() = LocalDate.now().toEpochDay()

    /** Ads stay off for the rest of today. */
    fun saveNoAdReward() {
        FennodorSettings.protectedDay = today()
    }

    fun getIsAuthorization() = isAuthorization

    fun putIsAuthorization() {
        isAuthorization = true
    }

    /** Newest first, each search once. */
    fun saveSearchHistory(msg: String) {
        // Drops the old copy of msg and puts it in front; for example, [b, a, c] saved with a
        // gives [a, b, c].
        searchHistory = gson.toJson(listOf(msg) + (getSearchHistory() - msg))
    }

    fun getSearchHistory(): List<String> = gson.fromJson(searchHistory, object : TypeToken<List<String>>() {}.type)

    fun clearSearchHistory() {
        searchHistory = "[]"
    }

    fun getCollections(): List<HotData> = gson.fromJson(collections, object : TypeToken<List<HotData>>() {}.type)

    fun collect(title: String, url: String) {
        // A url that is already stored is not added again; new pages go at the end.
        if (!isCollected(url)) collections = gson.toJson(getCollections() + HotData(title, url))
    }

    fun isCollected(url: String?) = getCollections().any { it.url == url }
}
