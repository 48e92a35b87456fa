/*
 * Reports a failed font load: when run, it passes the stored status code to the holder's callback,
 * and skips this if no callback is set.
 */
package text.fontload;

import fontcompat.TypefaceLoader;
import fontresources.FontResources;

public final class ErrorApplyRunnable implements Runnable {

    public final TypefaceLoader.CallbackHolder result;
    public final int resultCode;

    public ErrorApplyRunnable(TypefaceLoader.CallbackHolder holder, int resultCode) {
        this.result = holder;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        FontResources.FontCallback callback = result.callback;
        if (callback != null) {
            callback.onLoadFailed(resultCode);
        }
    }
}
