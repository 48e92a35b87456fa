/*
 * Supplies the binding for a home events screen by inflating fragment_home_events with the
 * parent's layout params but without attaching it, then binding that view.
 */
package com.dratanex.iot.connect.ui.fragment.home

import android.view.LayoutInflater
import android.view.ViewGroup
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.fragment.BaseBindingFragment
import app.ui.binding.FragmentHomeEventsBinding

class HomeEventsFragment : BaseBindingFragment<FragmentHomeEventsBinding>() {
    override fun inflateBinding(inflater: LayoutInflater, group: ViewGroup?): FragmentHomeEventsBinding {
        val view = inflater.inflate(
            R.layout.fragment_home_events,group,false
        )
        return FragmentHomeEventsBinding.bind(view)
    }
}
