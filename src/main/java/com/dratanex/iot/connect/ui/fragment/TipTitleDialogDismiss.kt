/*
 * Suspends in the host activity's withMutex and then dismisses the dialog. The cast throws unless
 * a BaseActivity is attached.
 */
package com.dratanex.iot.connect.ui.fragment

import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.ui.dialog.BottomCommonDialog

 suspend  fun BaseBindingFragment<*>.tipTitleDialogDismiss(tipDialog: BottomCommonDialog) {
   (activity as BaseActivity).withMutex()
    tipDialog.dismiss()
}
