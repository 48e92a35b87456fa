/*
 * Sends a typeface result to the holder's callback through the executor. Status 0 queues a
 * TypefaceApplyRunnable with the typeface; any other status queues an ErrorApplyRunnable with that
 * status.
 */
package text.fontload;

import android.graphics.Typeface;

import fontcompat.TypefaceLoader;

public final class TypefaceResultHandler {

    public final TypefaceLoader.CallbackHolder holder;
    public final CallbackExecutor executor;

    public TypefaceResultHandler(TypefaceLoader.CallbackHolder holder, CallbackExecutor executor) {
        this.holder = holder;
        this.executor = executor;
    }

    public final void dispatchResult(FontFetcher.TypefaceResult result) {
        int status = result.status;
        CallbackExecutor executor = this.executor;
        TypefaceLoader.CallbackHolder holder = this.holder;
        if (status == 0) {
            Typeface typeface = result.typeface;
            executor.execute(new TypefaceApplyRunnable(holder, typeface));
            return;
        }
        // Example: a failed fetch with status -3 becomes onLoadFailed(-3) on the executor.
        executor.execute(new ErrorApplyRunnable(holder, status));
    }
}
