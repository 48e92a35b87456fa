/*
 * Wraps one deferred action as a Runnable so it can be posted to a Handler, a view or an executor
 * and run later. The constructor fixes both the target and the integer kind. run() branches on
 * kind, casts target to the type that branch needs, and calls into it. A target that does not
 * match its kind's type throws ClassCastException when the runnable runs. Any kind outside 0 to 19
 * falls through to the frame-scheduling branch.
 */
package app.dispatch

import android.os.Handler
import android.view.inputmethod.InputMethodManager

import androidx.activity.k_2

import com.facebook.react.ReactDelegate
import com.facebook.react.bridge.CatalystInstanceImpl
import com.facebook.react.devsupport.DevSupportManagerBase
import com.facebook.react.devsupport.PausedInDebuggerOverlayDialogManager
import com.facebook.react.devsupport.PerfMonitorOverlayViewManager
import com.facebook.react.fabric.mounting.SurfaceMountingManager
import com.facebook.react.modules.appearance.AppearanceModule
import com.facebook.react.modules.core.ReactChoreographer
import com.google.android.material.sidesheet.SideSheetBehavior
import com.swmansion.gesturehandler.core.a_2
import com.swmansion.gesturehandler.core.f_2
import com.swmansion.rnscreens.u_2
import com.dratanex.iot.connect.ui.dev.PB610SettingsActivity
import com.dratanex.iot.connect.ui.dialog.CommonEditNewDialog
import com.dratanex.uikit.widget.UPageTitleLayout

import animation.FrameCallbackScheduler
import app.midi.UsbMidiDeviceManager
import kotlin.Function0

import org.conscrypt.metrics.StatsLogImpl

/**
 * Runnable that performs one deferred action on [target]; [kind] selects which one.
 */
class DispatchRunnable(val target: Any?, val kind: Int) : Runnable {
    /**
     * Each branch is independent and returns nothing, so running the same instance twice repeats
     * its action, apart from the last branch, which is guarded by a flag.
     */
    override fun run() {
        when (kind) {
            // Here target must be a String, not an object, and it is passed straight to
            // AppearanceModule.a.
            0 -> { AppearanceModule.a(target as String) }
            1 -> k_2.o(target as k_2)
            // Runs a stored Kotlin lambda, so any callback can be deferred by wrapping it with
            // kind 2.
            2 -> (target as Function0).invoke()
            3 -> ReactDelegate.a(target as ReactDelegate)
            4 -> CatalystInstanceImpl.c(target as CatalystInstanceImpl)
            5 -> DevSupportManagerBase.x(target as DevSupportManagerBase)
            6 -> PausedInDebuggerOverlayDialogManager.a(target as PausedInDebuggerOverlayDialogManager)
            7 -> PerfMonitorOverlayViewManager.e(target as PerfMonitorOverlayViewManager)
            8 -> SurfaceMountingManager.a(target as SurfaceMountingManager)
            9 -> {
                target as Handler
                // A null token makes Handler drop every pending callback and message it holds, not
                // just those from one source.
                target.removeCallbacksAndMessages(null)
            }
            10 -> {
                target as SideSheetBehavior.d_2
                // The flag b is cleared before the work below, so this state can be posted again
                // even if the calls below post further work.
                target.b = false
                val view = target.`this$0`
                val viewDragHelper = view.i
                // If the drag helper i exists and its g() returns true, target.a is called with
                // the state's own a. Otherwise view.x(target.a) runs only when view.h is exactly
                // 2, and any other value does nothing.
                if (viewDragHelper != null && viewDragHelper.g()) {
                    target.a(target.a)
                } else if (view.h == 2) {
                    view.x(target.a)
                }
            }
            11 -> {
                // The cast is nullable, so a null target is skipped instead of throwing.
                target as u_2?
                if (target != null) {
                    target.g().bringToFront()
                }
            }
            12 -> {
                with(target as com.dratanex.iot.connect.ui.dev.PB610SettingsActivity) {
                    // The section is shown only once the scroll view has moved down from the top.
                    // A scrollY of 0 hides it.
                    setSectionVisible(binding.scrollView.scrollY > 0)
                }
            }
            13 -> {
                target as com.dratanex.iot.connect.ui.dialog.CommonEditNewDialog
                // This branch assumes the binding is still set, so it throws if it runs after the
                // view binding was cleared.
                target.binding!!.editText.requestFocus()
                val text = target.binding!!.editText.text
                // Places the cursor after the last character. A null text puts it at 0.
                target.binding!!.editText.setSelection(if (null != text) text.length else 0)
                val imm = target.requireContext().getSystemService(InputMethodManager::class.java)
                // If the input-method service cannot be obtained, the field still gets focus but
                // no keyboard is requested.
                if (null != imm) {
                    imm.showSoftInput(target.binding!!.editText, 0)
                }
            }
            14 -> {
                target as UsbMidiDeviceManager
                // A null pendingState makes this a no-op.
                target.pendingState?.invoke()
            }
            15 -> StatsLogImpl.b(target as StatsLogImpl)
            16 -> (target as a_2).l()
            17 -> (target as f_2).a(false)
            18 -> {
                target as com.github.dorribex.reactNativePdfRenderer.modules.c_2
                // Re-runs layout with the view's current bounds and changed set to false, so its
                // position is not altered.
                target.onLayout(false, target.left, target.top, target.right, target.bottom)
            }
            19 -> (target as UPageTitleLayout).relayoutTitle()
            else -> {
                target as FrameCallbackScheduler
                val frameCallback = target.frameCallback
                // Post the frame callback only once until it has run.
                if (!target.callbackPosted && frameCallback != null) {
                    // The flag is set before posting, so further runs before the frame arrives see
                    // it and do not queue a duplicate.
                    target.callbackPosted = true
                    // The callback goes on the NATIVE_ANIMATED_MODULE queue of the shared
                    // choreographer instance.
                    ReactChoreographer.getInstance()
                        .postFrameCallback(ReactChoreographer.CallbackType.NATIVE_ANIMATED_MODULE, frameCallback)
                }
            }
        }
    }
}
