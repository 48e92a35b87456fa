package com.dratanex.iot.connect.ui.demo;

import android.os.Bundle;
import android.view.View;

import androidx.compose.runtime.i1_2;

import com.flyjingfish.android_aop_annotation.utils.d_2;

// Routes AndroidAOP proxied calls back to the original method bodies, selected by id.
public final class AopMethodInvoker implements d_2 {
    public final int $id;

    public AopMethodInvoker(int id) {
        this.$id = id;
    }

    @Override // com.flyjingfish.android_aop_annotation.utils.d_2
    public final Object invoke(Object obj, Object[] objArr) {
        // The id picks the target body. obj must be the matching type and objArr must hold the
        // arguments in declared order, or the casts throw.
        switch (this.$id) {
            case 0:
                ((NamedClickListener) obj).onClick$$1353aea2a4f166a772b380f3922a2d75$$AndroidAOP((View) objArr[0]);
                break;
            case 1:
                ((DialogPriorityDemoActivity) obj).onCreate$$c3478eafc9908a8c87659cee41fcca32$$AndroidAOP((Bundle) objArr[0]);
                break;
            default:
                // Every id other than 0 and 1 lands here.
                OnClickDemoScreenKt.OnClickDemoScreen$lambda$4$2$7$0$0$0$$5e994cb55fc45aeb1c63f44ca44c0528$$AndroidAOP((StringBuilder) objArr[0], (i1_2) objArr[1], (View) objArr[2]);
                break;
        }
        // Always returns null, whatever the routed body did.
        return null;
    }
}
