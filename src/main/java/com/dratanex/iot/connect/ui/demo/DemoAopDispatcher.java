/*
 * Dispatches by index and returns null afterwards. Index 1 calls onClick on the
 * OnClickDemoActivity target with args[0] as the View. Every other index calls a static
 * OnClickDemoScreenKt helper with a StringBuilder, an i1_2 value and a View taken from args.
 */
package com.dratanex.iot.connect.ui.demo;

import android.view.View;

import androidx.compose.runtime.i1_2;
import androidx.compose.runtime.internal.ComposableLambdaImpl;

import app.di.DemoComposeLambdaA;

public final class DemoAopDispatcher implements com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker {
  /**
   * Created once at class initialisation and shared across instances; invoke never reads it.
   */
  public static final ComposableLambdaImpl composableLambda = new ComposableLambdaImpl(new DemoComposeLambdaA((byte) 0, 6), -758917732, false);

  public final int index;

  public DemoAopDispatcher(int index) {
    this.index = index;
  }

  @Override
  public Object invoke(Object o, Object[] args) {
    switch (index) {
      default: {
        OnClickDemoScreenKt.OnClickDemoScreen$lambda$4$2$5$0$0((StringBuilder) args[0], (i1_2) args[1], (View) args[2]);
        break;
      }
      case 1: {
        ((OnClickDemoActivity) o).onClick((View) args[0]);
        break;
      }
    }

    return null;
  }
}
