/*
 * Keeps a mutable list of Intents along with the f_2 host passed at construction.
 * ParentIntentSource lets a caller supply a parent Intent.
 */
package app.compat;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

public final class IntentList implements Iterable<Intent> {
    public final ArrayList<Intent> intents = new ArrayList<Intent>();
    public final androidx.appcompat.app.f_2 host;

    public IntentList(androidx.appcompat.app.f_2 host) {
        this.host = host;
    }

    @Deprecated
    @Override
    public final Iterator<Intent> iterator() {
        // Returns the live list iterator, so removing through it edits intents.
        return this.intents.iterator();
    }

    public interface ParentIntentSource {

        Intent getSupportParentActivityIntent();
    }
}
