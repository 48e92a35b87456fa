/*
 * Holds a module manifest: identity, version, component name, a reference to the main bundle file
 * and references to asset files. validated() checks the required fields and returns the same
 * instance so it can be chained. verifiableFiles() lists the bundle first, then the assets.
 */
package com.dratanex.bundle

data class RnBundleManifest(
    val moduleId: String = "",
    val version: String = "",
    val moduleName: String = "",
    val rnVersion: String? = null,
    val platform: String? = null,
    val bundle: RnBundleFileRef? = null,
    val assets: List<RnBundleFileRef> = emptyList(),
    val productConfigVersion: String? = null // 可选字段
) {

    val bundleRelPath: String get() = bundle?.file.orEmpty()

    val bundleSha256: String get() = bundle?.sha256.orEmpty()

    /**
     * moduleName 即为 componentName
     */
    val componentName: String get() = moduleName

    fun validated(): RnBundleManifest {
        require(moduleId.isNotBlank()) { "manifest.moduleId is blank" }
        require(version.isNotBlank()) { "manifest.version is blank" }
        require(BundlePaths.isSafeName(version)) { "manifest.version is illegal: $version" }
        require(moduleName.isNotBlank()) { "manifest.moduleName is blank" }
        val bundle = bundle
        // The local copy lets the compiler smart-cast bundle to non-null after this require, so
        // the sha256 check below can read it directly.
        require(bundle != null && bundle.file.isNotBlank()) { "manifest.bundle.file is blank" }
        require(bundle.sha256.isNotBlank()) { "manifest.bundle.sha256 is blank" }
        return this
    }

    fun verifiableFiles(): List<RnBundleFileRef> = listOfNotNull(bundle) + assets
}
