/*
 * One event class covering three view events, chosen by kind: 0 is onError, 1 is topAttached and
 * any other value is topSearchFocus.
 */
package com.github.dorribex.reactNativePdfRenderer;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

public final class PdfViewEvent extends Event {

  public final int kind;

  public PdfViewEvent(int surfaceId, int viewId, int kind) {
    super(surfaceId, viewId);
    this.kind = kind;
  }

  @Override
  public String getEventName() {
    switch (kind) {
      case 0:
        return "onError";
      case 1:
        return "topAttached";
      default:
        return "topSearchFocus";
    }
  }

  @Override
  public short getCoalescingKey() {
    switch (kind) {
      case 1:
        return 0;
      case 2:
        return 0;
      default:
        return super.getCoalescingKey();
    }
  }

  @Override
  public WritableMap getEventData() {
    // Kinds 1 and 2 send an empty map as event data, while other kinds return whatever the base
    // Event provides.
    switch (kind) {
      case 1:
        return Arguments.createMap();
      case 2:
        return Arguments.createMap();
      default:
        return super.getEventData();
    }
  }
}
