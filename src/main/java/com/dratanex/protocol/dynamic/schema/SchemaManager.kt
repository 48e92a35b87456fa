/*
 * Holds one parsed protocol schema and answers lookups against it: command schemas by byte or
 * name, notify layouts, enums, bitmaps, transforms, the frame layout, both byte orders and thing
 * bindings. initialize, initializeWithJson and reload load a schema: they parse the JSON with
 * Gson, validate it and store it, and then rebuildIndexes fills the two command maps and the
 * binding resolver from it. Every lookup reads only that shared state, so it returns null or a
 * default until a load has succeeded. The companion keeps one eagerly created instance, and its
 * functions forward to it, so static calls and default() see the same state.
 */
package com.dratanex.protocol.dynamic.schema

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import java.nio.ByteOrder

/**
 * Schema 单例管理器 - 加载和缓存协议 Schema
 *
 * 职责：
 * 1. 初始化时解析 JSON Schema 文件
 * 2. 提供 cmdName <-> cmdByte 映射
 * 3. 提供命令字段定义查询
 */
class SchemaManager {

    companion object {
        private const val TAG = "SchemaManager"
        const val LEGACY_SCHEMA_ASSET_PATH = "protocol-schema/powerbank-schema-2.3.3.json"
        const val BIG_ENDIAN_SCHEMA_ASSET_PATH = "protocol-schema/powerbank-schema-2.5.0.json"
        /**
         * Unqualified initialize and reload calls load the legacy schema, not the big-endian one.
         */
        const val DEFAULT_SCHEMA_ASSET_PATH = LEGACY_SCHEMA_ASSET_PATH
        /**
         * These names are compared with the schema strings, and any other string is treated as big
         * endian by the byte order getters.
         */
        const val LITTLE_ENDIAN = "little_endian"
        const val BIG_ENDIAN = "big_endian"

        /** 单例实例 */
        private val defaultInstance: SchemaManager = SchemaManager()

        /** 获取默认单例 */
        fun default(): SchemaManager = defaultInstance

        /** 便捷配置方法：初始化 */
        fun initialize(context: Context, schemaAssetPath: String = DEFAULT_SCHEMA_ASSET_PATH) = default().initialize(context, schemaAssetPath)

        /** 便捷配置方法：从 JSON 字符串初始化 */
        fun initializeWithJson(schemaJson: String) = default().initializeWithJson(schemaJson)

        /** 便捷配置方法：重新加载 */
        fun reload(context: Context, schemaAssetPath: String = DEFAULT_SCHEMA_ASSET_PATH) = default().reload(context, schemaAssetPath)

        /** 便捷配置方法：获取字节序名称 */
        fun getByteOrderName(): String = default().getByteOrderName()

        /** 便捷配置方法：获取加密字节序名称 */
        fun getCryptoByteOrderName(): String = default().getCryptoByteOrderName()

        /** 便捷配置方法：获取字节序 */
        fun getByteOrder(): ByteOrder = default().getByteOrder()

        /** 便捷配置方法：获取加密字节序 */
        fun getCryptoByteOrder(): ByteOrder = default().getCryptoByteOrder()

        /** 便捷配置方法：检查是否初始化 */
        fun isInitialized(): Boolean = default().isInitialized()

        /** 便捷配置方法：是否小端序 */
        fun isLittleEndian(): Boolean = default().isLittleEndian()

        /** 便捷配置方法：根据命令字节获取命令Schema */
        fun getCommandSchema(cmdByte: Byte): CommandSchema? = default().getCommandSchema(cmdByte)

        /** 便捷配置方法：根据命令名获取命令Schema */
        fun getCommandSchemaByName(cmdName: String): CommandSchema? = default().getCommandSchemaByName(cmdName)

        /** 便捷配置方法：根据命令名获取命令字节 */
        fun getCommandByte(cmdName: String): Byte? = default().getCommandByte(cmdName)

        /** 便捷配置方法：根据 thingEvent 获取主动上报绑定 */
        fun getNotifyBindingByThingEvent(thingEventIdentifier: String): SchemaThingEventBinding? {
            return default().getNotifyBindingByThingEvent(thingEventIdentifier)
        }

        /** 便捷配置方法：根据 thingService 获取命令绑定 */
        fun getCommandBindingByThingService(thingServiceIdentifier: String): SchemaThingServiceBinding? {
            return default().getCommandBindingByThingService(thingServiceIdentifier)
        }

        /** 便捷配置方法：获取当前加载的 Schema */
        fun getSchema(): ProtocolSchema? = default().getSchema()

        /** 便捷配置方法：获取当前使用的 Schema 版本 */
        fun getCurrentVersion(): String? = default().getCurrentVersion()

        /** 便捷配置方法：获取当前使用的 Schema 资产路径 */
        fun getCurrentAssetPath(): String? = default().getCurrentAssetPath()

        /** 便捷配置方法：获取枚举定义 */
        fun getEnumDef(enumRef: String): Map<String, EnumItem>? = default().getEnumDef(enumRef)

        /** 便捷配置方法：获取位图定义 */

        fun getBitmapDef(bitmapRef: String): BitmapSchema? {

            return default().getBitmapDef(bitmapRef)

        }



        /** 便捷配置方法：获取转换规则定义 */

        fun getTransformDef(transformName: String): TransformDef? {

            return default().getTransformDef(transformName)

        }



        /** 便捷配置方法：获取帧结构定义 */

        val frameFormat: FrameFormatSchema

            get() = default().getFrameFormat()



        /** 便捷配置方法：获取命令上报Schema */

        fun getNotifySchema(cmdByte: Byte): NotifySchema? = default().getNotifySchema(cmdByte)



        /** 便捷配置方法：获取命令上报字段映射 */

        fun getNotifyFieldMap(cmdByte: Byte): Map<String, FieldSchema>? = default().getNotifyFieldMap(cmdByte)
    }

