/*
 * Routes an AndroidAOP click aspect back to one dialog click lambda: invoke picks the handler by
 * kind, casts args to its parameter types in order and calls it statically, ignoring obj and
 * always returning null.
 */
package com.dratanex.iot.connect.ui.dialog;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker;

/**
 * AndroidAOP 点击切面的方法调用，按 kind 分派到各对话框
 */
public final class AopInvoker implements AopMethodInvoker {
    public AopInvoker(int kind) {
        this.kind = kind;
    }

    @Override // com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker
    public final Object invoke(Object obj, Object[] args){
        // Kinds 0, 1 and 2 have their own cases; any other value, negative included, reaches the
        // TipTitleDialog handler.
        switch(kind){
            case 0:
                SingleChoiceDialog.SingleChoiceAdapter.onBindViewHolder$lambda$0((SingleChoiceDialog.SingleChoiceAdapter.ItemViewHolder) args[0], (SingleChoiceDialog.SingleChoiceAdapter) args[1], (View) args[2]);
                break;
            case 1:
                BaseBottomTitleCloseDialog.onViewCreated$lambda$0((BaseBottomTitleCloseDialog) args[0], (View) args[1]);
                break;
            case 2:
                CheckBoxDialog.initView$lambda$1((CheckBoxDialog) args[0], (View) args[1]);
                break;
            default:
                TipTitleDialog.onCreateView$lambda$1((TipTitleDialog) args[0], (View) args[1]);
        }
        return null;
    }
    public final int kind;
}
