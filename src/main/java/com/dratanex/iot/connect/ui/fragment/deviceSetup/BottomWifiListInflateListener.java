/*
 * Binds the empty-list layout once its ViewStub inflates and wires its refresh text to the dialog.
 * Both tvRefresh and tvTips must exist in the inflated view, and the binding is then stored on the
 * dialog as emptyBinding. Otherwise a NullPointerException naming the first missing view is
 * thrown.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup;

import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.dratanex.iot.connect.R;

import androidx.viewbinding.ViewBindings;
import databinding.EmptyWifiListBinding;

/**
 * 空列表布局 ViewStub 展开后绑定视图，并设置刷新点击
 */
public final class BottomWifiListInflateListener implements android.view.ViewStub.OnInflateListener{
    public BottomWifiListInflateListener(BottomWifiListDialog dialog){this.dialog = dialog;}

    @Override
    public final void onInflate(ViewStub viewStub, View view){
        // id keeps the ID of the last lookup. If a view is missing, the exception names that view,
        // e.g. tvRefresh when it is the first one absent.
        int id = R.id.tvRefresh;
        AppCompatTextView tvRefresh = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
        if (tvRefresh != null) {
            id = R.id.tvTips;
            AppCompatTextView tvTips = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
            if (tvTips != null) {
                // The inflated root must be a LinearLayout; tvTips is only checked for presence
                // and is not kept in the binding.
                EmptyWifiListBinding binding = new EmptyWifiListBinding((LinearLayout) view, tvRefresh);
                BottomWifiListDialog dialog = this.dialog;
                // Each click builds a new FragmentCallback of kind 1 on the dialog and invokes it.
                View.OnClickListener listener = v -> new FragmentCallback(dialog, 1).invoke();
                tvRefresh.setOnClickListener(listener);
                dialog.emptyBinding = binding;
                return;
            }
        }
        String name = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    public final BottomWifiListDialog dialog;
}
