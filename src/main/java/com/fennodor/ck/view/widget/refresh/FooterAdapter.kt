/*
 * Shows one footer row under a RecyclerView list, chosen from a single state value: a spinner with
 * loading text, a finished-loading message, or nothing. The holder inflates the footer layout and
 * caches its two views for binding.
 */
package com.fennodor.ck.view.widget.refresh

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.openadsdk.R
import com.fennodor.ck.CKApplication

class FooterAdapter : RecyclerView.Adapter<FooterAdapter.ViewHolder>(){
    // Single footer state: 1 = loading, 2 = load complete, anything else = hidden
    var states: MutableList<Int> = mutableListOf(0)
    
    /**
     * Reads only states[0], so a changed state shows only after the row is rebound. Each visible
     * branch sets itemView back to VISIBLE because an earlier bind may have left it GONE.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (states[0]) {
            1 -> {
                holder.tipView.text = CKApplication.application.getString(R.string.loading)
                holder.progressBar.visibility = View.VISIBLE
                holder.itemView.visibility = View.VISIBLE
            }
            
            2 -> {
                // INVISIBLE rather than GONE keeps the spinner's space in the layout.
                holder.progressBar.visibility = View.INVISIBLE
                holder.tipView.text = CKApplication.application.getString(R.string.ProgressTabProgressDoneLoading)
                holder.itemView.visibility = View.VISIBLE
            }
            
            else -> {
                holder.itemView.visibility = View.GONE
            }
        }
        
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.createViewHolder(parent)
    }
    
    /**
     * Returns 1 with the default list, so the row still exists while hidden and is only made GONE.
     */
    override fun getItemCount(): Int {
        return states.size
    }
    
    class ViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view){
         /**
          * Both lookups run at construction, so layout_footer must contain progress_bar and
          * tip_text.
          */
         val progressBar: ProgressBar = view.findViewById(R.id.progress_bar)
         val tipView: TextView = view.findViewById(R.id.tip_text)
        companion object {
            // This is the only way to build a holder, since the constructor is private.
            // attachToRoot is false because RecyclerView attaches the view itself.
            fun createViewHolder(parent: ViewGroup) : ViewHolder {
                val inflate: View = LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_footer, parent, false)
                return ViewHolder(inflate)
            }
        }
    }
}
