/*
 * Base RecyclerView adapter over one list. Subclasses supply a layout id, a holder factory and
 * per-item binding. This class owns the list, inflates the rows and, when itemClickListener is
 * set, installs a click listener on each bound row. lastClickedView and lastClickTime form one
 * debounce state shared by every row.
 */
package com.dratanex.iot.connect.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<E, VH : RecyclerView.ViewHolder>(protected val context: Context) : RecyclerView.Adapter<VH>() {

    abstract fun getLayoutId(): Int

    abstract fun createViewHolder(view: View): VH

    abstract fun onBindItem(holder: VH, item: E, position: Int)

    interface OnItemClickListener<E> {
        fun onItemClick(position: Int, item: E)
    }

    @JvmField
    var itemClickListener: OnItemClickListener<E>? = null

    @JvmField
    val items = ArrayList<E>()

    var lastClickedView: View? = null
    var lastClickTime:Long = 0
    fun setItems(newItems: List<E>?) {
        items.clear();
        // A null or empty list leaves items empty, so getItemCount returns 0.
        if (!newItems.isNullOrEmpty()) {
            items.addAll(newItems)
        }
        notifyDataSetChanged()
    }

    final override fun getItemCount(): Int {
        return items.size
    }

    final override fun onBindViewHolder(holder: VH, position: Int) {
        if (items.size > 0) {
            val item = items[position]
            if (itemClickListener != null) {
                // position and item are captured at bind time, so a click reports the values from
                // this holder's latest bind.
                holder.itemView.setOnClickListener { view ->
                    // Repeated clicks on the same item view within 500 ms are ignored
                    if (this.lastClickedView != null && lastClickedView == holder.itemView) {
                        val currentTime = System.currentTimeMillis()
                        if (currentTime - lastClickTime > 500) {
                            itemClickListener!!.onItemClick(
                                position,
                                item
                            )
                            this.lastClickedView = holder.itemView
                            this.lastClickTime = currentTime
                        }
                    } else {
                        this.lastClickTime = System.currentTimeMillis()
                        this.lastClickedView = holder.itemView
                        itemClickListener!!.onItemClick(position, item)
                    }
                }
            }
            onBindItem(holder, item, position)
        }
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false)
        return createViewHolder(view)
    }
}
