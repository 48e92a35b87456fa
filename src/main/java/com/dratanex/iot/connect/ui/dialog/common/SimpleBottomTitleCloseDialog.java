package com.dratanex.iot.connect.ui.dialog.common;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.dratanex.iot.connect.ui.dialog.BaseBottomTitleCloseDialog;

/**
 * 底部可关闭的带标题弹窗，无额外实现的{@link BaseBottomTitleCloseDialog}
 */
public final class SimpleBottomTitleCloseDialog<T> extends BaseBottomTitleCloseDialog<ViewBinding> {
    /** No content of its own: an empty frame under the title and close button. */
    @Override
    public ViewBinding createContentBinding(LayoutInflater inflater, ViewGroup container) {
        FrameLayout empty = new FrameLayout(inflater.getContext());
        return () -> empty;
    }
}
