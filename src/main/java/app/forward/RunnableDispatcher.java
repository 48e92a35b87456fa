/*
 * Lets one Runnable class stand for many deferred actions. The constructor stores a target object
 * and a kind, and run casts target to the type that kind expects, then calls the matching action
 * once. Kinds 0 to 22 each have their own case, and any other value falls to the default, which
 * treats target as a UPageTitleLayout. Callers must pair each kind with a target of the right
 * type, or run throws ClassCastException.
 */
package app.forward;

import androidx.activity.k_2;
import androidx.compose.ui.platform.AndroidComposeView;
import androidx.fragment.app.c0_2;
import androidx.fragment.app.m0_2;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieTask;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.devsupport.DefaultDevLoadingViewImplementation;
import com.facebook.react.devsupport.DevSupportManagerBase;
import com.facebook.react.devsupport.DevSupportManagerBase$fetchSplitBundleAndCreateBundleLoader$1$1;
import com.facebook.react.devsupport.LogBoxModule;
import com.facebook.react.devsupport.PerfMonitorOverlayViewManager;
import com.facebook.react.modules.debug.FpsDebugFrameCallback;
import com.facebook.react.packagerconnection.ReconnectingWebSocket;
import com.facebook.react.uimanager.events.FabricEventDispatcher;
import com.google.android.material.button.MaterialButton;
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter;
import com.ixleto.iot.appsdk.libcommon.utils.ThreadSingleExecutor;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.swmansion.gesturehandler.core.GestureHandler;
import com.swmansion.rnscreens.NativeProxy;
import com.swmansion.rnscreens.Screen;
import com.dratanex.common.utils.RtcPublishResultTask;
import com.dratanex.rnmodule.communication.BaseRNBridge;
import com.dratanex.rnmodule.communication.DratanexNativeView;
import com.dratanex.uikit.widget.UPageTitleLayout;

import app.refresh.f_2;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/** Runs one of several deferred actions on {@code target}, chosen by {@code kind}. */
public final class RunnableDispatcher implements Runnable {
    /**
     * Picks the case in run; values outside 0 to 22 all reach the default branch.
     */
    public final int kind;
    /**
     * Its runtime type must match what the chosen case casts it to.
     */
    public final Object target;

    public RunnableDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MaterialButton.a((MaterialButton) target);
                return;
            case 1:
                k_2.l((k_2) target);
                return;
            case 2:
                // This acts on the view's root node rather than on the view itself.
                AndroidComposeView.P(((AndroidComposeView) target).getRoot());
                return;
            case 3:
                {
                    ((gg.a_2) target).invoke();
                    return;
                }
            case 4:
                m0_2.c(4, (ArrayList) target);
                return;
            case 5:
                // Each entry only has getClass called on it, which throws NullPointerException if
                // an entry is null.
                for (c0_2.n_2 entry : ((c0_2) target).o) {
                    entry.getClass();
                }
                return;
            case 6:
                LottieCompositionFactory.r((InputStream) target);
                return;
            case 7:
                LottieTask.a((LottieTask) target);
                return;
            case 8:
                CatalystInstanceImpl.f((CatalystInstanceImpl) target);
                return;
            case 9:
                DefaultDevLoadingViewImplementation.c((DefaultDevLoadingViewImplementation) target);
                return;
            case 10:
                DevSupportManagerBase$fetchSplitBundleAndCreateBundleLoader$1$1.b((DevSupportManagerBase) target);
                return;
            case 11:
                LogBoxModule.b((LogBoxModule) target);
                return;
            case 12:
                PerfMonitorOverlayViewManager.b((PerfMonitorOverlayViewManager) target);
                return;
            case 13:
                FpsDebugFrameCallback.a((FpsDebugFrameCallback) target);
                return;
            case 14:
                ReconnectingWebSocket.a((ReconnectingWebSocket) target);
                return;
            case 15:
                FabricEventDispatcher.a((FabricEventDispatcher) target);
                return;
            case 16:
                {
                    Screen screen = (Screen) target;
                    ConcurrentHashMap<Integer, WeakReference<Screen>> screens = NativeProxy.a;
                    // Here q works as a once-only guard: g runs on the first call for a screen,
                    // and later runs do nothing while q stays true.
                    if (!screen.q) {
                        screen.q = true;
                        screen.g(screen);
                    }
                    return;
                }
            case 17:
                {
                    ((RtcPublishResultTask) target).invoke();
                    return;
                }
            case 18:
                BaseRNBridge.runPosted((BaseRNBridge) target);
                return;
            case 19:
                DratanexNativeView.applyErrorStyle((DratanexNativeView) target);
                return;
            case 20:
                {
                    SmartRefreshLayout layout = (SmartRefreshLayout) target;
                    ka.c_2 creator = SmartRefreshLayout.P0;
                    f_2 delayedTask = new f_2(layout, 0, false);
                    // Rather than acting now, this schedules an f_2 for the layout on z0 to run
                    // 2000 ms later.
                    layout.z0.postDelayed(delayedTask, 2000);
                    return;
                }
            case 21:
                EventEmitter.runPosted((ThreadSingleExecutor) target);
                return;
            case 22:
                ((GestureHandler) target).e();
                return;
            default:
                {
                    UPageTitleLayout layout = (UPageTitleLayout) target;
                    int stable = UPageTitleLayout.stable;
                    // The default branch catches every kind above 22, so any unknown kind lands
                    // here.
                    layout.updateLayout();
                }
        }
    }
}
