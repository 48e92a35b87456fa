package com.dratanex.uikit.dialog;

import android.view.View;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Pager-specific slot for dialogs that render selectable actions. */
public final class DialogPagerSlot extends DialogSlotBase<View> {
    /**
     * Takes the list of UActionItem; null until the host assigns it.
     */
    public Function1<? super List<UActionItem>, Unit> onItemsChanged;
    /** Takes the search keyword; null until the host assigns it. */
    public Function1<? super String, Unit> pagerState;
}
