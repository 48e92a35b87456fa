/*
 * Defers showing a BaseDialogFragment: the fragment manager and tag are captured at construction,
 * and each invoke passes them to showActionFlow and returns the resulting flow, so the dialog is
 * shown only when the caller invokes this action.
 */
package com.dratanex.uikit.dialog;

import androidx.fragment.app.FragmentManager;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.Flow;

/** Flow action that shows the dialog with the requested tag. */
public final class ShowFlowAction implements Function0<Flow<Object>> {
    public final BaseDialogFragment fragment;
    public final FragmentManager fragmentManager;
    public final String tag;

    public ShowFlowAction(BaseDialogFragment fragment, FragmentManager fragmentManager, String tag) {
        this.fragment = fragment;
        this.fragmentManager = fragmentManager;
        this.tag = tag;
    }

    /** Shows the wrapped dialog fragment. */
    @Override
    public final Flow<Object> invoke() {
        FragmentManager manager = this.fragmentManager;
        String dialogTag = this.tag;
        return (Flow<Object>) this.fragment.showActionFlow(manager, dialogTag);
    }
}
