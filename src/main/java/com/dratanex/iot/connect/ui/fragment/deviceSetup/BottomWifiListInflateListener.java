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
        String str;
        View vFindViewById = view;
        // i keeps the ID of the last lookup. If a view is missing, the exception names that view,
        // e.g. tvRefresh when it is the first one absent.
        int i = R.id.tvRefresh;
        AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(vFindViewById, i);
        if (appCompatTextView != null) {
            i = R.id.tvTips;
            AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewBindings.findChildViewById(vFindViewById, i);
            if (appCompatTextView2 != null) {
                // The inflated root must be a LinearLayout, or this cast fails.
                EmptyWifiListBinding binding = new EmptyWifiListBinding((LinearLayout) vFindViewById, appCompatTextView);
                BottomWifiListDialog dialog = this.dialog;
                View.OnClickListener listener = v -> new FragmentCallback(dialog, 1).invoke();
                appCompatTextView.setOnClickListener(listener);
                // The dialog gets the binding only after the refresh click is wired.
                dialog.emptyBinding = binding;
                return;
            }
        }
        str = vFindViewById.getResources().getResourceName(i);
        // Both tvRefresh and tvTips are required. If either is absent, inflation ends with this
        // exception and emptyBinding is left as it was.
        throw new NullPointerException("Missing required view with ID: ".concat(str));
    }

    public final BottomWifiListDialog dialog;
}
