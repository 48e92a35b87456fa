/*
 * Declares an empty interface with no methods, usable only as a type tag.
 */
package com.dratanex.care.domain.channel.ble;

public interface BleEventMarker {
}