    /** 当前加载的 Schema */
    private var currentSchema: ProtocolSchema? = null
    /**
     * Set only by a successful asset load. It stays null after initializeWithJson, so a later
     * initialize with any path loads again instead of skipping.
     */
    private var currentSchemaAssetPath: String? = null

    /** cmdName -> (cmdByte, CommandSchema) 映射 */
    private val cmdNameIndex = mutableMapOf<String, Pair<Byte, CommandSchema>>()

    /** cmdByte -> CommandSchema 映射 */
    private val cmdByteIndex = mutableMapOf<Byte, CommandSchema>()
    /**
     * Built at the end of rebuildIndexes and dropped whenever the schema is cleared, so thing
     * lookups yield null until indexing has finished.
     */
    private var thingBindingResolver: SchemaThingBindingResolver? = null

    // ============ 查询方法 ============

    /** 是否已初始化 */
    fun isInitialized(): Boolean = currentSchema != null

    /** 字节序 */
    fun getByteOrder(): ByteOrder =
        if (getByteOrderName() == LITTLE_ENDIAN) ByteOrder.LITTLE_ENDIAN
        else ByteOrder.BIG_ENDIAN

    /** 字节序名称：优先 globalConfig，其次帧结构定义，默认小端序 */
    fun getByteOrderName(): String =
        currentSchema?.globalConfig?.byteOrder ?: currentSchema?.frameFormat?.byteOrder ?: LITTLE_ENDIAN

    /** 加密链使用的字节序，未单独声明时为大端序 */
    fun getCryptoByteOrder(): ByteOrder =
        if (getCryptoByteOrderName() == LITTLE_ENDIAN) ByteOrder.LITTLE_ENDIAN
        else ByteOrder.BIG_ENDIAN

    /** 加密链使用的字节序名称 */
    fun getCryptoByteOrderName(): String = currentSchema?.cryptoConfig?.byteOrder ?: BIG_ENDIAN

    /** 是否小端序 */
    fun isLittleEndian(): Boolean = getByteOrder() == ByteOrder.LITTLE_ENDIAN

    /**
     * 根据命令字节获取命令 Schema
     * @param cmdByte 命令字节
     * @return CommandSchema，未找到返回 null
     */
    fun getCommandSchema(cmdByte: Byte): CommandSchema? {
        // Filled by rebuildIndexes from the commands keys, so it gives null before any schema is
        // loaded.
        return cmdByteIndex[cmdByte]
    }

    /**
     * 根据命令名获取命令 Schema
     * @param cmdName 命令名
     * @return CommandSchema，未找到返回 null
     */
    fun getCommandSchemaByName(cmdName: String): CommandSchema? {
        // Holds both the CommandSchema names and the extra aliases added from cmdNameMapping.
        return cmdNameIndex[cmdName]?.second
    }

    /**
     * 根据命令名获取命令字节
     * @param cmdName 命令名
     * @return cmdByte，未找到返回 null
     */
    fun getCommandByte(cmdName: String): Byte? {
        return cmdNameIndex[cmdName]?.first
    }

    /**
     * 根据 thingEvent 获取主动上报绑定。
     * @param thingEventIdentifier 事件标识
     */
    fun getNotifyBindingByThingEvent(thingEventIdentifier: String): SchemaThingEventBinding? {
        // The safe call yields null when no schema has been loaded.
        return thingBindingResolver?.resolveEvent(thingEventIdentifier)
    }

    /**
     * 根据 thingService 获取命令绑定。
     * @param thingServiceIdentifier 服务标识
     */
    fun getCommandBindingByThingService(thingServiceIdentifier: String): SchemaThingServiceBinding? {
        return thingBindingResolver?.resolveService(thingServiceIdentifier)
    }

