package com.fennodor.ck.model.entity.bean

import android.graphics.Bitmap

/** An open tab: its id, title and icon. */
data class FragmentPagerData(val id: Int, val title: String, val icon: Bitmap? = null)
