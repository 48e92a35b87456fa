package com.dratanex.thingmodel;

import androidx.annotation.NonNull;

import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel;

import devicedata.state.DeviceDataStateStore;

import java.util.Map;
import java.util.Set;

import kotlin.coroutines.Continuation;

/** Interaction surface of a thing model at runtime. */
public interface ThingModelClient {
    String getProductKey();

    PowerBankThingModelDefinition getDefinition();

    DeviceDataStateStore getConnectionState();

    ThingSourceChannel getSourceChannel();

    boolean supportsProperties(@NonNull Set<String> propertyIds);

    boolean supportsService(@NonNull String serviceId);

    /**
     * Suspending call. The Object returned is either the ThingWriteResult itself or the coroutine
     * suspension marker; in the second case the result arrives later through continuation.
     */
    @NonNull
    Object writeProperties(@NonNull Map<String, ? extends Object> properties, long timeoutMs,
            @NonNull Continuation<? super ThingWriteResult> continuation)
            throws ThingModelRuntimeException;

    /**
     * Suspending call with the same contract, delivering a ThingServiceResult.
     */
    @NonNull
    Object invokeService(@NonNull String serviceId, @NonNull Map<String, ? extends Object> arguments,
            long timeoutMs, @NonNull Continuation<? super ThingServiceResult> continuation)
            throws ThingModelRuntimeException;

    boolean isAvailable();
}
