/*
 * Delivers one finished typeface result to every consumer queued under a key in
 * FontFetcher.pendingReplies. The list is taken out under FontFetcher.lock first.
 */
package text.fontload;

import androidx.collection.p0_2;
import androidx.core.util.Consumer;

import java.util.ArrayList;

public final class CallbackDispatcher implements Consumer {

    public final String key;

    public CallbackDispatcher(String key) {
        this.key = key;
    }

    @Override
    public final void accept(Object obj) {
        FontFetcher.TypefaceResult result = (FontFetcher.TypefaceResult) obj;
        ArrayList callbacks;
        // The list is removed while holding the lock, and the consumers run after the lock is
        // released.
        synchronized (FontFetcher.lock) {
            p0_2 pending = FontFetcher.pendingReplies;
            callbacks = (ArrayList) pending.get(key);
            // No list means the replies were already delivered or none were queued, so nothing is
            // called.
            if (callbacks == null) {
                return;
            }
            pending.remove(key);
        }
        for (int i = 0; i < callbacks.size(); i++) {
            ((Consumer) callbacks.get(i)).accept(result);
        }
    }
}
