package com.dratanex.protocol.dynamic.schema

/**
 * 单个命令的完整 Schema，对应 YAML 中 commands 的一个条目。
 *
 * @property name 命令名。
 * @property label 命令标签。
 * @property direction 方向。
 * @property requestMode 请求模式，可空。
 * @property fields request 字段表（type-byte key -> FieldSchema）。
 * @property responseFields response 字段表（有独立布局时；可空——缺省时复用 `fields`）。
 * @property responseValueType response `value` 字段的类型。
 * @property responseStatusEnum response 前置 result 字段使用的共享枚举名。
 * @property responsePayloadField response 中承载变长数据的字段名。
 * @property responseTailField response 尾部字段名。
 * @property responsePayloadMaxLength response payload 的最大长度。
 * @property responseSuccessValue response 成功时返回的数字值。
 * @property cmdByte 命令 type byte，不参与序列化。
 * @property thingServiceIdentifier 命令对应的 ThingModel service identifier。
 * @property thingPropertyProjections 若 ThingModel property value 会拼成命令参数 `value`，记录字段投影关系。
 */
data class CommandSchema(
    val name: String,
    val label: String,
    val direction: String,
    val requestMode: String? = null,
    val fields: Map<String, FieldSchema>,
    val responseFields: Map<String, FieldSchema>? = null,
    val responseValueType: String? = null,
    val responseStatusEnum: String? = null,
    val responsePayloadField: String? = null,
    val responseTailField: String? = null,
    val responsePayloadMaxLength: Int? = null,
    val responseSuccessValue: Int? = null,
    val tailMode: String? = null,
    val thingModel: Boolean? = null,
    val note: String? = null,
    val projectUsedPartial: Boolean? = null,
    val executionPolicy: CommandExecutionPolicySchema? = null,
    val thingServiceIdentifier: String? = null,
    val thingServiceBindings: List<ThingServiceBindingSchema>? = null,
    val workflow: String? = null, //对应工作流
    val thingPropertyProjections: List<ThingPropertyProjectionSchema>? = null
) {
    /**
     * Declared outside the constructor, so it is left out of equals, hashCode, copy and toString,
     * and stays 0 until assigned.
     */
    @Transient
    var cmdByte: Byte = 0
        set(value) {
            field = value
        }

    /** response 实际用的字段表：缺 responseFields 时复用 fields。 */
    val responseFieldMap: Map<String, FieldSchema>
        get() = responseFields ?: fields

    // request 与 response 字段合并，同一 type key 只保留首次出现的条目
    private fun requestAndResponseFields(): Sequence<Map.Entry<String, FieldSchema>> =
        sequenceOf(fields, responseFields ?: emptyMap<String, FieldSchema>())
            .flatMap { it.asSequence() }
            .distinctBy { it.key }

    /** 根据字段名返回对应的 (typeByte, FieldSchema)。 */
    fun getFieldByName(fieldName: String): FieldEntry? {
        // Request fields come first, so a name defined in both maps resolves to its request type
        // key, and response entries whose key is already in fields are skipped.
        for ((typeHex, schema) in requestAndResponseFields()) {
            if (schema.name == fieldName) {
                // The key is parsed as hex with or without the "0x" prefix: "0x1A" gives 26, and
                // "0xFF" gives 255, which becomes -1 as a Byte. A key that is not hex throws
                // NumberFormatException.
                return FieldEntry(typeHex.removePrefix("0x").toInt(16).toByte(), schema)
            }
        }
        return null
    }

    /** 根据字段名返回 type byte（若只需要 type）。 */
    fun getTypeByFieldName(fieldName: String): Byte? {
        for ((typeHex, schema) in requestAndResponseFields()) {
            if (schema.name == fieldName) {
                // Same key parsing and request-first lookup order as getFieldByName.
                return typeHex.removePrefix("0x").toInt(16).toByte()
            }
        }
        return null
    }
}