    /** 获取当前加载的 Schema */
    fun getSchema(): ProtocolSchema? = currentSchema

    /** 获取当前使用的 Schema 版本 */
    fun getCurrentVersion(): String? = currentSchema?.schemaVersion

    /** 获取当前使用的 Schema 资产路径 */
    fun getCurrentAssetPath(): String? = currentSchemaAssetPath

    /** 获取枚举定义 */
    fun getEnumDef(enumRef: String): Map<String, EnumItem>? = currentSchema?.enums?.get(enumRef)

    /** 获取位图定义 */

    fun getBitmapDef(bitmapRef: String): BitmapSchema? {

        return currentSchema?.bitmaps?.get(bitmapRef)

    }



    /** 获取转换规则定义 */

    fun getTransformDef(transformName: String): TransformDef? {

        return currentSchema?.transforms?.get(transformName)

    }



    /** 获取帧结构定义 */

    fun getFrameFormat(): FrameFormatSchema {

        // Falls back to the built-in 6-byte header layout when no schema is loaded.
        return currentSchema?.frameFormat ?: defaultFrameFormat()

    }



    /** 获取命令上报Schema */

    fun getNotifySchema(cmdByte: Byte): NotifySchema? {

        // Notify keys must be 0x plus two uppercase hex digits. Masking with 0xFF turns a negative
        // byte back into 0..255, so byte -95 becomes 161 and the key "0xA1".
        val hexKey = "0x%02X".format(cmdByte.toInt() and 0xFF)

        return currentSchema?.notifies?.get(hexKey)

    }



    /** 获取命令上报字段映射，声明了 reuseCommand 时复用对应命令的字段 */

    fun getNotifyFieldMap(cmdByte: Byte): Map<String, FieldSchema>? {

        // Uses the same key format as getNotifySchema.
        val hexKey = "0x%02X".format(cmdByte.toInt() and 0xFF)

        val schema = currentSchema?.notifies?.get(hexKey) ?: return null

        // When reuseCommand is set, the notify's own fields are ignored and the named command's
        // fields are returned. That name is looked up as a commands key, so a missing key gives
        // null.
        return if (schema.reuseCommand != null) {

            currentSchema?.commands?.get(schema.reuseCommand)?.fields

        } else {

            schema.fields

        }

    }



    /**
     * Layout: sof 0xAA at offset 0, then control, fsn and cmdType at offsets 1 to 3, and a 2-byte
     * uint16 length at offset 4. So the payload starts at 6, followed by a 2-byte crc16_modbus
     * checksum placed after_payload.
     */
    private fun defaultFrameFormat(): FrameFormatSchema {

        return FrameFormatSchema(

            sof = "0xAA",

            byteOrder = LITTLE_ENDIAN,

            headerFields = listOf(

                HeaderFieldSchema("sof", 0, 1, "fixed", "0xAA"),

                HeaderFieldSchema("control", 1, 1, "uint8"),

                HeaderFieldSchema("fsn", 2, 1, "uint8"),

                HeaderFieldSchema("cmdType", 3, 1, "uint8"),

                HeaderFieldSchema("length", 4, 2, "uint16")

            ),

            headerSize = 6,

            payloadOffset = 6,

            checksum = ChecksumSchema("crc16_modbus", "payload", 2, "after_payload"),

            controlBits = emptyMap()

        )

    }



    // ============ 生命周期方法 ============



    /**

     * 初始化：加载 JSON Schema 文件

     * @param context Android 上下文

     * @param schemaAssetPath assets 目录下的 Schema 路径（相对路径，如 "protocol-schema/powerbank-schema-2.3.3.json"）

     */

    fun initialize(

        context: Context,

        schemaAssetPath: String = DEFAULT_SCHEMA_ASSET_PATH

    ) {

        // The same asset path is a no-op. A different path clears the schema, indexes and resolver
        // first, so a failed load leaves the manager uninitialized rather than serving the old
        // schema.
        if (isInitialized()) {

            if (currentSchemaAssetPath == schemaAssetPath) {

                Log.d(TAG, "initialize: 已初始化，schema=${getCurrentVersion()}，asset=$schemaAssetPath，跳过")

                return

            }

            Log.d(TAG, "initialize: schema asset changed from $currentSchemaAssetPath to $schemaAssetPath, reload")

            currentSchema = null

            currentSchemaAssetPath = null

            cmdNameIndex.clear()

            cmdByteIndex.clear()
            thingBindingResolver = null

        }



        // Failures are logged, not thrown, so callers must check isInitialized to learn whether
        // loading worked.
        try {

            // 加载 JSON 文件

            currentSchema = loadAssetSchema(context, schemaAssetPath)

            // The path is recorded only after loadAssetSchema has returned, so a failed asset read
            // leaves it null.
            currentSchemaAssetPath = schemaAssetPath



            // 构建索引

            rebuildIndexes()



            Log.d(TAG, "initialize: 宿主 Schema 加载成功，version=${getCurrentVersion()}")

        } catch (e: Exception) {

            Log.e(TAG, "initialize: Schema 加载失败: ${e.message}")

        }

    }



