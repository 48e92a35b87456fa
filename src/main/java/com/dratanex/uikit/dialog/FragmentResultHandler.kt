/*
 * Converts the fragment-result bundle into a DialogResult, using Dismiss when the lookup under
 * KEY_ACTION yields null, and hands it to the callback. On Dismiss the ghost fragment removes
 * itself from its parent manager, but only while it is still added. The commit is allowed to lose
 * state, so it can run after state is saved.
 */
package com.dratanex.uikit.dialog

import android.os.Bundle
import androidx.compose.foundation.e0_2
import androidx.core.os.a_2

class FragmentResultHandler(
    private val callback: e0_2,
    private val fragment: BaseDialogFragment.GhostFragment,
) {
    fun onFragmentResult(key: String, bundle: Bundle) {
        val result = a_2.a(bundle, "KEY_ACTION", DialogResult::class.java)
            ?: DialogResult.Dismiss()

        callback.invoke(result)

        if (result is DialogResult.Dismiss && fragment.isAdded) {
            fragment.parentFragmentManager.beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss()
        }
    }
}
