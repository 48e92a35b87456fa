package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;

/**
 * Codegen interface of the RNPdfRendererView props (react-native-pdf-renderer, new architecture):
 * the setters RNPdfRendererViewManagerDelegate calls.
 */
public interface RNPdfRendererViewManagerInterface<T extends View> {
  void setParams(T view, ReadableMap value);

  void setMaxPageResolution(T view, float value);

  void setDistanceBetweenPages(T view, float value);
}
