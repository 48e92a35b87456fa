/*
 * What BindRepository.bindDevice returns on success: five string values, one per property.
 */
package compose.ota

interface OtaParams {
    val dratanexHost: String
    val otaUri: String
    val encryptData: String
    val tempPublicKey: String
    val nonce: String
}
