package codec

/**
 * UserConfigCommandBuilder - 用户配置命令构建器
 *
 * 负责构建 setUserConfig 命令的写入帧。
 *
 * @param commandBuilder 底层命令构建器 (SchemaCommandBuilder)
 */
class UserConfigCommandBuilder(
    val commandBuilder: SchemaCommandBuilder,
) {
    /** 序号计数器 */
    @Volatile
    private var sequence: Int = 0

    /**
     * 获取下一个序号 (0-255 循环)
     *
     * @return 序号 (0-255)
     */
    fun nextSequence(): Int =
        synchronized(this) {
            // Locking makes the read and the increment one step. @Volatile alone would let two
            // concurrent builds take the same number.
            val current = sequence
            // Masking wraps 255 back to 0, keeping the value within one byte.
            sequence = (current + 1) and 0xFF
            // The pre-increment value is returned, so the first frame carries 0.
            current
        }

    /**
     * 构建 setUserConfig 写入帧
     *
     * @param params 用户配置参数 (使用默认值或显式 null 忽略对应字段)
     * @return 写入帧
     */
    fun buildUserConfig(params: UserConfigParams): ByteArray {
        // Only non-null parameters become fields, so one frame can update any subset of settings.
        // Byte values are masked to 0..255, so a Byte of -1 is sent as 255. deviceName and
        // fastChargeMode are never written.
        val fields = mutableMapOf<String, Any>()

        // performanceMode: null 则忽略
        params.chargeMode?.let { fields["performanceMode"] = it.toInt() and 0xFF }

        // lowCurrentMode: null 则忽略
        params.lowCurrentMode?.let { fields["lowCurrentMode"] = it.toInt() and 0xFF }

        // screenOrientation: null 则忽略
        params.screenOrientation?.let { fields["screenOrientation"] = it.toInt() and 0xFF }

        // systemLanguage: null 则忽略
        params.systemLanguage?.let { fields["systemLanguage"] = it.toInt() and 0xFF }

        // systemTime: null 则忽略
        params.systemTime?.let { fields["systemTime"] = it }

        // productionSerialNumber: null 则忽略
        params.serialNumber?.let { fields["productionSerialNumber"] = it }

        // deleteDevice: null 则忽略
        params.deleteOperation?.let { fields["deleteDevice"] = it.toInt() and 0xFF }

        // userId: null 则忽略
        params.userId?.let { fields["userId"] = it }

        // textColor: null 则忽略
        params.textColor?.let { fields["textColor"] = it.toInt() and 0xFF }

        val seq = nextSequence()
        // When every parameter is null, the map is empty but is still passed on with the command
        // name and a fresh sequence.
        return commandBuilder.buildWriteFrame("setUserConfig", fields, seq)
    }

    /**
     * UserConfig 参数
     *
     * @param chargeMode 模式 (写入 performanceMode 字段, null=忽略)
     * @param lowCurrentMode 低电流模式 (null=忽略)
     * @param screenOrientation 屏幕方向 (null=忽略)
     * @param systemLanguage 系统语言 (null=忽略)
     * @param systemTime 系统时间 (null=忽略)
     * @param deviceName 设备名称 (不写入命令)
     * @param serialNumber 生产序列号 (写入 productionSerialNumber 字段, null=忽略)
     * @param deleteOperation 删除设备 (写入 deleteDevice 字段, null=忽略)
     * @param userId 用户ID (null=忽略)
     * @param fastChargeMode 快充模式 (不写入命令)
     * @param textColor 文字颜色 (null=忽略)
     */
    data class UserConfigParams(
        val chargeMode: Byte? = null,
        val lowCurrentMode: Byte? = null,
        val screenOrientation: Byte? = null,
        val systemLanguage: Byte? = null,
        val systemTime: Long? = null,
        val deviceName: String? = null,
        val serialNumber: String? = null,
        val deleteOperation: Byte? = null,
        val userId: String? = null,
        val fastChargeMode: Byte? = null,
        val textColor: Byte? = null,
    )

    /**
     * 图片数据参数
     *
     * @param format Format
     * @param width Width
     * @param height Height
     * @param totalSize TotalSize
     * @param checksumType ChecksumType
     * @param checksumValue ChecksumValue
     * @param imageData ImageData
     * @param textColor TextColor
     */
    data class ImageDataParams(
        val format: Byte,
        val width: Int,
        val height: Int,
        val totalSize: Int,
        val checksumType: Byte = 1,
        val checksumValue: ByteArray,
        val imageData: ByteArray,
        val textColor: Byte,
    )
}
