/*
 * Plain RecyclerView adapter with two row kinds: view type 0 inflates item_manually_dev into a
 * DeviceViewHolder whose views are looked up once when it is created, and any other type inflates
 * item_text_tip into a TextTipViewHolder. Binding acts only on device rows.
 */
package com.dratanex.iot.connect.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dratanex.iot.connect.R

class ManuallyDevAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        throw NullPointerException()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // Type 0 picks the device row; every other value, not only 1, falls through to the text
        // tip row.
        return if (viewType == 0) {
            val dev = LayoutInflater.from(parent.context).inflate(
                R.layout.item_manually_dev, parent, false
            )
            // The holder's lateinit views are filled right after construction, so binding never
            // searches the view tree; the !! makes a layout that lacks one of these ids fail here.
            DeviceViewHolder(dev).apply {
                deviceName = itemView.findViewById(R.id.tv_dev_name)!!
                deviceImage = itemView.findViewById(R.id.iv_device)!!
                deviceItem = itemView.findViewById(R.id.ll_item_device)!!
            }

        } else {
            val noData = LayoutInflater.from(parent.context).inflate(
                R.layout.item_text_tip, parent, false
            )

            TextTipViewHolder(noData)
        }
    }

    override fun getItemCount(): Int {
        throw NullPointerException()
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        if (holder is DeviceViewHolder) {
            throw NullPointerException()
        }
    }

    inner class TextTipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class DeviceViewHolder : RecyclerView.ViewHolder {
        lateinit var deviceName: TextView
        lateinit var deviceImage: ImageView
        lateinit var deviceItem: LinearLayout

        constructor(itemView: View) : super(itemView)
    }

}
