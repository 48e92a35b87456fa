/*
 * A single `Function0` holds a receiver and an index. `invoke` switches on the index to run one of
 * many small bodies against the receiver, after casting it to the type that body expects. The
 * pairing is fixed when constructed: a receiver of the wrong type for its index fails with
 * `ClassCastException` on the first invoke. Results range from `Unit`, booleans and ints read from
 * dialog arguments to lists, iterators and built clients.
 */
package androidx.activity;

import android.os.BaseBundle;

import androidx.compose.foundation.gestures.Orientation;
import androidx.compose.foundation.text.TextLinkScope;
import androidx.compose.foundation.text.contextmenu.modifier.TextContextMenuModifierKt;
import androidx.compose.foundation.text.k2_2;
import androidx.compose.foundation.text.v1_2;
import androidx.compose.runtime.i1_2;
import androidx.compose.ui.h;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableNativeMap;
import com.ixleto.iot.appsdk.libapiclient.httpclient.HttpAPIClient;
import com.dratanex.care.repo.device.setup.BaseDevicSetupImpl;
import com.dratanex.commonui.dialog.CommonNewDialog;
import com.dratanex.core.DratanexRnActivity;
import com.dratanex.device.ble.BleDeviceSession;
import com.dratanex.iot.connect.bridge.WebViewLoadStateController;
import com.dratanex.iot.connect.ui.dialog.CommonEditNewDialog;
import com.dratanex.iot.connect.ui.dialog.common.VerticalButtonCommonDialog;
import com.dratanex.iot.connect.ui.user.ViewBindings;
import com.dratanex.rnmodule.communication.UGRNMQTTBridge;
import com.dratanex.rnmodule.communication.UGRNRTCXBridge;

import fragments.InvisibleFragmentOwner;
import kotlin.jvm.functions.Function0;
import menu.ContextMenuData;
import modifiers.ResettableNode;
import app.navigation.Action;
import app.caldatro.ReactHost2;
import reminder.ReminderManager;
import values.CapturedValue;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.collections.q_2;

import org.koin.compose.KoinApplicationKt;
import org.koin.core.KoinApplication;
import org.koin.core.instance.ScopedInstanceFactory;

public final class c0_2 implements Function0 {
    /**
     * Case selector for `invoke`; any value above 28 falls to the default branch.
     */
    public final int a;
    /**
     * Receiver object; its expected type depends on `a`.
     */
    public final Object b;

    public c0_2(Object receiver, int switchId) {
        this.a = switchId;
        this.b = receiver;
    }

