package app.caldatro

import android.util.Log
import java.util.concurrent.CopyOnWriteArraySet

/**
 * bridgeless 引擎池 + LRU 淘汰 + 引用计数。
 *
 * key = 模块名（moduleId），value = 缓存的引擎实例 + 引用计数 + 最近使用戳。
 * [resident] 中的模块为常驻引擎，不参与淘汰。
 */
object EnginePool {
    @JvmField
    val engines = LinkedHashMap<String, PoolEntry>()

    @JvmField
    val resident = CopyOnWriteArraySet<String>()

    /** 单调递增的使用序号，作为 LRU 比较依据。 */
    @JvmField
    var sequence = 0L

    class PoolEntry {
        lateinit var engine: ReactHost2
        @JvmField var refCount = 0
        /** 最近一次使用时的 sequence 戳——LRU 序判别依据。 */
        @JvmField var lastUsed: Long = 0L
    }

    /** Marks [moduleIds] as the resident modules, replacing the previous set. */
    @JvmStatic
    fun setResidentBundles(moduleIds: Set<String>) {
        resident.clear()
        resident.addAll(moduleIds)
    }

    /**
     * Takes one reference to the engine of [moduleId]. A pooled engine started with the same [spec]
     * is shared; one started with another spec (another bundle) is dropped and destroyed, and
     * [factory] builds a new one. Over-capacity idle engines are then evicted.
     */
    @JvmStatic
    fun acquire(moduleId: String, spec: EngineLaunchSpec, factory: (EngineLaunchSpec) -> ReactHost2): ReactHost2 =
        synchronized(this) {
            sequence++
            val cached = engines[moduleId]
            if (cached != null && cached.engine.lifecycleDelegate == spec) {
                cached.refCount++
                cached.lastUsed = sequence
                Log.i("DratanexRnFlow", "[引擎池] 复用引擎: $moduleId, refCount=${cached.refCount}")
                return cached.engine
            }
            if (cached != null) {
                Log.i("DratanexRnFlow", "[引擎池] bundle 变更，替换引擎: $moduleId")
                engines.remove(moduleId)
                runCatching { cached.engine.destroy() }
                    .onFailure { Log.w("RnEnginePool", "engine replace destroy failed: $moduleId", it) }
            }
            val entry = PoolEntry().apply {
                engine = factory(spec)
                refCount = 1
                lastUsed = sequence
            }
            engines[moduleId] = entry
            evictIdle()
            entry.engine
        }

    /**
     * LRU 淘汰：池中引擎数达到 2 个及以上时，逐个销毁引用计数为 0、非常驻且使用戳最旧的引擎；
     * 没有可淘汰的引擎时告警并退出。
     */
    @JvmStatic
    fun evictIdle() {
        // Each pass removes the idle non-resident engine with the smallest lastUsed; three engines
        // with one busy end with just the busy one.
        while (engines.size >= 2) {
            val victim = engines.entries
                .filter { it.value.refCount == 0 && it.key !in resident }
                .minByOrNull { it.value.lastUsed }
                ?: run {
                    Log.w("RnEnginePool", "engine pool over capacity (${engines.size}), all engines busy or resident")
                    return
                }
            Log.i("DratanexRnFlow", "[引擎池] 超限 LRU 驱逐空闲引擎: ${victim.key}")
            // Removed before destroy, so a failing destroy is not picked again and cannot stop the
            // loop.
            engines.remove(victim.key)
            runCatching { victim.value.engine.destroy() }
                .onFailure { Log.w("RnEnginePool", "engine evict destroy failed: ${victim.key}", it) }
        }
    }
}
