/*
 * Turns raw device bytes into display values using the settings held by a SchemaManager. readValue
 * and the readInt16/readUintN helpers decode integers through ByteIntCodec, using the byte order
 * fetched from the SchemaManager on each call. applyTransform then scales a decoded value with a
 * named transform's one-step arithmetic expression and optional precision, and formatIpAddress
 * renders four bytes as a dotted address. The companion adapts output types, hex-encodes bytes and
 * holds a shared DEFAULT instance built once on SchemaManager.default().
 */
package protocol.codec

import com.dratanex.protocol.dynamic.schema.SchemaManager
import com.dratanex.protocol.dynamic.schema.TransformDef

import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 值解码器：应用 schema transform、格式化输出、数据类型读取等
 */
class ValueDecoder(
    val schemaManager: SchemaManager
) {

    /**
     * 应用 schema 的 transform 表达式（缩放/精度）
     * @param rawValue 原始整数值
     * @param transformName transform 名称
     * @return 转换后的值
     */
    fun applyTransform(rawValue: Long, transformName: String): Number {
        // An unknown transform name leaves the raw Long unchanged.
        val transform: TransformDef? = schemaManager.getTransformDef(transformName)
        if (transform == null) return rawValue
        var result = rawValue.toDouble()

        val expression = transform.expression
        // Only a transform of type "expression" with a non-null expression is evaluated; any other
        // transform falls through to return the raw value.
        if ("expression" == transform.type && expression != null) {
            val expr: String = expression.trim()
            // A bare "value" with no precision returns the exact Long, skipping the conversion to
            // double.
            if (expr == "value" && transform.precision == null) {
                return rawValue
            }
            if (expr != "value") {
                // Tokens must be separated by whitespace: "value*10" splits into one part, matches
                // neither form below and leaves result at the raw value.
                val parts: List<String> = Regex("\\s+").split(expr, 0)
                // Form "value op n": raw 235 with "value / 10" gives 23.5, while dividing by 0
                // keeps the raw value; an unparseable operand or unknown operator also keeps it.
                if (parts.size == 3 && parts[0] == "value") {
                    val operand: Double? = parts[2].toDoubleOrNull()
                    if (operand != null) {
                        val operator: String = parts[1]
                        result = when (operator) {
                            "*" -> rawValue * operand
                            "/" -> if (operand != 0.0) rawValue / operand else rawValue.toDouble()
                            "+" -> rawValue + operand
                            "-" -> rawValue - operand
                            else -> rawValue.toDouble()
                        }
                    }
                } else if (parts.size == 3 && parts[2] == "value") {
                    // Form "n op value" puts the operand first, so "100 - value" with raw 30 gives
                    // 70, and "100 / value" gives 0.0 when raw is 0.
                    val operand: Double? = parts[0].toDoubleOrNull()
                    if (operand != null) {
                        val operator: String = parts[1]
                        result = when (operator) {
                            "*" -> rawValue * operand
                            "/" -> if (rawValue != 0L) operand / rawValue else 0.0
                            "+" -> rawValue + operand
                            "-" -> operand - rawValue
                            else -> rawValue.toDouble()
                        }
                    }
                }
            }

            val precision = transform.precision
            // A non-negative precision rounds half-up and returns a Double, so 23.456 with
            // precision 2 gives 23.46; a negative precision is ignored.
            if (precision != null && precision >= 0) {
                return BigDecimal.valueOf(result).setScale(precision, RoundingMode.HALF_UP)
                    .toDouble()
            }
            // Without precision, whole results come back as Long (raw 5 with "value * 2" gives 10)
            // and fractional results as Double.
            val truncated = result.toLong()
            if (result == truncated.toDouble()) {
                return truncated
            }
            return result
        }
        return rawValue
    }

    /** 将 4 字节 IP 格式化为 a.b.c.d；小端序时先反序 */
    fun formatIpAddress(data: ByteArray): String {
        // Fewer than four bytes cannot form an address, so they are shown as hex.
        if (data.size < 4) return toHexString(data)
        val ordered = if (schemaManager.isLittleEndian() && data.size != 0) {
            val reversed = ByteArray(data.size)
            for (i in data.indices) {
                reversed[i] = data[data.size - 1 - i]
            }
            reversed
        } else {
            data
        }
        return (ordered[0].toInt() and 0xFF).toString() + "." + (ordered[1].toInt() and 0xFF) + "." + (ordered[2].toInt() and 0xFF) + "." + (ordered[3].toInt() and 0xFF)
    }

    /**
     * 根据传输/数据类型读取值（委托 ByteIntCodec）。
     */
    fun readValue(dataType: String, data: ByteArray): Long {
        // Unknown types fall back to one unsigned byte; that fallback and uint8 both need at least
        // one byte.
        return when (dataType) {
            "uint8" -> data[0].toLong() and 0xFF
            "uint16" -> readUint16(data).toLong()
            "int16" -> readInt16(data).toLong()
            "uint24" -> readUint24(data).toLong()
            "uint32" -> readUint32(data)
            "uint64" -> readUint64(data)
            else -> data[0].toLong() and 0xFF
        }
    }

    /** 读取 int16，负数按 0x8000 补码还原 */
    fun readInt16(data: ByteArray): Int {
        // A single byte is returned sign-extended, so 0xFF gives -1; empty input gives 0.
        if (data.size < 2) {
            return if (data.size > 0) data[0].toInt() else 0
        }
        val unsigned: Long = ByteIntCodec.decodeInteger(data, 0, 2, schemaManager.getByteOrderName())
        // Two's complement: 0xFFFE (65534) has bit 15 set, so 65534 - 65536 gives -2.
        return if ((unsigned and 0x8000) != 0L) (unsigned - 0x10000).toInt() else unsigned.toInt()
    }

    fun readUint16(data: ByteArray): Int {
        // A single byte is read unsigned here, so 0xFF gives 255, unlike readInt16.
        if (data.size < 2) return ((if (data.size > 0) data[0].toInt() else 0) and 0xFF)
        return ByteIntCodec.decodeInteger(data, 0, 2, schemaManager.getByteOrderName()).toInt()
    }

    fun readUint24(data: ByteArray): Int {
        // Arrays of one or two bytes are handed to readUint16, so a two-byte array still decodes
        // as a 16-bit value.
        if (data.size < 3) return readUint16(data)
        return ByteIntCodec.decodeInteger(data, 0, 3, schemaManager.getByteOrderName()).toInt()
    }

    fun readUint32(data: ByteArray): Long {
        // Input that is too short returns 0 rather than a partial value; readUint64 does the same
        // below eight bytes.
        if (data.size < 4) return 0
        return ByteIntCodec.decodeInteger(data, 0, 4, schemaManager.getByteOrderName())
    }

    fun readUint64(data: ByteArray): Long {
        if (data.size < 8) return 0
        return ByteIntCodec.decodeInteger(data, 0, 8, schemaManager.getByteOrderName())
    }

    companion object {

        /**
         * 组件输出类型适配：null 时原样返回；array 时转换为数组值；其他类型不支持。
         */
        @JvmStatic
        fun formatOutput(value: Any, outputType: String?): Any {
            // A null outputType returns the value unchanged, "array" wraps it in a one-element
            // list, and any other name throws IllegalArgumentException.
            if (outputType == null) return value
            when (outputType) {
                "array" -> {
                    return listOf(value)
                }

                else -> throw IllegalArgumentException("不支持的组件 outputType: $outputType")
            }
        }

        /** 字节数组转十六进制字符串（用于 IP 格式化回退） */
        @JvmStatic
        fun toHexString(bytes: ByteArray): String {
            // Writes two uppercase hex digits per byte with no separator, so bytes 0x0A and 0xFF
            // give "0AFF".
            return bytes.joinToString(separator = "", transform = { "%02X".format(it) })
        }
        
        /**
         * 全局单例实例，使用默认的 SchemaManager
         */
        @JvmField
        val DEFAULT: ValueDecoder = ValueDecoder(SchemaManager.default())
    }
}
