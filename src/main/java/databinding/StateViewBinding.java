/*
 * Inflates or binds a state view made of a LinearLayout root with an icon, a message text and a
 * reload button. inflate always inflates unattached and then defers to bind, whose findViewById
 * calls are unchecked, so a field is null wherever the view lacks that id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.dratanex.iot.connect.R;

/** Views of layout uikit_view_state (UStateView's content). */
public final class StateViewBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final ImageView icon;
    public final TextView messageView;
    public final Button reloadButton;

    private StateViewBinding(LinearLayout rootView, ImageView icon, TextView messageView, Button reloadButton) {
        this.rootView = rootView;
        this.icon = icon;
        this.messageView = messageView;
        this.reloadButton = reloadButton;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * A non-null parent is required when attachToParent is true, because addView is called on it
     * directly.
     */
    public static StateViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.uikit_view_state, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static StateViewBinding bind(View rootView) {
        // The root cast throws ClassCastException for a view that is not a LinearLayout; the three
        // lookups search only its subtree.
        return new StateViewBinding((LinearLayout) rootView, rootView.findViewById(R.id.icon),
                rootView.findViewById(R.id.message_view), rootView.findViewById(R.id.reload_button));
    }
}
