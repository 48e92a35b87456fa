/*
 * Tracks connections by device key in two maps, and every method locks the controller. Adding a
 * connection moves it from pending to connected. Removal deletes an entry only when it maps to
 * that exact instance.
 */
package com.jmesh.blebase.bluetooth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ble.device.BleDevice;

/** The connection pool: connections being made (pending) and made (connected), by device key. */
public class MultipleBluetoothController {
    public final HashMap<String, BleBluetooth> pendingMap = new HashMap<>();
    public final HashMap<String, BleBluetooth> connectedMap = new HashMap<>();

    public synchronized void addBleBluetooth(BleBluetooth bleBluetooth) {
        pendingMap.remove(bleBluetooth.getKey());
        connectedMap.put(bleBluetooth.getKey(), bleBluetooth);
    }

    public synchronized void removeBleBluetooth(BleBluetooth bleBluetooth) {
        // Identity checks keep a closing connection from removing a newer connection stored under
        // the same key.
        if (pendingMap.get(bleBluetooth.getKey()) == bleBluetooth) {
            pendingMap.remove(bleBluetooth.getKey());
        }
        if (connectedMap.get(bleBluetooth.getKey()) == bleBluetooth) {
            connectedMap.remove(bleBluetooth.getKey());
        }
    }

    /** The connected connection of the device, or null. */
    public synchronized BleBluetooth getBleBluetooth(BleDevice device) {
        return device == null ? null : connectedMap.get(device.getKey());
    }

    public synchronized List<BleBluetooth> getBleBluetoothList() {
        // Returns a copy, so callers can iterate it while connections are added or removed.
        return new ArrayList<>(connectedMap.values());
    }
}
