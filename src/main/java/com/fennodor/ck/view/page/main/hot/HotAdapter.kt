/*
 * Shows a list of HotData entries as numbered titles and reports which entry was tapped. Each row
 * view is inflated from item_hot by the nested factory. onBindViewHolder writes the text and hooks
 * the row's click to whatever listener setOnItemClickListener stored, so the listener can be set
 * before or after binding.
 */
package com.fennodor.ck.view.page.main.hot

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennodor.ck.R
import com.fennodor.ck.model.entity.response.HotData

class HotAdapter(
    private val items: List<HotData>
) : RecyclerView.Adapter<HotAdapter.ViewHolder>() {
    private var onItemClickListener: ((HotData) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.FACTORY.create(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Numbers are one-based: position 0 with the title "News" shows "1.News".
        holder.getTitleView().text = "${position + 1}.${items[position].title}"
        holder.itemView.setOnClickListener {
            // The listener is read when the tap happens; if none was set, taps do nothing.
            onItemClickListener?.invoke(items[position])
        }
    }

    override fun getItemCount() = items.size

    fun setOnItemClickListener(clickListener: (HotData) -> Unit) {
        onItemClickListener = clickListener
    }


    class ViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView: TextView = view.findViewById(R.id.container_layout)

        fun getTitleView() = titleView

        companion object {
            val FACTORY = ViewHolderFactory()
        }

        class ViewHolderFactory {
            fun create(parent: ViewGroup): ViewHolder {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_hot, parent, false)
                return ViewHolder(view)
            }
        }
    }
}
