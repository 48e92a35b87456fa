/*
 * Backs each JS RNPdfRendererView component with a PdfRendererView. The params prop is not applied
 * at once: setParams stores it per view and posts applyToView, which takes the stored map out,
 * reads source, singlePage and maxZoom, and runs a PdfLoadTask on the view. maxPageResolution and
 * distanceBetweenPages go straight to the view's setters. Page changes and load failures become
 * events sent through the event dispatcher of the view's React context.
 */
package com.github.dorribex.reactNativePdfRenderer.modules;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.ViewManagerDelegate;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.viewmanagers.RNPdfRendererViewManagerDelegate;
import com.facebook.react.viewmanagers.RNPdfRendererViewManagerInterface;
import com.github.dorribex.reactNativePdfRenderer.PageChangeEvent;
import com.github.dorribex.reactNativePdfRenderer.PdfLoadTask;
import com.github.dorribex.reactNativePdfRenderer.PdfRendererViewManagerImpl;
import com.github.dorribex.reactNativePdfRenderer.PdfViewEvent;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * View manager "RNPdfRendererView": a PdfRendererView per JS component. The `params` prop
 * ({source: file path, singlePage, maxZoom}) opens the file through a PdfLoadTask on the UI thread;
 * a file that cannot be opened sends onError, a page scroll sends onPageChange {position, total}.
 */
public class PdfRendererViewManager extends SimpleViewManager<PdfRendererView>
    implements RNPdfRendererViewManagerInterface<PdfRendererView> {

  private final RNPdfRendererViewManagerDelegate<PdfRendererView, PdfRendererViewManager> delegate =
      new RNPdfRendererViewManagerDelegate<>(this);
  /**
   * Holds only the latest params for each view; weak keys mean the map does not keep a view alive
   * after it is gone.
   */
  private final Map<PdfRendererView, ReadableMap> pendingParams = new WeakHashMap<>();

  /** The package hands in its context; the views take theirs from the ThemedReactContext. */
  public PdfRendererViewManager(ReactApplicationContext reactContext) {
    super();
  }

  @NonNull
  @Override
  public String getName() {
    // React looks up this view manager by this name.
    return "RNPdfRendererView";
  }

  @NonNull
  @Override
  protected PdfRendererView createViewInstance(@NonNull ThemedReactContext context) {
    PdfRendererView view = new PdfRendererView(context);
    // Each event carries the surface id and the view's id so that it reaches this component.
    view.setOnPageChangeListener((position, total) ->
        dispatch(view, new PageChangeEvent(UIManagerHelper.getSurfaceId(view), view.getId(), position, total)));
    return view;
  }

  @Override
  protected ViewManagerDelegate<PdfRendererView> getDelegate() {
    return delegate;
  }

  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    return PdfRendererViewManagerImpl.createDirectEventTypes();
  }

  @Override
  public void setParams(PdfRendererView view, ReadableMap value) {
    // A second setParams before the posted run replaces the map, so only the latest params are
    // opened; the later posted run then finds nothing and returns.
    pendingParams.put(view, value);
    // post runs applyToView on the view's thread after the current setters have returned.
    view.post(() -> applyToView(this, view));
  }

  @Override
  public void setMaxPageResolution(PdfRendererView view, float value) {
    // A NaN value is ignored and keeps the view's current setting.
    if (!Float.isNaN(value)) view.setMaxPageResolution(value);
  }

  @Override
  public void setDistanceBetweenPages(PdfRendererView view, float value) {
    if (!Float.isNaN(value)) view.setDistanceBetweenPages(value);
  }

  @Override
  public void onDropViewInstance(@NonNull PdfRendererView view) {
    super.onDropViewInstance(view);
    // Removing the entry makes an applyToView posted earlier find nothing, so no file is opened
    // for a dropped view.
    pendingParams.remove(view);
    view.close();
  }

  /** Opens the file the view's latest `params` name. */
  public static void applyToView(PdfRendererViewManager manager, PdfRendererView view) {
    // The entry is taken out, so each stored map is applied at most once.
    ReadableMap params = manager.pendingParams.remove(view);
    // A missing or null source opens nothing and sends no error.
    if (params == null || !params.hasKey("source") || params.isNull("source")) return;
    String source = params.getString("source");
    if (source.startsWith("file://")) source = source.substring("file://".length());
    boolean singlePage = params.hasKey("singlePage") && params.getBoolean("singlePage");
    // Falls back to 5, the same as the view's own default.
    float maxZoom = params.hasKey("maxZoom") ? (float) params.getDouble("maxZoom") : 5f;
    Runnable onError = () -> dispatch(view, new PdfViewEvent(UIManagerHelper.getSurfaceId(view), view.getId(), 0));
    // The task runs directly on the current thread, not on a background thread.
    new PdfLoadTask(view, singlePage, maxZoom, new File(source), onError).run();
  }

  private static void dispatch(PdfRendererView view, Event<?> event) {
    // If the context is not a ReactContext, or no dispatcher is found, the event is dropped.
    EventDispatcher dispatcher = view.getContext() instanceof ReactContext
        ? UIManagerHelper.getEventDispatcherForReactTag((ReactContext) view.getContext(), view.getId())
        : null;
    if (dispatcher != null) dispatcher.dispatchEvent(event);
  }
}
