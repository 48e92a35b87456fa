/*
 * Exposes one shared instance, created through a nested holder class, whose public list holds
 * items only through weak references, so listed items can still be garbage-collected.
 */
package com.dratanex.iot.connect.base;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class SharedItemHolder<T> {
  public static final SharedItemHolder shared = InstanceHolder.instance;
  public final ArrayList<WeakReference<T>> items = new ArrayList<>();

  public static final class InstanceHolder {
    public static final SharedItemHolder instance = new SharedItemHolder();
  }
}
