/*
 * Each factory pairs the store's typed getter and setter under one key and wraps them through pref
 * in a ReadWriteProperty.
 */
package delegate

import com.lorlario.lamaiads.database.preference.RoomPreferenceDataStore
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** Property delegates that read and write the data store on each access. */
object PreferenceDelegates {
    /**
     * default runs on every read and is used when the key has no usable value; for example, an
     * intPref with default 3 reads 3 until it is first set.
     */
    fun booleanPref(dataStore: RoomPreferenceDataStore, key: String, default: () -> Boolean) =
        pref({ dataStore.getBoolean(key, default()) }, { dataStore.putBoolean(key, it) })

    fun intPref(dataStore: RoomPreferenceDataStore, key: String, default: () -> Int) =
        pref({ dataStore.getInt(key, default()) }, { dataStore.putInt(key, it) })

    fun longPref(dataStore: RoomPreferenceDataStore, key: String, default: () -> Long) =
        pref({ dataStore.getLong(key, default()) }, { dataStore.putLong(key, it) })

    fun stringPref(dataStore: RoomPreferenceDataStore, key: String, default: () -> String) =
        pref({ dataStore.getString(key, default()) }, { dataStore.putString(key, it) })

    /**
     * thisRef is ignored, so the key alone decides the value, and two properties on the same key
     * share it.
     */
    private fun <T> pref(read: () -> T, write: (T) -> Unit) = object : ReadWriteProperty<Any?, T> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) = read()

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = write(value)
    }
}
