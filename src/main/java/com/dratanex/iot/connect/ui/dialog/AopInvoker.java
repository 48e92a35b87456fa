package com.dratanex.iot.connect.ui.dialog;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.d_2;

/**
 * AndroidAOP 点击切面的方法调用，按 kind 分派到各对话框
 */
public final class AopInvoker implements d_2 {
    public AopInvoker(int kind) {
        this.kind = kind;
    }

    @Override // com.flyjingfish.android_aop_annotation.utils.d_2
    public final Object invoke(Object obj, Object[] args){
        // Each case expects its own args order and types. A mismatch throws ClassCastException.
        // Kind 3 and any unlisted kind go to TipTitleDialog.
        switch(kind){
            case 0:
                SingleChoiceDialog.SingleChoiceAdapter.onBindViewHolder$lambda$0$$fb1fa44b398b11ce6dcd2d7fa8e6131e$$AndroidAOP((SingleChoiceDialog.SingleChoiceAdapter.ItemViewHolder) args[0], (SingleChoiceDialog.SingleChoiceAdapter) args[1], (View) args[2]);
                break;
            case 1:
                BaseBottomTitleCloseDialog.onViewCreated$lambda$0$$52ccb8a89132ca4012c113b66bf3b72b$$AndroidAOP((BaseBottomTitleCloseDialog) args[0], (View) args[1]);
                break;
            case 2:
                CheckBoxDialog.initView$lambda$1$$12c2e3a88824c7f930e9eb2536d93e79$$AndroidAOP((CheckBoxDialog) args[0], (View) args[1]);
                break;
            default:
                TipTitleDialog.onCreateView$lambda$1$$eed08ba0fb59b7b0f80b83a5b5f5400e$$AndroidAOP((TipTitleDialog) args[0], (View) args[1]);
        }
        // Every kind returns null, because the target methods return nothing.
        return null;
    }
    public final int kind;
}
