/*
 * Refreshes the device list on the IO dispatcher and catches any failure into a Result. Failures
 * are logged and shown as a toast, and a pull-down refresh is ended with the success flag.
 */
package com.dratanex.iot.connect.ui.fragment.home

import logging.AppLogger
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import viewbinding.FragmentHomeDevicesBinding as FragmentDevicesBinding

internal suspend fun DevicesFragment.triggerRefresh(fromPullDown : Boolean){
    withContext(Dispatchers.IO) {
        runCatching { viewModel.refreshDevices().getOrThrow() }
    }
        .onFailure { e ->
            AppLogger.i(logTag, "triggerRefresh failed: ${e.javaClass.simpleName} ${e.message}")
            // An IOException gets its own message, and every other exception shares the second
            // one.
            showToastShort(
                if (e is IOException) getString(com.dratanex.iot.connect.R.string.str100000000000051)
                else getString(com.dratanex.iot.connect.R.string.str120000000000025)
            )
        }
        .also{
            if(fromPullDown){
                FragmentDevicesBinding.bind(requireView()).refreshLayout.finishRefresh(it.isSuccess)
            }
        }
}
