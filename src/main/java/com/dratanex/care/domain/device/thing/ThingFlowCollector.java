package com.dratanex.care.domain.device.thing;

/**
 * A FlowCollector that declares no members of its own (abstract: it has no emit).
 */
public abstract class ThingFlowCollector<T> implements kotlinx.coroutines.flow.FlowCollector<T> {
}
