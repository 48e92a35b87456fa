/*
 * Lists countries for picking, with each item cast to CountryInfo2. onBindItem labels a row by
 * language, checks it when its country equals selectedCountry, and records that row's index in
 * selectedPosition as a side effect of binding.
 */
package com.dratanex.iot.connect.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import env.CountryInfo2
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseAdapter

class CountrySelectAdapter(
    context: Context,
    var selectedCountry: String?,
    val language: String
) : BaseAdapter<Any, RecyclerView.ViewHolder>(context) {

    /**
     * Stays -1 until a matching row is bound, and it is written only in onBindItem.
     */
    var selectedPosition = -1

    override fun getLayoutId() = R.layout.item_env

    inner class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var nameView: TextView
        lateinit var checkIcon: View
    }

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return CountryViewHolder(view).apply {
            nameView = view.findViewById(R.id.tv_env_name)!!
            checkIcon = view.findViewById(R.id.iv_select)!!
        }
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder, item: Any, position: Int) {
        val viewHolder = holder as CountryViewHolder

        val data = item as CountryInfo2
        // Only "zh" and "zh-Hans" use country; for example "en" gives countryEn, two spaces, then
        // the id in parentheses. Matching always compares country, whatever the language.
        viewHolder.nameView.text =
            if (language == "zh" || language == "zh-Hans") "${data.country}  (${data.countryId})" else "${data.countryEn}  (${data.countryId})"
        viewHolder.checkIcon.isSelected = data.country == selectedCountry

        if (data.country == selectedCountry) {
            selectedPosition = position
        }
    }
}
