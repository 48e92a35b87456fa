/*
 * Runnable that applies display options to a PDF view and loads a file into it. When opening the
 * file fails, it runs the given error callback instead.
 */
package com.github.dorribex.reactNativePdfRenderer;

import android.view.View;

import com.github.dorribex.reactNativePdfRenderer.modules.PdfRendererView;

import java.io.File;
import java.io.IOException;

public final class PdfLoadTask implements Runnable {
  public final PdfRendererView view;
  public final boolean singlePage;
  public final float maxZoom;
  public final File file;
  public final Runnable onError;

  public PdfLoadTask(PdfRendererView view, boolean singlePage, float maxZoom, File file, Runnable onError) {
    this.view = view;
    this.singlePage = singlePage;
    this.maxZoom = maxZoom;
    this.file = file;
    this.onError = onError;
  }

  @Override
  public void run() {
    // Apply the display options, then open the file and re-layout
    try {
      view.setSinglePage(singlePage);
      view.setMaxZoom(maxZoom);
      // Single-page mode disables overscroll; otherwise overscroll shows only when the content can
      // scroll.
      view.setOverScrollMode(singlePage ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_IF_CONTENT_SCROLLS);
      view.openFile(file);
      // loading is cleared only after openFile succeeds. On IOException it keeps its value and
      // requestLayout is skipped.
      view.loading = false;
      view.requestLayout();
    } catch (IOException ioe) {
      // Only IOException is caught, so other exceptions from the view escape run.
      onError.run();
    }
  }
}
