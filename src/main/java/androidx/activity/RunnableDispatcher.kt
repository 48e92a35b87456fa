/*
 * A single Runnable type that carries one of many posted tasks, chosen by kind, and casts target
 * to the type that task needs. Most kinds forward to one helper on a React Native, Lottie,
 * gesture, router or dialog object. The rest hold inline logic: clearing a one-shot action,
 * finishing a locked batch, lifecycle-guarded actions, dialog sizing and focus, router startup and
 * coalesced updates. A target that does not match its kind's cast throws ClassCastException when
 * run.
 */
package androidx.activity

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.airbnb.android.react.lottie.LottieAnimationViewManagerImpl
import com.airbnb.lottie.LottieAnimationView
import com.facebook.react.bridge.CatalystInstanceImpl
import com.facebook.react.devsupport.DevSupportManagerBase
import com.facebook.react.modules.debug.DevSettingsModule
import com.facebook.react.uimanager.ViewManagerRegistry
import com.facebook.react.uimanager.events.FabricEventDispatcher
import com.swmansion.gesturehandler.core.GestureHandler
import com.swmansion.gesturehandler.react.RNGestureHandlerModule
import com.therouter.TheRouter
import com.therouter.history.HistoryRecorder
import com.dratanex.rnmodule.bridge.ImagePickerUiCapability
import com.dratanex.rnmodule.communication.DratanexNativeView
import com.dratanex.uikit.dialog.UActionSheet
import com.dratanex.uikit.dialog.UInputDialog
import com.dratanex.uikit.widget.UStateInputView
import lifecycleaction.LifecycleBoundAction
import statecallback.StateHolder
import uikitbinding.UActionSheetBinding
import uikitbinding.UInputDialogState
import updates.UpdateScheduler
import java.util.concurrent.ScheduledExecutorService

