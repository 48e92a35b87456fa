/*
 * React event sent as onPageChange, carrying the current page position and the total page count.
 * Both values are put into a new map on each getEventData call.
 */
package com.github.dorribex.reactNativePdfRenderer;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

public final class PageChangeEvent extends Event {
  public final int position;
  public final int total;

  /**
   * surfaceId and viewId go to the base Event, which uses them to direct the event to its view.
   */
  public PageChangeEvent(int surfaceId, int viewId, int position, int total) {
    super(surfaceId, viewId);
    this.position = position;
    this.total = total;
  }

    @Override
    public WritableMap getEventData() {
        WritableMap event = Arguments.createMap();
        event.putInt("position", position);
        event.putInt("total", total);
        return event;
    }


  @Override
  public String getEventName() {
    return "onPageChange";
  }
}
