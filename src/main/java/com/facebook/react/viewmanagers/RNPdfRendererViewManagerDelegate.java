/*
 * Routes React props set on the PDF renderer view to typed setters on the view manager, choosing
 * the setter by prop name. Numeric props arrive boxed as Double and are narrowed to float, and a
 * null value becomes Float.NaN. Any other prop name is passed to the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class RNPdfRendererViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & RNPdfRendererViewManagerInterface<T>>
  extends BaseViewManagerDelegate<T, U> {
  public RNPdfRendererViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "params":
        mViewManager.setParams(view, (ReadableMap) value);
        break;
      case "maxPageResolution":
        // The cast goes through double because the value is a boxed Double. Casting it straight to
        // float would throw ClassCastException.
        mViewManager.setMaxPageResolution(view, value == null ? Float.NaN : (float) (double) value);
        break;
      case "distanceBetweenPages":
        mViewManager.setDistanceBetweenPages(view, value == null ? Float.NaN : (float) (double) value);
        break;
        default:
            super.setProperty(view, propName, value);
    }
  }
}
