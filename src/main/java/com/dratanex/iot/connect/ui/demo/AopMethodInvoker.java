/*
 * Calls one of three target methods, chosen by the id fixed at construction, on the receiver it is
 * given, taking the arguments from the array and casting each one. The receiver and the array must
 * match the id, or the casts and indexing fail. The method returns null for every id.
 */
package com.dratanex.iot.connect.ui.demo;

import android.os.Bundle;
import android.view.View;

import androidx.compose.runtime.MutableState;


// Routes AndroidAOP proxied calls back to the original method bodies, selected by id.
public final class AopMethodInvoker implements com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker {
    /**
     * 0 selects the click handler, 1 selects activity creation, and any other value selects the
     * static text-click function.
     */
    public final int id;

    public AopMethodInvoker(int id) {
        this.id = id;
    }

    @Override // com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker
    public final Object invoke(Object obj, Object[] objArr) {
        switch (this.id) {
            case 0:
                ((NamedClickListener) obj).onClick((View) objArr[0]);
                break;
            case 1:
                ((DialogPriorityDemoActivity) obj).onCreate((Bundle) objArr[0]);
                break;
            // This branch ignores obj and reads three arguments in a fixed order: the builder,
            // then the state, then the view.
            default:
                OnClickDemoScreenKt.onTextClick((StringBuilder) objArr[0], (MutableState) objArr[1], (View) objArr[2]);
                break;
        }
        return null;
    }
}
