/*
 * Forwards a fetched typeface result to a TypefaceResultHandler. A null result is replaced by one
 * with status -3, so the handler always receives a result.
 */
package text.fontload;

import androidx.core.util.Consumer;

public final class ResultConsumer implements Consumer {

    public final TypefaceResultHandler handler;

    public ResultConsumer(TypefaceResultHandler typefaceResultHandler) {
        this.handler = typefaceResultHandler;
    }

    @Override
    public final void accept(Object obj) {
        FontFetcher.TypefaceResult result = (FontFetcher.TypefaceResult) obj;

        if (result == null) {
            result = new FontFetcher.TypefaceResult(-3);
        }
        this.handler.dispatchResult(result);
    }
}