    /**

     * 从 JSON 字符串初始化

     * @param schemaJson Schema JSON 字符串

     */

    fun initializeWithJson(schemaJson: String) {

        // Parsing and validation run before anything is assigned, so a string that fails either
        // step keeps the earlier schema and indexes.
        try {

            val schema = Gson().fromJson(schemaJson, ProtocolSchema::class.java)

            ProtocolSchemaValidator.validate(schema)

            currentSchema = schema

            // A null path means a later initialize with any asset path will load that asset
            // instead of skipping.
            currentSchemaAssetPath = null



            // 构建索引

            rebuildIndexes()



            Log.d(TAG, "initializeWithJson: Schema 注入成功，version=${getCurrentVersion()}")

        } catch (e: Exception) {

            Log.e(TAG, "initializeWithJson: Schema 注入失败: ${e.message}")

        }

    }



    /**

     * 重新加载 Schema

     */

    fun reload(context: Context, schemaAssetPath: String = DEFAULT_SCHEMA_ASSET_PATH) {

        // Clearing first makes isInitialized false, so the initialize call below always loads,
        // even for the same path.
        currentSchema = null

        currentSchemaAssetPath = null

        cmdNameIndex.clear()

        cmdByteIndex.clear()
        thingBindingResolver = null

        initialize(context, schemaAssetPath)

    }



    // ============ 内部方法 ============



    /**

     * 从 assets 目录加载 Schema JSON 文件

     */

    private fun loadAssetSchema(context: Context, schemaAssetPath: String): ProtocolSchema {

        val inputStream = context.assets.open(schemaAssetPath)

        // use closes the reader, and with it the asset stream, once the text is read.
        val json = inputStream.bufferedReader().use { it.readText() }

        return Gson().fromJson(json, ProtocolSchema::class.java).also {
            ProtocolSchemaValidator.validate(it)
        }

    }



    /**

     * 重建索引

     * 命令名来源有两个：

     * 1. commands 中各命令的 name

     * 2. cmdNameMapping（命令名 -> 命令字节 key）

     */

    private fun rebuildIndexes() {

        // Both maps are rebuilt from scratch, so commands from an earlier schema never linger.
        cmdNameIndex.clear()

        cmdByteIndex.clear()
        thingBindingResolver = null



        // With no schema, the maps stay empty and the resolver stays null.
        val schema = currentSchema ?: return
        // Validation runs here as well, so an invalid schema throws out to the caller's catch
        // block.
        ProtocolSchemaValidator.validate(schema)

        // 第一步：遍历 commands，key 格式为 "0x05"，转换为命令字节

        schema.commands.forEach { (hexKey, commandSchema) ->

            val cmdByte = schemaKeyToByte(hexKey)

            // Writes the resolved byte back into the shared CommandSchema object, so anyone
            // holding it can read cmdByte directly.
            commandSchema.cmdByte = cmdByte



            // 命令名取自 CommandSchema 自身

            val cmdName = commandSchema.name

            // If two commands share a name, the one iterated later overwrites the earlier one
            // here. Both stay in cmdByteIndex unless their bytes also collide.
            cmdNameIndex[cmdName] = Pair(cmdByte, commandSchema)

            cmdByteIndex[cmdByte] = commandSchema

        }



        // 第二步：从 cmdNameMapping 补充（如果有自定义映射）

        schema.cmdNameMapping.forEach { (cmdName, cmdByteHex) ->

            val cmdByte = cmdByteHex.removePrefix("0x").toInt(16).toByte()

            // The mapping value is used verbatim as a commands key, so it must match that key's
            // spelling exactly. The parsed byte goes only into the name index; for example, "0xA1"
            // parses to 161, and toByte gives -95.
            val commandSchema = schema.commands[cmdByteHex]

            // Aliases never replace a name already taken in step one, and aliases that point at
            // unknown keys are skipped.
            if (commandSchema != null && !cmdNameIndex.containsKey(cmdName)) {

                cmdNameIndex[cmdName] = Pair(cmdByte, commandSchema)

            }

        }

        // Created last, so if anything above throws, the resolver stays null.
        thingBindingResolver = SchemaThingBindingResolver(schema)



        Log.d(TAG, "rebuildIndexes: ${cmdByteIndex.size} commands, ${cmdNameIndex.size} names indexed")

    }

}
