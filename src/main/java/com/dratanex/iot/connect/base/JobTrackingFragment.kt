package com.dratanex.iot.connect.base

import androidx.fragment.app.Fragment
import kotlinx.coroutines.Job

abstract class JobTrackingFragment : Fragment() {
    val jobs = LinkedHashMap<Any, Job>()

    final override fun onDestroyView() {
        super.onDestroyView()
        // Each stored job is cancelled, and the map is emptied, so no entry outlives the view.
        jobs.forEach { (_, job) -> job.cancel(null) }
        jobs.clear()
    }
}
