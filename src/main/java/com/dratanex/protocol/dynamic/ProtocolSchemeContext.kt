package com.dratanex.protocol.dynamic

import codec.FieldValueBuilder
import codec.SchemaCommandBuilder
import com.dratanex.protocol.dynamic.frame.FrameAssembler
import com.dratanex.protocol.dynamic.frame.FrameCodec
import com.dratanex.protocol.dynamic.schema.SchemaManager
import protocol.codec.ValueDecoder

/**
 * One device's protocol set, all driven by the same loaded schema: the frame codec, the command
 * builder (outgoing frames) and the response parser (incoming frames). Each connection takes its
 * own assembler from [createFrameAssembler].
 */
class ProtocolSchemeContext(val schemaManager: SchemaManager) {
    val frameCodec = FrameCodec(schemaManager)
    val commandBuilder = SchemaCommandBuilder(frameCodec, schemaManager)
    val responseParser: ProtocolEngine = ValueDecoder(schemaManager).let {
        ProtocolEngine(schemaManager, frameCodec, it, FieldValueBuilder(schemaManager, it))
    }
    val converter = ProtocolMessageConverter(schemaManager)

    fun createFrameAssembler(): FrameAssembler = FrameAssembler(frameCodec)
}
