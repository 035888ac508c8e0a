package com.fennodor.ck.model.entity.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A site of the home grid's catalogue; iconUrl is a resource id, b_hot puts it on the grid. */
@Entity
data class AddWebData(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val url: String,
    val iconUrl: Int,
    val b_hot: Boolean = false,
    val tags: String,
)
