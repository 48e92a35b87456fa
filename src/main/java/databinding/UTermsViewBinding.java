/*
 * Wraps the terms layout's root LinearLayout and four of its children as typed fields. bind is the
 * only way in, as there is no inflate, so the caller supplies an already inflated root.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.dratanex.iot.connect.R;

/** Views of layout uikit_view_terms, merged into the UTermsView that binds them. */
public final class UTermsViewBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final Button actionButton;
    public final LinearLayout termsTextRow;
    public final CheckBox checkBox;
    public final TextView termsText;

    private UTermsViewBinding(LinearLayout rootView, Button actionButton, LinearLayout termsTextRow,
                              CheckBox checkBox, TextView termsText) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.termsTextRow = termsTextRow;
        this.checkBox = checkBox;
        this.termsText = termsText;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Uses plain findViewById with no check, so an id absent from the layout leaves that field
     * null instead of failing. A root that is not a LinearLayout throws ClassCastException.
     */
    public static UTermsViewBinding bind(View rootView) {
        return new UTermsViewBinding((LinearLayout) rootView, rootView.findViewById(R.id.action_button),
                rootView.findViewById(R.id.terms_text_row), rootView.findViewById(R.id.check_box),
                rootView.findViewById(R.id.terms_text));
    }
}
