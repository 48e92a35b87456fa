/*
 * Fetches a typeface for a single font request. call wraps the request in a read-only one-element
 * list and passes it, with the name, context and style, to FontFetcher.fetchTypeface.
 */
package text.fontload;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

public final class FontLoadCallable implements Callable {

    public final String name;
    public final Context context;
    public final FontRequest loader;
    public final int style;

    public FontLoadCallable(String name, Context context, FontRequest provider, int style) {
        this.name = name;
        this.context = context;
        this.loader = provider;
        this.style = style;
    }

    @Override
    public final Object call() throws Exception {
        Object[] requests = new Object[]{this.loader};
        ArrayList list = new ArrayList(1);
        Object request = requests[0];
        // A null request throws NullPointerException here before the fetcher is reached.
        Objects.requireNonNull(request);
        list.add(request);
        List requestList = Collections.unmodifiableList(list);
        String name = this.name;
        // No catch here, so any exception from the fetch propagates out of call, unlike
        // FontLoadTask.
        return FontFetcher.fetchTypeface(name, this.context, requestList, this.style);
    }
}
