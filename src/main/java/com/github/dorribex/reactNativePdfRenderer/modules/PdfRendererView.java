/*
 * Shows one PDF as a vertical list of ImageView rows, each holding a bitmap that PdfRenderer draws
 * when the adapter binds that row. openFile swaps in a new renderer and descriptor, resets the
 * reported position and reloads the adapter, whose item count comes from getPageCount. Both
 * scrolling and openFile call notifyPageChange, which calls the listener only when the first
 * visible position or the page count has changed. A pinch scales the whole view between 1 and
 * maxZoom. close releases the renderer and the file descriptor and leaves the list with no rows.
 */
package com.github.dorribex.reactNativePdfRenderer.modules;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;

/**
 * A vertical list of the pages of one PDF file, each drawn to a bitmap through Android's
 * PdfRenderer as it scrolls into view. Pinch zoom scales the list up to maxZoom; the first visible
 * page is reported to the page-change listener.
 */
public class PdfRendererView extends RecyclerView {

  /** Told the first visible page and the page count when either changes. */
  public interface OnPageChangeListener {
    void onPageChange(int position, int total);
  }

  /** True until a file has been opened; the manager's load task clears it. */
  public boolean loading = true;

  /**
   * Null before openFile and after close; getPageCount then returns 0, so the adapter binds no
   * rows and renderPage is not reached.
   */
  private PdfRenderer renderer;
  /**
   * Opened by openFile and released by close, after the renderer.
   */
  private ParcelFileDescriptor descriptor;
  private boolean singlePage;
  /**
   * Upper bound for zoom; setMaxZoom never lets it drop below 1.
   */
  private float maxZoom = 5f;
  private float maxPageResolution = 2048f;
  private int distanceBetweenPages = 16;
  /**
   * Current scale applied with setScaleX and setScaleY, kept between 1 and maxZoom by onScale.
   */
  private float zoom = 1f;
  /**
   * Both start at -1, which no real position or count equals, so the first notifyPageChange always
   * reaches the listener.
   */
  private int lastPosition = -1;
  private int lastTotal = -1;
  private OnPageChangeListener pageChangeListener;
  private final ScaleGestureDetector scaleDetector;

  public PdfRendererView(Context context) {
    super(context);
    // A LinearLayoutManager lays rows out vertically by default, and notifyPageChange relies on
    // this type to find the first visible row.
    setLayoutManager(new LinearLayoutManager(context));
    setAdapter(new PageAdapter());
    addItemDecoration(new ItemDecoration() {
      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
        // Every page, including the last, gets this gap below it in pixels; the field is read
        // whenever RecyclerView computes item offsets.
        outRect.bottom = distanceBetweenPages;
      }
    });
    addOnScrollListener(new OnScrollListener() {
      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        notifyPageChange();
      }
    });
    scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScale(@NonNull ScaleGestureDetector detector) {
        // Example: zoom 4.5 with a scale factor of 1.2 gives 5.4, which is clamped to the default
        // maxZoom of 5; pinching in never takes it below 1.
        zoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
        setScaleX(zoom);
        setScaleY(zoom);
        return true;
      }
    });
  }

  public void setOnPageChangeListener(OnPageChangeListener listener) {
    pageChangeListener = listener;
  }

  public void setSinglePage(boolean singlePage) {
    this.singlePage = singlePage;
  }

  public void setMaxZoom(float maxZoom) {
    // A value below 1 becomes 1, so the zoom range is never empty.
    this.maxZoom = Math.max(1f, maxZoom);
  }

  /** Longest side, in pixels, of a rendered page bitmap. */
  public void setMaxPageResolution(float maxPageResolution) {
    this.maxPageResolution = maxPageResolution;
  }

  public void setDistanceBetweenPages(float distance) {
    // Rounded to whole pixels, so 16.6 becomes 17.
    this.distanceBetweenPages = Math.round(distance);
  }

  /** Opens [file] in place of the current document; an unreadable or invalid PDF throws. */
  public void openFile(File file) throws IOException {
    // Releases the previous document before the new file is opened.
    close();
    descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    try {
      // PdfRenderer throws IOException for a file it cannot parse and SecurityException for a
      // password-protected one.
      renderer = new PdfRenderer(descriptor);
    } catch (IOException | RuntimeException e) {
      close();
      // RuntimeExceptions are wrapped so that callers need to handle only IOException.
      throw e instanceof IOException ? (IOException) e : new IOException(e);
    }
    // Resets the last position so that the new document's first position is reported even when it
    // equals the old one.
    lastPosition = -1;
    getAdapter().notifyDataSetChanged();
    notifyPageChange();
  }

  public int getPageCount() {
    if (renderer == null) return 0;
    // Example: a 12-page file with singlePage set gives 1, and an empty file gives 0.
    return singlePage ? Math.min(1, renderer.getPageCount()) : renderer.getPageCount();
  }

  /**
   * Draws page [index] on white at [width] pixels wide (height from the page's aspect ratio),
   * both sides capped by maxPageResolution.
   */
  public Bitmap renderPage(int index, int width) {
    // PdfRenderer allows only one page to be open at a time; try-with-resources closes this page
    // before the next row binds.
    try (PdfRenderer.Page page = renderer.openPage(index)) {
      // Example: a 612x792 page at width 1080 gives min(1.765, 2048/792 = 2.586), so the bitmap is
      // 1080x1398; at width 3000 the cap wins and gives 1583x2048.
      float scale = Math.min(width / (float) page.getWidth(), maxPageResolution / Math.max(page.getWidth(), page.getHeight()));
      // The floor of 1 keeps createBitmap from getting a zero size for a tiny page.
      int w = Math.max(1, Math.round(page.getWidth() * scale));
      int h = Math.max(1, Math.round(page.getHeight() * scale));
      Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      // render draws on top of what is already in the bitmap, so parts of the page with no fill
      // show white.
      bitmap.eraseColor(Color.WHITE);
      page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
      return bitmap;
    }
  }

  public void close() {
    if (renderer != null) {
      renderer.close();
      renderer = null;
    }
    if (descriptor != null) {
      try {
        descriptor.close();
      } catch (IOException ignored) {
        // Nothing is left to release.
      }
      descriptor = null;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The detector sees each event first and the RecyclerView still gets it, so a pinch can also
    // scroll the list.
    scaleDetector.onTouchEvent(event);
    return super.onTouchEvent(event);
  }

  private void notifyPageChange() {
    LayoutManager layoutManager = getLayoutManager();
    // findFirstVisibleItemPosition returns -1 when there are no rows, and max turns that into 0,
    // so an empty document reports (0, 0).
    int position = layoutManager instanceof LinearLayoutManager
        ? Math.max(0, ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition())
        : 0;
    int total = getPageCount();
    // Without a listener, lastPosition and lastTotal stay as they were.
    if (pageChangeListener != null && (position != lastPosition || total != lastTotal)) {
      lastPosition = position;
      lastTotal = total;
      pageChangeListener.onPageChange(position, total);
    }
  }

  private final class PageAdapter extends Adapter<ViewHolder> {
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      ImageView image = new ImageView(parent.getContext());
      // adjustViewBounds combined with a WRAP_CONTENT height gives each row the height of its
      // bitmap's aspect ratio at full width.
      image.setAdjustViewBounds(true);
      image.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      // ViewHolder is abstract, so an empty anonymous subclass is created.
      return new ViewHolder(image) {};
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
      // Before the first layout getWidth() is 0, so the screen width is used instead.
      int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
      ((ImageView) holder.itemView).setImageBitmap(renderPage(position, width));
    }

    @Override
    public int getItemCount() {
      return getPageCount();
    }
  }
}
