/*
 * Zero-argument action that logs an add-device tap under the MainActivity tag. It then passes the
 * captured device name, product id and serial number to addUsbDeviceToList on the activity's main
 * view model.
 */
package com.dratanex.iot.connect.ui;

import logging.AppLogger;

import kotlin.Unit;

public final class UsbDeviceAddAction implements kotlin.jvm.functions.Function0<Unit> {
    public final MainActivity activity;
    public final String deviceName;
    public final String productId;
    public final String serialNumber;

    public UsbDeviceAddAction(MainActivity mainActivity, String deviceName, String productId, String serialNumber) {
        this.activity = mainActivity;
        this.deviceName = deviceName;
        this.productId = productId;
        this.serialNumber = serialNumber;
    }

    @Override
    public final Unit invoke() {
        AppLogger.log("MainActivity", "showUsbDeviceFoundDialog: user tapped add device");
        // getMainViewModel is called when the action runs, not at construction, so the action uses
        // whichever view model the activity returns at that moment.
        this.activity.getMainViewModel().addUsbDeviceToList(this.deviceName, this.productId, this.serialNumber);
        return Unit.INSTANCE;
    }
}
