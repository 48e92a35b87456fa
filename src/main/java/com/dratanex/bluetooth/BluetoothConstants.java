/*
 * Fixed BLE configuration built once in the static initializer: one map of named configurations to
 * their service and send/receive characteristic UUIDs, and one map of known device names.
 */
package com.dratanex.bluetooth;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import util.CollectionUtils;

/**
 * 设备配置常量
 */
public final class BluetoothConstants {

    /**
     * 设备 Service/Characteristic UUID 配置
     *
     * Key: 配置名称
     * Value: 包含 SERVICE_ID, CHARACTERISTIC_SEND, CHARACTERISTIC_RECEIVE
     */
    public static final Map<String, Map<String, String>> DEVICE_SERVICES;

    /**
     * 已知设备名称映射
     */
    public static final Map<String, String> KNOWN_DEVICES;

    static {
        // PowerRoam 设备配置
        Map<String, String> map = MapsKt.mapOf(
                new Pair<>("SERVICE_ID", "0000ABF0-0000-1000-8000-00805F9B34FB"),
                new Pair<>("CHARACTERISTIC_SEND", "0000ABF1-0000-1000-8000-00805F9B34FB"),
                new Pair<>("CHARACTERISTIC_RECEIVE", "0000ABF2-0000-1000-8000-00805F9B34FB"));
        // Only the "PowerRoam" key exists, holding the three-entry UUID map built above, so a
        // lookup for any other configuration name returns null.
        DEVICE_SERVICES = MapsKt.mapOf(new Pair<>("PowerRoam", map));
        // Only one device name is present, so any other advertised name misses.
        KNOWN_DEVICES = MapsKt.mapOf(new Pair<>("DRATANEX PB610", ""));
        // 结果未保存
        CollectionUtils.setOf(new String[]{
                "DRATANEX Nexode Pro X783",
                "DRATANEX Nexode Pro X776"
        });
    }
}