    // Each index selects one captured body that works on the stored receiver.
    @Override
    public final Object invoke() {
        // Fallback results: `compareResult` supplies true, and `loopIndex`, while still 0,
        // supplies false through `loopIndex != 0`.
        boolean compareResult = true;
        int loopIndex = 0;
        Object target = this.b;
        switch (a) {
            case 0:
                e0_2 owner = (e0_2) target;
                return owner.new a_2();
            case 1:
                return ((androidx.compose.foundation.lazy.i0_2) target).j().f();
            case 2:
                return (androidx.compose.foundation.lazy.layout.f0_2) ((Function0) ((i1_2) target).getValue()).invoke();
            case 3:
                TextLinkScope textLinkState = (TextLinkScope) target;
                if (textLinkState != null) {
                    return ((Boolean) new androidx.compose.foundation.text.r_2(textLinkState, 1).invoke()).booleanValue();
                }
                // Reached only when the receiver is null, and always yields false.
                return loopIndex != 0;
            case 4:
                return new k2_2((Orientation) target);
            case 5:
                ((v1_2) target).onStop();
                return Unit.INSTANCE;
            case 6:
                h.c_2 node = (androidx.compose.foundation.text.contextmenu.modifier.l_2) target;
                if (node.n) {
                    return TextContextMenuModifierKt.a(node);
                }
                return ContextMenuData.NONE;
            case 7:
                ((androidx.room.h) target).getClass();
                return Unit.INSTANCE;
            case 8:
                return ((androidx.room.a_2.a_3) target).a(":memory:");
            case 9:
                return androidx.window.layout.f_2.e((androidx.window.layout.f_2) target);
            case 10:
                coil3.b_2 holder = (coil3.b_2) target;
                List decoders = holder.d;
                // Case 10 flattens the result of every decoder factory into one list, in list
                // order.
                ArrayList combinedList = new ArrayList();
                int count = decoders.size();
                loopIndex = 0;
                while (loopIndex < count) {
                    // Each entry is invoked and its `Iterable` result is passed with
                    // `combinedList` to `q_2.K`.
                    q_2.K(combinedList, (Iterable) ((Function0) decoders.get(loopIndex)).invoke());
                    ++loopIndex;
                }
                // The holder's list is replaced after reading, so a later invoke on the same
                // holder finds no factories and returns an empty list.
                holder.d = EmptyList.INSTANCE;
                return combinedList;
            case 11:
                return ReadableNativeMap.b((ReadableNativeMap) target);
            case 12:
                return ((BaseDevicSetupImpl) target).provideLazyValue();
            case 13:
                ReactHost2 reactHost = (ReactHost2) target;
                int flag = DratanexRnActivity.reserved;
                return reactHost;
            case 14:
                return ((Action) ((BleDeviceSession) target).stateFlow.getValue());
            case 15:
                WebViewLoadStateController controller = (WebViewLoadStateController) target;
                controller.updateLoadState(controller.currentUrlProvider.invoke());
                return Unit.INSTANCE;
            case 16:
                BaseBundle args16 = ((CommonEditNewDialog) target).getArguments();
                if (args16 != null) {
                    // `cancelable` defaults to true here, both when the key is absent and when
                    // there are no arguments.
                    return args16.getBoolean("cancelable", true);
                }
                return compareResult;
            case 17:
                BaseBundle args17 = ((VerticalButtonCommonDialog) target).getArguments();
                if (args17 != null) {
                    // The same key defaults to false for this dialog type.
                    return args17.getBoolean("cancelable", false);
                }
                return loopIndex != 0;
            case 18:
                return UGRNMQTTBridge.createLazyValue((UGRNMQTTBridge) target);
            case 19:
                return UGRNRTCXBridge.createEventEmitter((ReactApplicationContext) target);
            case 20:
                ResettableNode resettableNode = (ResettableNode) target;
                // `pendingValue` is cleared first, so the node calls that follow see no pending
                // value. This case always returns true.
                resettableNode.pendingValue = null;
                androidx.compose.ui.node.f_2.f(resettableNode).U();
                androidx.compose.ui.node.f_2.f(resettableNode).T();
                androidx.compose.ui.node.m_2.a(resettableNode);
                return Boolean.TRUE;
            case 21:
                BaseBundle args21 = ((CommonNewDialog) target).getArguments();
                if (args21 != null) {
                    // Gravity falls back to 80 when the key is absent or the dialog has no
                    // arguments.
                    return args21.getInt("dialogGravity", 80);
                }
                return 80;
            case 22:
                return KoinApplicationKt.u((KoinApplication) target);
            case 23:
                ReminderManager reminderManager = (ReminderManager) target;
                // Builds the reminder from its own factory and id; repeated invokes call `create`
                // again.
                return reminderManager.factory.create(reminderManager.reminderId);
            case 24:
                return android.support.v4.media.a_2.k(((InvisibleFragmentOwner) target).hashCode(), "InvisibleFragment-");
            case 25:
                return ScopedInstanceFactory.d((ScopedInstanceFactory) target);
            case 26:
                return ViewBindings.wrapArray((Object[]) target);
            case 27:
                // Returns whatever `iterator()` yields on each invoke, not one shared iterator.
                return ((Iterable) target).iterator();
            case 28:
                return HttpAPIClient.buildClient((HttpAPIClient) target);
            default:
                // Any unlisted index only casts the receiver and returns it.
                return (CapturedValue) target;
        }
    }
}
