package com.dratanex.iot.connect.ui.dialog;

import android.text.Editable;
import android.text.TextWatcher;

import com.dratanex.iot.connect.viewModel.EnvViewModel;
import com.dratanex.uikit.widget.UStateInputView;

import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 输入框文本变化监听，按 kind 分派到对应目标
 */
public final class InputTextWatcher implements android.text.TextWatcher {
    public InputTextWatcher(Object obj, int kind) {
        this.kind = kind; this.target = obj;
    }


    private final void handleTextChanged(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void handleAfterTextChanged(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void handleBeforeTextChanged(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void handleTextChangeEvent(int i, int i2, int i3, CharSequence charSequence) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        int kind = this.kind;
        Object obj = this.target;
        // Kind 0 needs an EvnDialog target. Every other kind needs a UStateInputView target,
        // and the cast fails for any other type.
        switch (kind) {
            case 0:
                // The parameter is an Object here, so a null editable is passed on as the string
                // "null".
                String valueOf = String.valueOf(editable);
                ((EvnDialog) obj).getViewModel().updateKeyword(valueOf);
                return;
            default:
                boolean z = !(editable == null || editable.length() == 0);
                UStateInputView uStateInputView = (UStateInputView) obj;
                // The clear listener fires only when the flag was true on the previous call and
                // the text is now empty.
                if (uStateInputView.textChangeSuppressed && !z) {
                    Function0<Unit> noArgFunction = uStateInputView.inputClearListener;
                    if (noArgFunction != null) {
                        noArgFunction.invoke();
                    }
                }
                // From here on the flag holds whether the current text is non-empty. The next call
                // compares against this value.
                uStateInputView.textChangeSuppressed = z;
                uStateInputView.updateClearButton();
                // While restoringText is true, the clear button still updates but the text
                // listener is not called.
                if (!uStateInputView.restoringText) {
                    Function1 function1 = uStateInputView.textChangedListener;
                    if (function1 != null) {
                        function1.invoke(editable);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        int kind = this.kind;
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        int kind = this.kind;
    }
    public final int kind;
    public final Object target;
}
