/*
 * Static helpers that read a View's autofill id and content-capture session, mark a view important
 * for content capture, and wrap the view's autofill id. toAutofillWrapper is the version gate:
 * below API 26 it returns null, so every caller must handle a null result.
 */
package autofill.capture;

import android.os.Build;
import android.view.View;
import android.view.autofill.AutofillId;
import android.view.contentcapture.ContentCaptureSession;

public final class AutofillCompat {

    public static final class AutofillIdAccess {
        public static AutofillId getAutofillId(View view) {
            return view.getAutofillId();
        }
    }

    public static final class ContentCaptureSessionAccess {
        public static ContentCaptureSession getContentCaptureSession(View view) {
            return view.getContentCaptureSession();
        }
    }

    public static final class ContentCaptureSetter {
        public static void setImportantForCapture(View view) {
            // The value 1 is the platform's IMPORTANT_FOR_CONTENT_CAPTURE_YES flag.
            view.setImportantForContentCapture(1);
        }
    }

    public static AutofillWrapper toAutofillWrapper(View view) {
        if (Build.VERSION.SDK_INT < 26) {
            return null;
        }
        return new AutofillWrapper(AutofillIdAccess.getAutofillId(view));
    }
}
