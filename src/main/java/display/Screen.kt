package display

import android.app.Activity
import android.view.View
import android.view.ViewGroup

object Screen {
    fun width(activity: Activity) = activity.resources.displayMetrics.widthPixels

    fun height(activity: Activity) = activity.resources.displayMetrics.heightPixels

    /** Makes an ad view span its container's width before it is added. */
    fun fit(view: View) {
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
