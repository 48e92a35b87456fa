/*
 * One class implements several single-method interfaces. Each implementation casts the one shared
 * field `a` to the type it expects and forwards to a static or instance call on it. Only the
 * interface matching the object passed at construction works; calling another throws
 * `ClassCastException` at its cast.
 */
package androidx.activity;

import com.facebook.react.bridge.queue.QueueThreadExceptionHandler;
import com.facebook.react.devsupport.DevSupportManagerBase;
import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.views.text.internal.span.ReactStrikethroughSpan;
import com.facebook.react.views.textinput.ReactEditText;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol;

import fragments.ResultRequest;
import fragments.ResultTask;

import rtcx.im.sdk.LoginCallback;
import rtcx.im.sdk.SigConnection;

public final class d0_2 implements androidx.compose.ui.graphics.colorspace.i_2, androidx.core.util.f_2,
        QueueThreadExceptionHandler, androidx.core.util.e_2, ObjectConstructor, e.b_2, LoginCallback,
        com.google.android.material.navigation.m_2.b_2 {
    public final Object a;

    public d0_2(Object owner) {
        this.a = owner;
    }

    @Override
    public void OnLogin(SigConnection sigConnection, int code, byte[] data, byte[] extraData) {
        AbstractSignalingProtocol.handleLogin((AbstractSignalingProtocol) this.a, sigConnection, code, data, extraData);
    }

    @Override
    public Object construct() {
        // The stored value must be a `String` here; it is handed to `ConstructorConstructor.d`.
        return ConstructorConstructor.d((String) this.a);
    }

    @Override
    public double d(double v) {
        androidx.compose.ui.graphics.colorspace.t_2 target = (androidx.compose.ui.graphics.colorspace.t_2) this.a;
        // The `table` local is unused; the result comes from `e_2.c` applied to the stored `t_2`
        // and the input.
        float[] table = androidx.compose.ui.graphics.colorspace.e_2.a;
        return androidx.compose.ui.graphics.colorspace.e_2.c(target, v);
    }

    @Override
    public Object get() {
        return DevSupportManagerBase.v((DevSupportManagerBase) this.a);
    }

    @Override
    public void handleException(Exception exception) {
        ReactHostImpl.B((ReactHostImpl) this.a, exception);
    }

    @Override
    public void onActivityResult(Object activityResult) {
        ResultRequest request = (ResultRequest) this.a;
        // On any result, the request receives a new `ResultTask` with index 0 to run; the result
        // object itself is not passed on.
        request.runOnResult(new ResultTask(request, 0));
    }

    @Override
    public boolean test(Object span) {
        // Decides per span whether it passes, by handing the editor and the cast strikethrough
        // span to `ReactEditText.d`.
        return ReactEditText.d((ReactEditText) this.a, (ReactStrikethroughSpan) span);
    }
}
