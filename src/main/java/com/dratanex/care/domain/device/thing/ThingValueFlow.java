package com.dratanex.care.domain.device.thing;

/**
 * A Flow over Object that declares no members (abstract: it has no collect).
 */
public abstract class ThingValueFlow implements kotlinx.coroutines.flow.Flow<Object> {
}
