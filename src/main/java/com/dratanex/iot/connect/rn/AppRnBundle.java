/*
 * Implements BundleLoader with an empty addServices: the given Context is ignored and nothing is
 * added.
 */
package com.dratanex.iot.connect.rn;

import android.content.Context;

import com.dratanex.bundle.BundleLoader;

public final class AppRnBundle implements BundleLoader {
  @Override
  public final void addServices(Context context) {
  }
}
