/*
 * Declares an empty final class with no fields or methods.
 */
package com.dratanex.network.client;

public final class UnusedClientStub {
}
