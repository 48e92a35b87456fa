package com.dratanex.care.domain.device.thing;

/**
 * Final class implementing e_2; it declares no members of its own.
 */
public final class ThingFlowCollector<T> implements kotlinx.coroutines.flow.e_2 {
}
