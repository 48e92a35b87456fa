/*
 * Dispatches by index and returns null afterwards. Index 1 calls a static SelfClickView helper
 * with a SelfClickView in args[0] and a View in args[1]. Index 2 calls onCreate on the
 * OnClickDemoActivity target with a Bundle. Every other index calls a static OnClickDemoScreenKt
 * helper with a StringBuilder, an i1_2 and a View. The static ComposableLambdaImpl is built once
 * at class initialisation, and invoke ignores it.
 */
package com.dratanex.iot.connect.ui.demo;

import android.os.Bundle;
import android.view.View;

import androidx.compose.runtime.i1_2;
import androidx.compose.runtime.internal.ComposableLambdaImpl;

public final class DemoViewAopDispatcher implements com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker {
  public static final ComposableLambdaImpl composableLambda = new ComposableLambdaImpl(new ClickDemoLambda(0), -1350120051, false);

  public final int index;

  public DemoViewAopDispatcher(int index) {
    this.index = index;
  }

  @Override
  public Object invoke(Object o, Object[] args) {
    switch (index) {
      // Listed first but reached only for indices other than 1 and 2, such as 0 or 3.
      default: {
        OnClickDemoScreenKt.OnClickDemoScreen$lambda$4$2$3$0$0$1((StringBuilder) args[0], (i1_2) args[1], (View) args[2]);
        break;
      }
      case 1: {
        SelfClickView._init_$lambda$0((SelfClickView) args[0], (View) args[1]);
        break;
      }
      case 2: {
        ((OnClickDemoActivity) o).onCreate((Bundle) args[0]);
        break;
      }
    }

    return null;
  }
}
