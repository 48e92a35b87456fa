/*
 * Dispatches an intercepted call chosen by index and returns null afterwards. Index 2 calls
 * onCreate on the AppUpgradeDemoActivity target, and index 3 calls a static OnClickDemoScreenKt
 * helper with a StringBuilder, an i1_2 value and a View. Every other index calls onClick on the
 * target.
 */
package com.dratanex.iot.connect.ui.demo;

import android.os.Bundle;
import android.view.View;

import androidx.compose.runtime.i1_2;
import androidx.compose.runtime.internal.ComposableLambdaImpl;

import app.di.DefinitionFactory2;

public final class DemoActivityAopDispatcher implements com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker {
  /**
   * The three ComposableLambdaImpl fields are created once, when the class is first initialised,
   * and are shared by all instances whatever their index; invoke reads none of them.
   */
  public static final ComposableLambdaImpl clickHandlerLambda = new ComposableLambdaImpl(new DefinitionFactory2(14), 1262608316, false);

  public static final ComposableLambdaImpl stringLambda = new ComposableLambdaImpl(new ScreenHeaderLambda(), 2097976738, false);

  public static final ComposableLambdaImpl sectionLambda = new ComposableLambdaImpl(new ScreenFooterLambda(), 1443538901, false);

  public final int index;

  public DemoActivityAopDispatcher(int index) {
    this.index = index;
  }

  @Override
  public Object invoke(Object o, Object[] args) {
    switch (index) {
      // default is listed first, but it still runs only when index is neither 2 nor 3, for example
      // 0, 1 or 7.
      default: {
        ((OnClickDemoScreenKt$OnClickDemoScreen$1$3$2$1$1$1) o).onClick((View) args[0]);
        break;
      }
      case 3: {
        OnClickDemoScreenKt.OnClickDemoScreen$lambda$4$2$8$0$0$0((StringBuilder) args[0], (i1_2) args[1], (View) args[2]);
        break;
      }
      case 2: {
        ((AppUpgradeDemoActivity) o).onCreate((Bundle) args[0]);
        break;
      }
    }

    return null;
  }
}
