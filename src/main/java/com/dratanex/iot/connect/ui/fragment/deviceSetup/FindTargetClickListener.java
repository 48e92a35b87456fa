/*
 * Routes clicks on a FindTargetDevFragment to its static handlers, passing the fragment and the
 * clicked view: kind 0 calls onConfirmClick and every other kind calls onCancelClick. No cast is
 * needed, since the field already has that type.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup;

import android.view.View;

/**
 * {@link FindTargetDevFragment} 的点击事件，按 kind 分派
 */
public final class FindTargetClickListener implements android.view.View.OnClickListener{
    public FindTargetClickListener(FindTargetDevFragment frgmt, int kind) {this.kind = kind; this.fragment = frgmt;}

    @Override
    public final void onClick(View view){
        switch(kind){
            case 0:
                FindTargetDevFragment.onConfirmClick(fragment, view);
                break;
            default:
                FindTargetDevFragment.onCancelClick(fragment, view);
        }
    }
    public final int kind;
    public final FindTargetDevFragment fragment;
}
