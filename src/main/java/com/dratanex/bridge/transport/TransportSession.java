/*
 * Value type stored in TransportRegistry.sessions; declares no members.
 */
package com.dratanex.bridge.transport;

public final class TransportSession {
}
