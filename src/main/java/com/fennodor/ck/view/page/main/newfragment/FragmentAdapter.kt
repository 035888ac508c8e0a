package com.fennodor.ck.view.page.main.newfragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.kwad.sdk.R
import com.fennodor.ck.model.entity.bean.FragmentPagerData
import com.fennodor.ck.R as AppR

class FragmentAdapter : RecyclerView.Adapter<FragmentAdapter.ViewHolder>() {
    /**
     * Assigning a new list does not notify RecyclerView; the caller must notify it.
     */
    var items: List<FragmentPagerData> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.FACTORY.create(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.getIconView().setImageBitmap(item.icon)
        holder.getTitleView().text = item.title
        // Only the action (delete) view takes clicks; the handler gets that view, not the row or
        // its position.
        holder.getActionView().setOnClickListener { onItemClick(it) }
    }

    override fun getItemCount() = items.size

    fun onItemClick(view: View) {
    }

    /**
     * The private constructor makes FACTORY the only way to build a holder, always from item_tab.
     */
    class ViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view) {
        private val containerLayout: ConstraintLayout = view.findViewById(AppR.id.container_layout) // 整个view
        /**
         * The icon and title ids resolve through the SDK's R class, while the container and delete
         * ids use the app's, so item_tab must contain all of them.
         */
        private val iconView: ImageView = view.findViewById(R.id.icon)
        private val titleView: TextView = view.findViewById(R.id.title)
        private val actionView: ImageView = view.findViewById(AppR.id.delete)

        fun getIconView() = iconView

        fun getTitleView() = titleView

        fun getActionView() = actionView

        companion object {
            val FACTORY = ViewHolderFactory()
        }

        class ViewHolderFactory {
            fun create(parent: ViewGroup): ViewHolder {
                val view =
                    LayoutInflater.from(parent.context).inflate(AppR.layout.item_tab, parent, false)
                return ViewHolder(view)
            }
        }
    }
}
