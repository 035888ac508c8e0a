/*
 * RecyclerView adapter for the home grid: one cell per site from setData, plus a trailing add
 * cell. The click listener gets the site and false, or null and true for the add cell.
 */
package com.fennodor.ck.view.page.main

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennodor.ck.R
import com.fennodor.ck.model.entity.bean.AddWebData

/** The home grid: each site's icon and name, then a last "+" cell that adds a site. */
class HomeWebAdapter : RecyclerView.Adapter<HomeWebAdapter.ViewHolder>() {
    private var items: List<AddWebData> = listOf()
    private var onItemClickListener: ((AddWebData?, Boolean?) -> Unit)? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<AddWebData>) {
        items = list
        // Every cell is redrawn, since the whole list is replaced.
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (data: AddWebData?, isAdd: Boolean?) -> Unit) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_home_web, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Past the last site, getOrNull gives null, which marks the add cell; with 3 sites, for
        // example, position 3 is the add cell.
        val data = items.getOrNull(position)
        holder.icon.setImageResource(data?.iconUrl ?: android.R.drawable.ic_input_add)
        holder.name.text = data?.name ?: "+"
        holder.itemView.setOnClickListener { onItemClickListener?.invoke(data, data == null) }
    }

    /**
     * One more than the number of sites, for the add cell, so an empty list still shows it.
     */
    override fun getItemCount() = items.size + 1

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_icon)
        val name: TextView = view.findViewById(R.id.tv_name)
    }
}
