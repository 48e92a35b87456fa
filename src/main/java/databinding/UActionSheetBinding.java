/*
 * Holds the ten views of the dialog frame layout as typed fields, so callers don't look them up.
 * inflate creates the layout and hands its root to bind. bind looks up every child by id through
 * find, and the private constructor only stores the results. A missing child, or a root that is
 * not a FrameLayout, makes bind throw, so a binding never holds a null view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.dratanex.iot.connect.R;
import com.dratanex.uikit.widget.UButton;

/** Views of layout uikit_dialog_custom (UCustomDialog's frame: title bar, body, buttons). */
public final class UActionSheetBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final LinearLayout panel;
    public final TextView titleText;
    public final ImageView closeButton;
    public final ScrollView listView;
    public final LinearLayout bodyContainer;
    public final LinearLayout buttonContainer;
    public final UButton negativeButton;
    public final View divider;
    public final UButton positiveButton;

    private UActionSheetBinding(FrameLayout rootView, LinearLayout panel, TextView titleText, ImageView closeButton,
                                ScrollView listView, LinearLayout bodyContainer, LinearLayout buttonContainer,
                                UButton negativeButton, View divider, UButton positiveButton) {
        this.rootView = rootView;
        this.panel = panel;
        this.titleText = titleText;
        this.closeButton = closeButton;
        this.listView = listView;
        this.bodyContainer = bodyContainer;
        this.buttonContainer = buttonContainer;
        this.negativeButton = negativeButton;
        this.divider = divider;
        this.positiveButton = positiveButton;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates with attachToParent false even when attaching, because inflating attached would
     * return the parent instead of the layout root; the parent still supplies the layout params.
     * When attachToParent is true, parent must not be null.
     */
    public static UActionSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.uikit_dialog_custom, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static UActionSheetBinding bind(View rootView) {
        return new UActionSheetBinding((FrameLayout) rootView, find(rootView, R.id.panel), find(rootView, R.id.title_text),
                find(rootView, R.id.close_button), find(rootView, R.id.list_view), find(rootView, R.id.body_container),
                find(rootView, R.id.button_container), find(rootView, R.id.negative_button), find(rootView, R.id.divider),
                find(rootView, R.id.positive_button));
    }

    /**
     * The view type comes from the constructor parameter each call fills. A view of another class
     * fails with ClassCastException in bind, and a missing id fails here with the id's resource
     * name in the message.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View rootView, int id) {
        T view = (T) rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
