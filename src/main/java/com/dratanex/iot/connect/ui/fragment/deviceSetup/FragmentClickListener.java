/*
 * Routes clicks to a static handler chosen by kind: 0 calls BottomWifiListDialog.onHelpClick, and
 * any other kind calls FindTargetDevFragment.onBackClick. The fragment is held as a plain Fragment
 * and cast per case, so it must match its kind.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup;

import android.view.View;

import androidx.fragment.app.Fragment;

public final class FragmentClickListener implements android.view.View.OnClickListener{
    public FragmentClickListener(Fragment frag, int kind) {this.kind = kind; this.fragment = frag;}
    @Override
    public final void onClick(View view){
        switch(kind){
            case 0:
                BottomWifiListDialog.onHelpClick((BottomWifiListDialog) fragment, view);
                break;
            default:
                FindTargetDevFragment.onBackClick((FindTargetDevFragment) fragment, view);
        }
    }
    public final int kind;
    public final Fragment fragment;
}
