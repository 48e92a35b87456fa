/*
 * Handle over one ReactSurface from BridgelessEngine.createSurface. stop runs once: it unregisters
 * the key and requests surface.stop. If that throws, it detaches and releases the key at once;
 * otherwise it records the stop task on the engine and queues a SurfaceTeardownTask on the shared
 * executor with a callback that completes done. attach stops and then suspends on done.
 */
package app.caldatro

import android.util.Log
import android.view.View
import com.facebook.react.interfaces.fabric.ReactSurface
import kotlinx.coroutines.CompletableDeferred

/** bridgeless 引擎 surface 句柄——stop 由内部互斥保证只执行一次，停止完成后唤醒等待方。 */
class EngineSurface(
    val surface: ReactSurface,
    val engine: BridgelessEngine,
    /** surface 承载的 RN 组件名（日志标注用）。 */
    val componentName: String,
    val key: Any
) : SurfaceController {

    val lock = Any()
    var stopped = false

    /** surface 停止流程结束（含 stop 任务收尾）后完成。 */
    val done = CompletableDeferred<Unit>()

    override fun start() {
        Log.i("DratanexRnFlow", "[引擎] surface.start: ${engine.moduleId}/$componentName（开始加载 bundle）")
        surface.start()
    }

    override suspend fun attach() {
        // 发起停止并等待停止流程结束
        stop()
        done.await()
    }

    override fun stop() {
        // The flag is flipped under lock, so concurrent stop or attach calls run the teardown only
        // once; later stop calls return at once.
        val shouldStop = synchronized(lock) {
            if (stopped) false else {
                stopped = true
                true
            }
        }
        if (!shouldStop) return
        // 先从 surface 注册表移除该 key
        engine.surfaceRegistry.removeKey(key)
        Log.d("DratanexRnFlow", "[引擎] surface.stop: ${engine.moduleId}/$componentName")
        val stopRequest = runCatching { surface.stop() }
            .onFailure { Log.w("BridgelessRnEngine", "surface stop request failed: ${engine.moduleId}/$componentName", it) }
            .getOrNull()
        if (stopRequest == null) {
            runCatching { surface.detach() }
                .onFailure { Log.w("BridgelessRnEngine", "surface detach failed: ${engine.moduleId}/$componentName", it) }
            engine.releaseSurface(key, null)
            done.complete(Unit)
            return
        }
        val onDetached: () -> Unit = { done.complete(Unit) }
        // Recorded before execute, so the teardown task can never run before the engine knows
        // about it.
        synchronized(engine.lock) {
            engine.stoppingTasks.add(stopRequest)
        }
        BridgelessEngine.stopExecutor.execute(
            SurfaceTeardownTask(stopRequest, engine, key, onDetached, surface)
        )
    }

    override val view: View
        get() = surface.view ?: throw IllegalArgumentException("ReactSurface view unavailable")
}