// kind selects which posted action this runnable performs on target.
public class RunnableDispatcher(
  val target: Any,
  val kind: Int,
) : Runnable {
  override fun run() {
    when (kind) {
      0 -> {
        val holder = target as k_2.e_2
        val action = holder.b
        // The action is cleared after it runs, so running the same holder again does nothing.
        if (action != null) {
          action.run()
          holder.b = null
        }
      }
      1 -> {
        val batch = target as z_2
        // All batch fields are read and written under the lock on batch.c. e is cleared first, and
        // b and a() run only while d is zero and f is false.
        synchronized(batch.c) {
          batch.e = false
          if (batch.d == 0 && !batch.f) {
            batch.b.invoke()
            batch.a()
          }
        }
      }
      2 -> LottieAnimationViewManagerImpl.b(target as LottieAnimationView)
      3 -> CatalystInstanceImpl.b(target as CatalystInstanceImpl)
      4 -> DevSupportManagerBase.j(target as DevSupportManagerBase)
      5 -> DevSettingsModule.a(target as DevSettingsModule)
      6 -> ViewManagerRegistry.f(target as com.facebook.react.uimanager.b_2)
      7 -> FabricEventDispatcher.b(target as FabricEventDispatcher)
      8 -> {
        val action = target as LifecycleBoundAction
        // Owners that are not a LifecycleOwner always perform. A LifecycleOwner skips only once
        // DESTROYED, so created, started and resumed owners still run.
        if (!(action.owner is LifecycleOwner && (action.owner as LifecycleOwner).lifecycle.currentState == Lifecycle.State.DESTROYED)) {
          action.perform()
        }
      }
      // shutdown lets tasks already submitted finish but rejects new ones, and it does not wait
      // for them.
      9 -> (target as ScheduledExecutorService).shutdown()
      10 -> TheRouter.d.b(target as String).a()
      // The key is the counter's value before the increment: with a at 5, the entry is stored
      // under "5" and a becomes 6.
      11 -> HistoryRecorder.b.put((HistoryRecorder.a++).toString(), target as com.therouter.history.e_2)
      12 -> ImagePickerUiCapability.dispatchPickerResult(target as List<*>)
      13 -> DratanexNativeView.applySuccessStyle(target as DratanexNativeView)
      14 -> {
        val sheet = target as UActionSheet
        val dv = sheet.view
        // Nothing happens until the sheet has a view and its root has a positive measured height.
        if (dv != null) {
          val pos = sheet.root.height
          if (pos > 0) {
            val lc = (sheet.getBinding() as UActionSheetBinding).contentLayout.height
            val abc = sheet.root.height
            Log.d("UActionSheet", "lockContentHeightAfterLayout: $lc $abc")
            val rds = sheet.dialogWidth
            // There are three cases, by content height against dialogWidth. Equal and positive
            // only records the item count, taller hands work to the content layout, and anything
            // else locks the root height.
            if (rds > 0 && ((sheet.getBinding() as UActionSheetBinding).contentLayout.height == rds)) {
              sheet.lastItemCount = (sheet.items as List<*>).size
            } else if (((sheet.getBinding() as UActionSheetBinding).contentLayout.height > sheet.dialogWidth)) {
              val contentLayout = (sheet.getBinding() as UActionSheetBinding).contentLayout
              androidx.core.view.y_2.a(contentLayout,
                  com.facebook.datasource.b_2(1, contentLayout, sheet))
            } else {
              // Locks the root to its measured height once. For example, root 600 with savedOffset
              // 0 sets height 600 and savedOffset 600, and a later run at 600 only records the
              // item count.
              if (pos != sheet.savedOffset) {
                sheet.savedOffset = pos
                sheet.lastItemCount = (sheet.items as List<*>).size
                val layoutParams = sheet.root.layoutParams as ViewGroup.LayoutParams
                layoutParams.height = pos
                sheet.root.layoutParams = layoutParams
              } else {
                sheet.lastItemCount = (sheet.items as List<*>).size
              }
            }
          }
        }
      }
      15 -> {
        val dialog = target as UInputDialog
        val dv: UInputDialogState? = dialog.inputState
        if (dv != null) {
          val stateView = dv.inputView as UStateInputView?
          if (stateView != null) {
            val et = stateView.editText
            if (et != null) {
              et.requestFocus()
              val imm = et.context.getSystemService(Context.INPUT_METHOD_SERVICE)
              // getSystemService may return null, in which case imm2 stays null and the keyboard
              // request is skipped.
              val imm2 = if (imm is InputMethodManager) imm else null
              imm2?.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT)
            }
          }
        }
      }
      16 -> {
        val initializer = target as hb.a_2
        com.therouter.b_2.c("init", "TheRouter.init() method do @FlowTask init")

        for (bootstrap in initializer.a.values) {
          initializer.a(bootstrap)
        }
        // e is set after every value in a has been passed to a() and before the listeners in d
        // run, so it is already true when each listener runs.
        initializer.e = true

        for (listener in initializer.d) {
          listener.run()
        }

        com.therouter.b_2.c("init", "TheRouter.init() method do @FlowTask schedule")
        TheRouter.b("TheRouter_Initialization")
      }
      17 -> {
        val owner = target as StateHolder
        owner.pendingState?.invoke()
      }
      18 -> (target as GestureHandler).e()
      19 -> (target as com.swmansion.gesturehandler.core.l_2).l()
      20 -> (target as com.github.dorribex.reactNativePdfRenderer.modules.c_2).b()
      21 -> RNGestureHandlerModule.a(target as RNGestureHandlerModule)
      else -> {
        // Any kind above 21 lands here. scheduled is cleared before any work, and each pending
        // flag is cleared before its apply call, so each apply runs at most once per scheduling.
        val state = target as UpdateScheduler.PendingUpdates
        if (state.scheduled) {
          val owner = state.`this$0`
          state.scheduled = false
          if (state.updatePending) {
            state.updatePending = false
            UpdateScheduler.applyUpdate(owner)
          }
          if (state.refreshPending) {
            state.refreshPending = false
            UpdateScheduler.applyRefresh(owner)
          }
        }
      }
    }
  }
}
