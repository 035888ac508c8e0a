/*
 * Room storage for the site catalogue: a single AddWebData table that can be read whole or by
 * b_hot, filled in bulk and updated one row at a time. AddWebDataManager builds the database on
 * its first call and passes each call straight to the DAO.
 */
package com.fennodor.ck.database

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.Update
import com.fennodor.ck.model.entity.bean.AddWebData
import provider.AppContextProvider

@Dao
interface AddWebDataDao {
    @Query("SELECT * FROM AddWebData")
    fun getAll(): List<AddWebData>

    @Query("SELECT * FROM AddWebData WHERE b_hot = :hot")
    fun getByHot(hot: Boolean): List<AddWebData>

    @Insert
    fun create(list: List<AddWebData>)

    @Update
    fun update(data: AddWebData)
}

@Database(entities = [AddWebData::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun addWebDataDao(): AddWebDataDao
}

/** The app's database; called on the main thread, as the app's start-up does. */
object AddWebDataManager {
    /**
     * Main-thread queries are allowed, so every call here blocks its caller until the query ends.
     */
    private val dao by lazy {
        Room.databaseBuilder(AppContextProvider.getContext(), AppDatabase::class.java, "ck_browser.db")
            .allowMainThreadQueries()
            .build()
            .addWebDataDao()
    }

    fun getAll() = dao.getAll()

    fun create(list: List<AddWebData>) = dao.create(list)

    /** The sites on the home grid. */
    fun getAllAddData() = dao.getByHot(true)

    /**
     * Room's update matches rows by primary key, so data must carry the id it was loaded with.
     */
    fun putOnHome(data: AddWebData) = dao.update(data.copy(b_hot = true))
}
