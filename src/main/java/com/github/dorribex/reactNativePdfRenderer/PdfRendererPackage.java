/*
 * Registers the PDF renderer with React Native. It supplies one view manager and describes a
 * single module named RNPdfRendererView. getModule and createViewManagers each build a new
 * PdfRendererViewManager on every call. getReactModuleInfoProvider returns a method reference that
 * rebuilds the info map each time it is invoked.
 */
package com.github.dorribex.reactNativePdfRenderer;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;
import com.github.dorribex.reactNativePdfRenderer.modules.PdfRendererViewManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdfRendererPackage extends BaseReactPackage {

  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext) {

    if ("RNPdfRendererView".equals(name)) {
      return new PdfRendererViewManager(reactContext);
    }

    // Any other name yields null, so the package provides no module for it.
    return null;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.<ViewManager>singletonList(new PdfRendererViewManager(reactContext));
  }

  public static Map<String, ReactModuleInfo> createModuleInfoMap() {
    return buildModuleInfoMap();
  }

  private static Map<String, ReactModuleInfo> buildModuleInfoMap() {
    Map<String, ReactModuleInfo> moduleInfoMap = new HashMap<>();
    // The key and names must match the name checked in getModule. Every flag is false, so the
    // module is neither a TurboModule nor C++-backed, may not replace an existing module and is
    // not initialized eagerly.
    moduleInfoMap.put(
      "RNPdfRendererView",
      new ReactModuleInfo(
        "RNPdfRendererView",
        "RNPdfRendererView",
        false, // canOverrideExistingModule
        false, // needsEagerInit
        false, // isCxxModule
        false  // isTurboModule
      )
    );
    return moduleInfoMap;
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    return PdfRendererPackage::createModuleInfoMap;
  }
}
