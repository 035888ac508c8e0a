/*
 * Shows tabs as rows of icon and title and reports two kinds of taps. A tap on the row passes its
 * position and item to the click listener. A tap on the delete icon passes the row position, read
 * from the icon's tag, to the remove listener and then redraws the whole list. setData swaps in a
 * new list and redraws, and the adapter keeps the list it is given rather than a copy.
 */
package com.fennodor.ck.view.page.main.newfragment

import android.annotation.SuppressLint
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

open class FragmentAdapter : RecyclerView.Adapter<FragmentAdapter.ViewHolder>() {
    var items: List<FragmentPagerData> = mutableListOf()
    private var onItemClickListener: ((Int, FragmentPagerData) -> Unit)? = null
    private var onItemRemoveListener: ((Int) -> Unit)? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<FragmentPagerData>) {
        items = data
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (position: Int, data: FragmentPagerData) -> Unit) {
        onItemClickListener = listener
    }

    fun setOnItemRemoveListener(listener: (position: Int) -> Unit) {
        onItemRemoveListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.FACTORY.create(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.getIconView().setImageBitmap(item.icon)
        holder.getTitleView().text = item.title
        // The action (delete) handler gets that view, whose tag holds the row's position; a tap on
        // the row itself selects the tab.
        holder.getActionView().setOnClickListener { onItemClick(it) }
        // The tag is set on every bind, so a recycled view carries its new row's position: a view
        // reused for row 3 answers 3.
        holder.getActionView().tag = position
        // The position and item are fixed at bind time. They stay right only while every list
        // change is followed by a rebind, such as the one setData triggers.
        holder.itemView.setOnClickListener { onItemClickListener?.invoke(position, item) }
    }

    override fun getItemCount() = items.size

    /** The delete click: the tab at the view's position is removed, and the list shown again. */
    @SuppressLint("NotifyDataSetChanged")
    fun onItemClick(view: View) {
        // The cast holds because onBindViewHolder always sets the tag before the icon can be
        // tapped.
        onItemRemoveListener?.invoke(view.tag as Int)
        notifyDataSetChanged()
    }

    class ViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The icon and title ids come from the unaliased R import, while the container and delete
         * ids come from the app's own R.
         */
        private val containerLayout: ConstraintLayout = view.findViewById(AppR.id.container_layout) // 整个view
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
