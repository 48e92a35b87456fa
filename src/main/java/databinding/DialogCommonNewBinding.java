/*
 * Resolves the close icon, title, content, two buttons and container of a dialog view in the
 * static bind, the only way to build one because the constructor is private. The lookups use plain
 * findViewById with no check, so a field is null wherever the bound view lacks that id; only the
 * root cast can throw at bind time. There is no inflate, so the caller inflates the layout first.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import android.widget.FrameLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dratanex.iot.connect.R;

/** Views of layout dialog_common_new (CommonNewDialog: close, title, content, list container, two buttons). */
public final class DialogCommonNewBinding implements ViewBinding {
    /**
     * Public and also returned by getRoot, which widens it to View.
     */
    public final FrameLayout rootView;
    public final ImageView ivClose;
    public final TextView tvTitle;
    public final TextView tvContent;
    public final Button btnPositive;
    public final Button btnNegative;
    public final ConstraintLayout container;

    private DialogCommonNewBinding(FrameLayout rootView, ImageView ivClose, TextView tvTitle, TextView tvContent,
                                   Button btnPositive, Button btnNegative, ConstraintLayout container) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.tvTitle = tvTitle;
        this.tvContent = tvContent;
        this.btnPositive = btnPositive;
        this.btnNegative = btnNegative;
        this.container = container;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static DialogCommonNewBinding bind(View rootView) {
        // Casting throws ClassCastException unless the given view is a FrameLayout; every lookup
        // searches only that view's subtree.
        return new DialogCommonNewBinding((FrameLayout) rootView, rootView.findViewById(R.id.iv_close),
                rootView.findViewById(R.id.tv_title), rootView.findViewById(R.id.tv_content),
                rootView.findViewById(R.id.btn_positive), rootView.findViewById(R.id.btn_negative),
                rootView.findViewById(R.id.container));
    }
}
