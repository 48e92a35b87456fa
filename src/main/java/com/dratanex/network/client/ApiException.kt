/*
 * Exception carrying a numeric code and message; toString prints both fields.
 */
package com.dratanex.network.client

class ApiException(val code: Int, override val message: String): Exception() {
    override fun toString(): String {
        return "ApiException(code=$code, message=$message)"
    }
}
