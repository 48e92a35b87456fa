package app.melviza

import java.util.concurrent.ConcurrentHashMap

/** Live RN scenes by sceneId; bridge events find a scene's ReactContext here. */
object SceneRegistry {
    @JvmField
    internal val sessions = ConcurrentHashMap<String, MelviZaSession>()

    internal fun get(sceneId: String): MelviZaSession? = sessions[sceneId]
}
