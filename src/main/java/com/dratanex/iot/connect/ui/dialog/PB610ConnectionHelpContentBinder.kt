/*
 * File-private function object that maps a root View to its
 * DialogPb610ConnectionHelpContentBinding by calling the generated bind method.
 */
package com.dratanex.iot.connect.ui.dialog

import android.view.View
import com.dratanex.iot.connect.databinding.DialogPb610ConnectionHelpContentBinding

private object PB610ConnectionHelpContentBinder : (View) -> DialogPb610ConnectionHelpContentBinding {
    override fun invoke(rootView: View): DialogPb610ConnectionHelpContentBinding {
        return DialogPb610ConnectionHelpContentBinding.bind(rootView)
    }
}
