/*
 * Fetches a typeface for a prepared list of entries when called. Anything thrown during the fetch
 * becomes a result instead.
 */
package text.fontload;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class FontLoadTask implements Callable {

    public final String name;
    public final Context context;
    public final ArrayList entries;
    public final int style;

    public FontLoadTask(String name, Context context, ArrayList entries, int style) {
        this.name = name;
        this.context = context;
        this.entries = entries;
        this.style = style;
    }

    @Override
    public final Object call() {
        try {
            return FontFetcher.fetchTypeface(
                    this.name,
                    this.context,
                    this.entries,
                    this.style
            );
        } catch (Throwable e) {
            // Catching Throwable turns even errors into a result with status -3, so this task
            // never throws.
            return new FontFetcher.TypefaceResult(-3);
        }
    }
}
