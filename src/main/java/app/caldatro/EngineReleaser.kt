/*
 * Drops one engine reference under the EnginePool monitor, the same one acquire holds, and removes
 * and destroys a non-resident engine once its count reaches zero.
 */
package app.caldatro

import android.app.Application
import android.util.Log
import com.dratanex.core.RnDefaultDelegate
import java.util.concurrent.CopyOnWriteArrayList

/** 引擎引用释放入口；引用计数 / 淘汰语义见 [EnginePool]。 */
object EngineReleaser {
    @JvmField @Volatile var application: Application? = null
    @JvmField @Volatile var registry: RnDefaultDelegate? = null
    @JvmField
    val listeners = CopyOnWriteArrayList<CommunicationPackageProvider>()

    /**
     * 释放 [moduleId] 的一次引擎引用。
     * 引用计数归零且引擎**非常驻** → 立即移出池并销毁；常驻引擎只减计数。
     */
    @JvmStatic
    fun releaseEngine(moduleId: String) {
        Log.d("DratanexRnFlow", "[引擎] 释放引擎引用: module=$moduleId")
        synchronized(EnginePool) {
            val engines = EnginePool.engines
            val entry = engines[moduleId] ?: return
            // Clamped so an extra release leaves refCount at 0 instead of going negative.
            val newRc = (entry.refCount - 1).coerceAtLeast(0)
            entry.refCount = newRc
            // Refreshing the stamp makes a resident engine that was just released count as
            // recently used when evictIdle picks a victim.
            EnginePool.sequence++
            entry.lastUsed = EnginePool.sequence

            if (newRc == 0 && moduleId !in EnginePool.resident) {
                Log.i("DratanexRnFlow", "[引擎池] 末载体退出，销毁非常驻引擎: $moduleId")
                engines.remove(moduleId)
                runCatching { entry.engine.destroy() }
                    .onFailure { Log.w("RnEnginePool", "engine destroy failed: $moduleId", it) }
            }
        }
    }
}
