package com.dratanex.iot.connect.base

import androidx.fragment.app.Fragment
import kotlinx.coroutines.e1_2

abstract class JobTrackingFragment : Fragment() {
    val jobs = LinkedHashMap<Any, e1_2>()

    final override fun onDestroyView() {
        super.onDestroyView()
        // Each stored job gets a(null), and the map is emptied, so no entry outlives the view.
        jobs.forEach { (_, job) -> job.a(null) }
        jobs.clear()
    }
}
