/*
 * Always forwards to one static OnClickDemoScreenKt helper, with args[0] as a StringBuilder,
 * args[1] as an i1_2 and args[2] as the View; the target is ignored and null is returned. The
 * ComposableLambdaImpl field is created once at class initialisation and is not used by invoke.
 */
package com.dratanex.iot.connect.ui.demo;

import android.view.View;

import androidx.compose.runtime.i1_2;
import androidx.compose.runtime.internal.ComposableLambdaImpl;

import app.di.DemoComposeLambdaB;

public final class DemoScreenAopDispatcher implements com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker {
  public static final ComposableLambdaImpl composableLambda = new ComposableLambdaImpl(new DemoComposeLambdaB(12), -1088776138, false);

  public DemoScreenAopDispatcher() {
  }

  @Override
  public Object invoke(Object o, Object[] args) {
    OnClickDemoScreenKt.OnClickDemoScreen$lambda$4$2$0$0$0$0((StringBuilder) args[0], (i1_2) args[1], (View) args[2]);
    return null;
  }
}
