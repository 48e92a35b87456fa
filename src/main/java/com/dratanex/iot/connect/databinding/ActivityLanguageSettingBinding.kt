/*
 * Inflates activity_language_setting, whose root is itself the RecyclerView, and wraps it.
 */
package com.dratanex.iot.connect.databinding

import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout activity_language_setting: the language list. */
class ActivityLanguageSettingBinding private constructor(
    private val rootView: RecyclerView,
    val rvLanguage: RecyclerView,
) : ViewBinding {
    override fun getRoot(): RecyclerView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityLanguageSettingBinding {
            val root = inflater.inflate(R.layout.activity_language_setting, null, false) as RecyclerView
            // The same RecyclerView fills both rootView and rvLanguage, so getRoot() and
            // rvLanguage return one object.
            return ActivityLanguageSettingBinding(root, root)
        }
    }
}
