/*
 * Binds dialog_app_upgrade under a ConstraintLayout root: the cancel and update buttons, the close
 * icon, the card container, and the title, version, content label and content texts. inflate
 * creates the layout unattached, adds it to parent only when attachToParent is true, then passes
 * the root to bind. bind resolves each child view through find, which throws a
 * NullPointerException naming the resource for any missing id. The root itself fills both rootView
 * and dialogRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratanex.iot.connect.R;

/** Views of layout dialog_app_upgrade; AppUpgradeDialog.createBinding looks them up. */
public final class AppUpgradeDialogBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final Button btnCancel;
    public final Button btnUpdate;
    public final ConstraintLayout card;
    public final ImageView ivClose;
    public final ConstraintLayout dialogRoot;
    public final TextView tvContent;
    public final TextView tvContentLabel;
    public final TextView tvTitle;
    public final TextView tvVersion;

    /**
     * The constructor is public, so a caller can build the binding from views it already holds,
     * with no id checks.
     */
    public AppUpgradeDialogBinding(ConstraintLayout rootView, Button btnCancel, Button btnUpdate, ConstraintLayout card,
                                   ImageView ivClose, ConstraintLayout dialogRoot, TextView tvContent, TextView tvContentLabel,
                                   TextView tvTitle, TextView tvVersion) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnUpdate = btnUpdate;
        this.card = card;
        this.ivClose = ivClose;
        this.dialogRoot = dialogRoot;
        this.tvContent = tvContent;
        this.tvContentLabel = tvContentLabel;
        this.tvTitle = tvTitle;
        this.tvVersion = tvVersion;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * parent is only dereferenced when attachToParent is true, so a null parent requires false.
     */
    public static AppUpgradeDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_app_upgrade, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AppUpgradeDialogBinding bind(View rootView) {
        // The same ConstraintLayout instance is passed as both rootView and dialogRoot, so the two
        // fields refer to one view.
        ConstraintLayout root = (ConstraintLayout) rootView;
        return new AppUpgradeDialogBinding(root, find(rootView, R.id.btn_cancel), find(rootView, R.id.btn_update),
                find(rootView, R.id.card), find(rootView, R.id.iv_close), root, find(rootView, R.id.tv_content),
                find(rootView, R.id.tv_content_label), find(rootView, R.id.tv_title), find(rootView, R.id.tv_version));
    }

    private static <T extends View> T find(View rootView, int id) {
        // ViewBindings.findChildViewById searches only among the root's children. T is inferred
        // from the constructor parameter each result fills, so a view of another class fails with
        // ClassCastException in bind.
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
