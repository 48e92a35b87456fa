/*
 * Packs many zero-argument lambdas into one Function0: caseId picks a branch in invoke, and
 * receiver is the object that branch casts and reads. The branches create bridge or lazy values,
 * read dialog arguments with defaults, reset a selection node, convert the values of a map, or
 * build a serial descriptor for kotlin.Unit. A receiver whose type does not match its caseId
 * causes a ClassCastException when invoke runs.
 */
package com.dratanex.rnmodule.communication;

import android.os.Bundle;

import androidx.compose.ui.node.m_2;

import com.facebook.react.bridge.ReactApplicationContext;
import com.dratanex.commonui.dialog.CommonNewDialog;
import com.dratanex.rnmodule.rn.CustomReactFragment;
import com.dratanex.uikit.dialog.DeviceFoundDialog;
import com.dratanex.uikit.dialog.UInputDialog;

import descriptors.Descriptor;
import descriptors.DescriptorBuilders;
import descriptors.DescriptorKind;

import dispatch.SwitchLambda;

import kotlin.jvm.functions.Function0;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;

import mapping.EntryMapHolder;
import mapping.EntryMapSource;

import okio.internal.ResourceFileSystem;

import org.koin.core.component.KoinScopeComponent;
import org.koin.core.component.KoinScopeComponentKt;

import serializers.SingletonSerializer;

import textselection.SelectionNode;
import textselection.SelectionRememberObserver;

public final class SwitchInvoker implements Function0 {
    public final int caseId;
    /**
     * Its type must match the cast in the branch that caseId selects.
     */
    public final Object receiver;

    public SwitchInvoker(Object receiver, int caseId) {
        this.caseId = caseId;
        this.receiver = receiver;
    }

    /**
     * Always selects case 7; source is not stored.
     */
    public SwitchInvoker(EntryMapHolder holder, EntryMapSource source) {
        this.caseId = 7;
        this.receiver = holder;
    }

    @Override
    public final Object invoke() {
        switch (this.caseId) {
            case 0:
                return UGRNBluetoothBridge.createForContext((ReactApplicationContext) this.receiver);
            case 1:
                return CustomReactFragment.createLazyValue((CustomReactFragment) this.receiver);
            case 2:
                // Reads the flag from the dialog's arguments, false when the key is absent.
                return Boolean.valueOf(((DeviceFoundDialog) this.receiver).requireArguments().getBoolean("arg_device_found_dialog_show_mac_address", false));
            case 3:
                return ((UInputDialog) this.receiver).provideLazyValue();
            case 4:
                return ((SelectionRememberObserver) this.receiver).state.value;
            case 5:
                SelectionNode selectionNode = (SelectionNode) this.receiver;
                // Clears cachedState first, then runs the node calls and reports true.
                selectionNode.cachedState = null;
                androidx.compose.ui.node.f_2.f(selectionNode).U();
                androidx.compose.ui.node.f_2.f(selectionNode).T();
                m_2.a(selectionNode);
                return Boolean.TRUE;
            case 6:
                Bundle arguments = ((CommonNewDialog) this.receiver).getArguments();
                // A missing arguments bundle or a missing key both yield true.
                return Boolean.valueOf(arguments != null ? arguments.getBoolean("cancelOutside", true) : true);
            case 7:
                EntryMapHolder holder = (EntryMapHolder) this.receiver;
                Map entries = holder.entries;
                if (entries != null) {
                    // Presized from the entry count; keys stay unchanged and keep the source
                    // iteration order, so entries {a, b} become {a: converted value of a, b:
                    // converted value of b} in that order.
                    LinkedHashMap converted = new LinkedHashMap(MapsKt.mapCapacity(entries.size()));
                    for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
                        Object key = entry.getKey();
                        com.facebook.cache.disk.b_2 value = (com.facebook.cache.disk.b_2) entry.getValue();
                        converted.put(key, holder.converter.convert(value));
                    }
                    return converted;
                }
                // A null entries map gives an empty map rather than null.
                return MapsKt.emptyMap();
            case 8:
                return ResourceFileSystem.k((ResourceFileSystem) this.receiver);
            case 9:
                return KoinScopeComponentKt.b((KoinScopeComponent) this.receiver);
            // Any caseId outside 0 to 9 lands here and treats receiver as a SingletonSerializer.
            // It builds an object-kind descriptor named kotlin.Unit with no element descriptors.
            default:
                SingletonSerializer serializer = (SingletonSerializer) this.receiver;
                return DescriptorBuilders.build("kotlin.Unit", DescriptorKind.ObjectKind.INSTANCE, new Descriptor[0], new SwitchLambda(serializer, 19));
        }
    }
}
