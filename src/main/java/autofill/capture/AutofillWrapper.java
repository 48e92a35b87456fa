/*
 * Holds an autofill id in an Object field and hands it back through a static helper in
 * getAutofillId; ContentCaptureDelegate reads the field directly.
 */
package autofill.capture;

import android.view.autofill.AutofillId;

public final class AutofillWrapper {
    public final Object autofillId;

    public AutofillWrapper(AutofillId autofillId) {
        this.autofillId = autofillId;
    }

    public final AutofillId getAutofillId() {
        return android.support.v4.media.session.a_2.g(this.autofillId);
    }
}
