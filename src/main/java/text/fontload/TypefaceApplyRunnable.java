/*
 * Delivers a loaded typeface: when run, it passes the typeface to the holder's callback, or does
 * nothing if no callback is set.
 */
package text.fontload;

import android.graphics.Typeface;

import fontcompat.TypefaceLoader;
import fontresources.FontResources;

public final class TypefaceApplyRunnable implements Runnable {

    public final TypefaceLoader.CallbackHolder result;
    public final Typeface typeface;

    public TypefaceApplyRunnable(TypefaceLoader.CallbackHolder holder, Typeface typeface) {
        this.result = holder;
        this.typeface = typeface;
    }

    @Override
    public final void run() {
        // The callback is read when run, not when queued, so a change to the holder in between
        // takes effect.
        FontResources.FontCallback callback = result.callback;
        if (callback != null) {
            callback.onTypefaceLoaded(typeface);
        }
    }
}
