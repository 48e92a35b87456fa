/*
 * Resolves a title bar's seven child views by id in the static bind, the only way to build one
 * because the constructor is private. Lookups use findViewById without checks, so any field is
 * null where the bound view lacks that id, while the ConstraintLayout cast throws at once for a
 * root of another type. No inflation is done here; the caller supplies a view that already
 * contains these ids.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dratanex.iot.connect.R;

/** Views of layout uikit_view_title_bar, merged into the UTitleBar that binds them. */
public final class TitleBarBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final LinearLayout llLeftSlot;
    public final ImageView ivBack;
    public final TextView tvBack;
    public final TextView tvTitle;
    public final TextView tvTitleStart;
    public final ImageView ivRightFirst;
    public final ImageView ivRightSecond;

    private TitleBarBinding(ConstraintLayout rootView, LinearLayout llLeftSlot, ImageView ivBack, TextView tvBack,
                            TextView tvTitle, TextView tvTitleStart, ImageView ivRightFirst, ImageView ivRightSecond) {
        this.rootView = rootView;
        this.llLeftSlot = llLeftSlot;
        this.ivBack = ivBack;
        this.tvBack = tvBack;
        this.tvTitle = tvTitle;
        this.tvTitleStart = tvTitleStart;
        this.ivRightFirst = ivRightFirst;
        this.ivRightSecond = ivRightSecond;
    }

    /**
     * Returns the root widened to View; callers wanting the ConstraintLayout read rootView
     * directly.
     */
    @Override
    public View getRoot() {
        return rootView;
    }

    public static TitleBarBinding bind(View rootView) {
        // Lookups run only in the given view's subtree, so the view passed must be the one
        // containing the title bar's children for the fields to be non-null.
        return new TitleBarBinding((ConstraintLayout) rootView, rootView.findViewById(R.id.ll_left_slot),
                rootView.findViewById(R.id.iv_back), rootView.findViewById(R.id.tv_back),
                rootView.findViewById(R.id.tv_title), rootView.findViewById(R.id.tv_title_start),
                rootView.findViewById(R.id.iv_right_first), rootView.findViewById(R.id.iv_right_second));
    }
}
