package com.dratanex.rnmodule.rn

object BundleMapper {
    const val COMPONENT_SMART_CHARGER = "SmartCharger"
    const val BUNDLE_FILE_SMART_CHARGER = "assets://smart-charger.bundle"

    /**
     * 根据设备名称获取对应的 JS Bundle 配置。
     * @param deviceName 设备名称，例如 "DRATANEX Nexode Pro X783"。
     * @return 包含组件名和 Bundle 路径的配置；如果不需要 RN，组件名为空、Bundle 路径为 null。
     */
    fun getBundleConfig(deviceName: String): RNBundleConfig {
        // Exact, case-sensitive match on the full device name. Any other name, including an empty
        // one, gives an empty component name and a null path, meaning no RN screen.
        val componentName: String
        val bundleFilePath: String?
        when (deviceName) {
            "DRATANEX Nexode Pro X783" -> {
                componentName = COMPONENT_SMART_CHARGER
                bundleFilePath = BUNDLE_FILE_SMART_CHARGER
            }
            else -> {
                componentName = ""
                bundleFilePath = null
            }
        }
        return RNBundleConfig(componentName, bundleFilePath)
    }
}
