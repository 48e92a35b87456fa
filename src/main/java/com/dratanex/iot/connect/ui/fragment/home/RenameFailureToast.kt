/*
 * Runnable that shows the short rename-failure toast through the fragment when run.
 */
package com.dratanex.iot.connect.ui.fragment.home

import com.dratanex.iot.connect.R

class RenameFailureToast(
    val fragment: DevicesFragment
) : Runnable {
    override fun run() {
        fragment.showToastShort(fragment.getString(R.string.str100000000000051))
    }
}
