/*
 * Keeps app settings as key-value rows in one Room database and exposes each setting as a typed
 * property. Each property goes through a PreferenceDelegates delegate to the shared
 * RoomPreferenceDataStore. The delegate uses the given string key and a default supplied by a
 * trailing lambda.
 */
package com.lorlario.lamaiads.database

import androidx.room.Room
import provider.AppContextProvider
import com.lorlario.lamaiads.database.preference.KeyValueDatabase
import com.lorlario.lamaiads.database.preference.RoomPreferenceDataStore
import delegate.PreferenceDelegates
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object FennodorSettings {
    private val instance: KeyValueDatabase by lazy {
        // Creates the databases folder first. The mkdirs result and a null parent are both
        // ignored.
        AppContextProvider.getContext().getDatabasePath("fennodor_settings_path.db").parentFile?.mkdirs()
        
        // Main-thread queries let property reads run synchronously, and a schema version change
        // wipes all stored settings. Other processes get invalidations, and each background query
        // task runs in a new GlobalScope coroutine.
        Room.databaseBuilder(AppContextProvider.getContext(), KeyValueDatabase::class.java, "fennodor_settings_path.db")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .enableMultiInstanceInvalidation()
                .setQueryExecutor { GlobalScope.launch { it.run() } }
                .build()
    }
    /**
     * Initialised when FennodorSettings is first touched, which forces the lazy database build.
     */
    val dataStore: RoomPreferenceDataStore = RoomPreferenceDataStore(instance.keyValuePairDao())
    var isPrivateBrowsing: Boolean by PreferenceDelegates.booleanPref(dataStore, "isPrivateBrowsing") { false }
    /**
     * 设置无图模式
     */
    var isNoPicture: Boolean by PreferenceDelegates.booleanPref(dataStore,"isNoPicture"){ false }
    /**
     * Stored under the key isProtected, not the property name. Changing the key would leave saved
     * values unread and reset this to 0.
     */
    var protectedDay: Long by PreferenceDelegates.longPref(dataStore,"isProtected"){0}
    var hasShowReward: Long by PreferenceDelegates.longPref(dataStore,"hasShowReward"){0}
    var wifiBaoBiaoEnable: Boolean by PreferenceDelegates.booleanPref(dataStore,"wifiBaoBiaoEnable"){false}
    /**
     *  oaid
     */
    var oaid: String by PreferenceDelegates.stringPref(dataStore,"oaid"){""}
    /**
     * imei
     */
    var imei: String by PreferenceDelegates.stringPref(dataStore,"IMEI"){""}
    /**
     * android id
     */
    var androidId: String by PreferenceDelegates.stringPref(dataStore,"ANDROID_ID"){""}
    /**
     * 统计分析
     */
    var isAnalysis: Boolean by PreferenceDelegates.booleanPref(dataStore,"isAnalysis"){false}
    /**
     * ua设置
     */
    var userAgent: String by PreferenceDelegates.stringPref(dataStore,"userAgent"){""}
    /**
     * 默认搜索引擎
     */
    var searchEngine: Int by PreferenceDelegates.intPref(dataStore,"searchEngine"){0}
    /**
     * 默认字体大小
     */
    var fontSize: Int by PreferenceDelegates.intPref(dataStore,"fontSize"){4}
    var fragmentStyle: Int by PreferenceDelegates.intPref(dataStore,"fragmentStyle"){0}
    /**
     * The stored key is spelled isDrak. It must stay that way to read values already saved.
     */
    var isDark: Boolean by PreferenceDelegates.booleanPref(dataStore,"isDrak"){false}
}
