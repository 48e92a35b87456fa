/*
 * Holds the three views of uikit_dialog_common under its LinearLayout root. inflate creates the
 * layout unattached, adds it to the parent only when asked, then passes the root to bind. bind
 * looks up the Lottie view, the image and the text by id through find. A missing id fails at once
 * with a NullPointerException that names the resource, so a layout change shows up when the
 * binding is made.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.dratanex.iot.connect.R;

/** Views of layout uikit_dialog_common (CommonDialogFragment's body: animation, icon, text). */
public final class CommonDialogBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final LottieAnimationView lottieView;
    public final ImageView imageView;
    public final TextView textView;

    private CommonDialogBinding(LinearLayout rootView, LottieAnimationView lottieView, ImageView imageView,
                                TextView textView) {
        this.rootView = rootView;
        this.lottieView = lottieView;
        this.imageView = imageView;
        this.textView = textView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * parent is only dereferenced when attachToParent is true, so a null parent is fine with
     * false.
     */
    public static CommonDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.uikit_dialog_common, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CommonDialogBinding bind(View rootView) {
        // The cast requires the layout root to be a LinearLayout; any other root throws
        // ClassCastException.
        return new CommonDialogBinding((LinearLayout) rootView, find(rootView, R.id.lottie_view),
                find(rootView, R.id.image_view), find(rootView, R.id.text_view));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View rootView, int id) {
        // This cast is unchecked, so a view of another class fails with ClassCastException where
        // the result is assigned to its typed parameter.
        T view = (T) rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
