/*
 * Click listener that hands each clicked View to OnClickDemoScreenKt.onMethodRefClick and holds no
 * state of its own.
 */
package com.dratanex.iot.connect.ui.demo;

import android.view.View;

public final class DemoClickListener implements View.OnClickListener {
  @Override
  public final void onClick(View v) {
     {
      OnClickDemoScreenKt.onMethodRefClick(v);

    }
  }
}
