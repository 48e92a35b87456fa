/*
 * Forwards text edits from an input field to one of two targets picked by kind; only
 * afterTextChanged acts, while beforeTextChanged and onTextChanged do nothing. Kind 0 passes the
 * new text to the environment dialog's view model as a search keyword. Other kinds keep a
 * UStateInputView's clear button and listeners in step with whether the field holds text.
 */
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
    public InputTextWatcher(Object target, int kind) {
        this.kind = kind; this.target = target;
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
        // Kind 0 needs an EvnDialog target. Every other kind needs a UStateInputView target,
        // and the cast fails for any other type.
        switch (this.kind) {
            case 0:
                ((EvnDialog) target).getViewModel().updateKeyword(String.valueOf(editable));
                return;
            default:
                boolean hasText = !(editable == null || editable.length() == 0);
                UStateInputView inputView = (UStateInputView) target;
                // The clear listener fires only on the edge from text to empty, using hadText
                // saved by the previous call; e.g. deleting the last character of "a" fires it,
                // while going from "ab" to "a" does not.
                if (inputView.hadText && !hasText) {
                    Function0<Unit> clearListener = inputView.inputClearListener;
                    if (clearListener != null) {
                        clearListener.invoke();
                    }
                }
                // hadText is stored on every call, because the next call's edge check reads it.
                inputView.hadText = hasText;
                inputView.updateClearButton();
                // While restoringText is set, the text listener is not called, though the clear
                // state above is still updated.
                if (!inputView.restoringText) {
                    Function1 textListener = inputView.textChangedListener;
                    if (textListener != null) {
                        textListener.invoke(editable);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
    public final int kind;
    public final Object target;
}
