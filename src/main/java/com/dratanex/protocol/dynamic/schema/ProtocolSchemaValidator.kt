package com.dratanex.protocol.dynamic.schema

/**
 * Checks a parsed schema before it is used: Gson leaves missing sections null whatever the Kotlin
 * types say, so each required section, every command and notify key, the command-name mapping
 * and the frame layout are checked here. Throws IllegalArgumentException on the first fault.
 */
object ProtocolSchemaValidator {
    @Suppress("SENSELESS_COMPARISON")
    fun validate(schema: ProtocolSchema) {
        require(schema.schemaVersion != null) { "schemaVersion missing" }
        require(schema.globalConfig != null) { "globalConfig missing" }
        val frame = schema.frameFormat
        require(frame != null) { "frameFormat missing" }
        require(frame.headerFields != null && frame.checksum != null) { "frameFormat incomplete" }
        require(frame.headerSize > 0) { "frameFormat.headerSize must be > 0" }
        for (f in frame.headerFields) {
            require(f.offset >= 0 && f.size > 0 && f.offset + f.size <= frame.headerSize) {
                "header field ${f.name} outside the ${frame.headerSize}-byte header"
            }
        }
        require(frame.checksum.size in 0..8) { "checksum size ${frame.checksum.size} out of range" }
        require(schema.commands != null && schema.notifies != null) { "commands/notifies missing" }
        schema.commands.keys.forEach { schemaKeyToByte(it) }
        schema.notifies.keys.forEach { schemaKeyToByte(it) }
        schema.cmdNameMapping?.forEach { (name, key) ->
            require(schema.commands.containsKey(key)) { "cmdNameMapping $name -> $key names no command" }
        }
    }
}
