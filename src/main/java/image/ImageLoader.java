/*
 * Declares loading an image URL into an ImageView with a fallback resource id, and clearing the
 * view.
 */
package image;

import android.widget.ImageView;

public interface ImageLoader {
    void clear(ImageView imageView);

    void load(ImageView imageView, String url, int defaultResId);
}
