/*
 * Empty generic class with one type parameter T and no members or state.
 */
package com.dratanex.device.util;

public final class ValueBox<T> {
}
