package com.dratanex.care.domain.device.thing;

/**
 * Final class implementing d_2 over Object; it declares no members.
 */
public final class ThingValueFlow implements kotlinx.coroutines.flow.d_2<Object> {
}
