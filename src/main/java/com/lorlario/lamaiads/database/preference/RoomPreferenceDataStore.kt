/*
 * Each typed getter or setter is a single query or write through the DAO, with no caching.
 */
package com.lorlario.lamaiads.database.preference

/** Typed settings over the key/value table; every value is stored as its text. */
class RoomPreferenceDataStore(private val dao: KeyValuePairDao) {
    fun getString(key: String, defValue: String): String = dao.get(key) ?: defValue

    fun putString(key: String, value: String) = dao.put(KeyValuePair(key, value))

    /**
     * Only the text true, in any letter case, reads as true; any other stored text reads as false
     * rather than defValue.
     */
    fun getBoolean(key: String, defValue: Boolean) = dao.get(key)?.toBoolean() ?: defValue

    fun putBoolean(key: String, value: Boolean) = putString(key, value.toString())

    /**
     * Text that is not a number falls back to defValue.
     */
    fun getInt(key: String, defValue: Int) = dao.get(key)?.toIntOrNull() ?: defValue

    fun putInt(key: String, value: Int) = putString(key, value.toString())

    fun getLong(key: String, defValue: Long) = dao.get(key)?.toLongOrNull() ?: defValue

    fun putLong(key: String, value: Long) = putString(key, value.toString())
}
