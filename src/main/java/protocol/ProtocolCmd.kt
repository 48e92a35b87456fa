package protocol

/** A protocol command: its byte value. */
interface ProtocolCmd {
    val cmd: UByte
}
