/*
 * Immutable record of a parsed device: its mac, bind mode and bind id.
 */
package app.lambda

data class NewChargeUserParse(
    val mac: String,
    val inBindMode: Boolean,
    val bindId: String?,
)
