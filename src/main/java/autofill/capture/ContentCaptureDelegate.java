/*
 * Forwards content-capture events for one host view and its virtual children to a platform
 * ContentCaptureSession. Every method is gated on API 29 or later. Below that, the void methods do
 * nothing and the two methods that return values return null, so callers must handle null. The
 * session is stored as an Object and passed through a helper before each call, except in c, which
 * casts it directly. Ids for virtual children are always built under the host view's own autofill
 * id.
 */
package autofill.capture;

import android.os.Build;
import android.view.View;
import android.view.ViewStructure;
import android.view.autofill.AutofillId;
import android.view.contentcapture.ContentCaptureSession;

import java.util.Objects;

public final class ContentCaptureDelegate implements androidx.compose.ui.contentcapture.d_2 {
    public final Object session;
    public final View view;

    public ContentCaptureDelegate(ContentCaptureSession contentCaptureSession, View view) {
        this.session = contentCaptureSession;
        this.view = view;
    }

    @Override
    public final ViewStructureWrapper a(AutofillId autofillId, long virtualChildId) {
        if (Build.VERSION.SDK_INT >= 29) {
            return new ViewStructureWrapper(android.support.v4.media.a_2.i(this.session).newVirtualViewStructure(autofillId, virtualChildId));
        }
        return null;
    }

    @Override
    public final void b(AutofillId autofillId) {
        if (Build.VERSION.SDK_INT >= 29) {
            android.support.v4.media.a_2.i(this.session).notifyViewDisappeared(autofillId);
        }
    }

    @Override
    public final void c(AutofillId autofillId, String str) {
        if (Build.VERSION.SDK_INT >= 29) {
            ((ContentCaptureSession) this.session).notifyViewTextChanged(autofillId, str);
        }
    }

    @Override
    public final void d(ViewStructure viewStructure) {
        if (Build.VERSION.SDK_INT >= 29) {
            android.support.v4.media.a_2.i(this.session).notifyViewAppeared(viewStructure);
        }
    }

    @Override
    public final AutofillId e(long virtualChildId) {
        if (Build.VERSION.SDK_INT >= 29) {
            ContentCaptureSession contentCaptureSession = android.support.v4.media.a_2.i(this.session);
            AutofillWrapper autofillWrapper = AutofillCompat.toAutofillWrapper(this.view);
            Objects.requireNonNull(autofillWrapper);
            // Builds the child id from the host view's autofill id plus virtualChildId.
            // requireNonNull cannot fail here, because toAutofillWrapper only returns null below
            // API 26 and this branch needs 29.
            return contentCaptureSession.newAutofillId(android.support.v4.media.session.a_2.g(autofillWrapper.autofillId), virtualChildId);
        }
        return null;
    }

    @Override
    public final void flush() {
        if (Build.VERSION.SDK_INT >= 29) {
            ContentCaptureSession contentCaptureSession = android.support.v4.media.a_2.i(this.session);
            AutofillWrapper autofillWrapper = AutofillCompat.toAutofillWrapper(this.view);
            Objects.requireNonNull(autofillWrapper);
            // Reports the host's virtual children as gone, passing a one-element array that holds
            // Long.MIN_VALUE as the child id.
            contentCaptureSession.notifyViewsDisappeared(android.support.v4.media.session.a_2.g(autofillWrapper.autofillId), new long[]{Long.MIN_VALUE});
        }
    }
}
