package com.dratanex.care.domain.repo;

import com.dratanex.care.domain.model.WifiInfo;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.m1_2;

public interface WifiRepository extends IRefreshingRepository, DisposableRepository {
    m1_2 getWifiListFlow();

    /**
     * Coroutine-style call: the Continuation receives a Result of Unit, and the Object return may
     * be the suspension marker.
     */
    Object connectWifi(WifiInfo wifiInfo, Continuation<? super Result<Unit>> $completion);
}
