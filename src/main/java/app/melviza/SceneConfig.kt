package app.melviza

/** The values of one RN scene (sceneId, moduleId, component, bundle version and the caller's props). */
class SceneConfig(val values: Map<String, Any?>) {
    operator fun get(key: String): String? = values[key]?.toString()

    companion object {
        /** Keys the host writes itself; caller props under these names are dropped. */
        @JvmField
        val RESERVED: Set<String> = setOf(
            "dratanexSceneId",
            "dratanexModuleId",
            "dratanexComponentName",
            "dratanexBundleVersion",
        )
    }
}
