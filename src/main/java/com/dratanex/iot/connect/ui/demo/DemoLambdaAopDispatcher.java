/*
 * Always calls one static OnClickDemoScreenKt helper, with args[0] cast to Function1 and args[1]
 * to View. It has no index, ignores the target and returns null. The ComposableLambdaImpl field is
 * built once at class initialisation, and invoke does not use it.
 */
package com.dratanex.iot.connect.ui.demo;

import android.view.View;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

import kotlin.jvm.functions.Function1;

public final class DemoLambdaAopDispatcher implements com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker {
  public static final ComposableLambdaImpl composableLambda = new ComposableLambdaImpl(new ScreenSectionLambda(), -1329261378, false);

  public DemoLambdaAopDispatcher() {
  }

  @Override
  public Object invoke(Object o, Object[] args) {
    OnClickDemoScreenKt.OnClickDemoScreen$lambda$4$2$9$0$1$0((Function1) args[0], (View) args[1]);
    return null;
  }
}
