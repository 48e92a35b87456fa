/*
 * Gives a DialogPagerSlot its callbacks, each of which forwards to EnvDialogController. The views
 * are read from the Ref.ObjectRef boxes only when a callback runs, not when invoke runs, so views
 * placed in the boxes after invoke are still seen.
 */
package com.dratanex.iot.connect.ui.dialog

import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.dratanex.uikit.dialog.DialogPagerSlot
import kotlin.jvm.internal.Ref

/**
 * Sets the [DialogPagerSlot] callbacks of the action sheet shown by [EnvDialogController].
 */
class ActionSheetInitializer(
    val controller: EnvDialogController,
    val titleRef: Ref.ObjectRef<TextView?>,
    val listRef: Ref.ObjectRef<RecyclerView?>,
    val scrollRef: Ref.ObjectRef<NestedScrollView?>,
) : Function1<DialogPagerSlot, Unit> {

    override fun invoke(slot: DialogPagerSlot) {
        // The lambda reads controller.dialog again on each call, so it returns the current value.
        slot.getPagerState = { controller.dialog }
        // The changed items are ignored. Nothing happens while titleRef is still empty.
        slot.onItemsChanged = { _ ->
            titleRef.element?.let(controller::initCountryListener)
        }
        // Either view may be passed as null if its box was never filled.
        slot.onAction = {
            controller.initListener(listRef.element, scrollRef.element)
        }
    }
}
