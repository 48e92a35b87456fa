package protocol

/** A protocol's start-of-frame kind: its byte value. */
interface ProtocolSof {
    val cmd: UByte
    fun getByte(): Byte
}
