/*
 * Wraps the input dialog's root layout and its single state input view. inflate builds the layout
 * detached, adds it to the parent only when asked, then finds the input by id.
 */
package pf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.dratanex.iot.connect.R;
import com.dratanex.uikit.widget.UStateInputView;

/** Views of layout uikit_dialog_input (UInputDialog's body: one state input). */
public final class UInputDialogState implements ViewBinding {
    public final LinearLayout rootView;
    public final UStateInputView content;

    public UInputDialogState(LinearLayout rootView, UStateInputView content) {
        this.rootView = rootView;
        this.content = content;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static UInputDialogState inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.uikit_dialog_input, parent, false);
        // With attachToParent true the parent must be non-null, since addView is called on it
        // directly; with false a null parent is accepted.
        if (attachToParent) {
            parent.addView(root);
        }
        return new UInputDialogState((LinearLayout) root, root.findViewById(R.id.state_input));
    }
}
