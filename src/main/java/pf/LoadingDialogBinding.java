package pf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratanex.iot.connect.R;

/** View binding of layout uikit_dialog_loading (the loading dialog: a spinner and its text). */
public final class LoadingDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvLoadingText;

    public LoadingDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView tvLoadingText) {
        this.rootView = rootView;
        this.tvLoadingText = tvLoadingText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoadingDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.uikit_dialog_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoadingDialogBinding bind(@NonNull View rootView) {
        TextView text = ViewBindings.findChildViewById(rootView, R.id.tv_loading_text);
        if (text == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(R.id.tv_loading_text));
        }
        return new LoadingDialogBinding((LinearLayout) rootView, text);
    }
}
