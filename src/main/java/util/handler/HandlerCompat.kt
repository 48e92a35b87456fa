/*
 * Builds Handlers whose messages are asynchronous, choosing the method by Android version. Loading
 * the object also tries to wrap a main-looper Handler and ignores any failure.
 */
package util.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object HandlerCompat {
    const val DEFAULT = 0

    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // 为主线程 Looper 创建包装，失败时忽略
        val mainWrapper: BaseHandlerWrapper? = runCatching {
            HandlerWrapper(doCreate(Looper.getMainLooper()))
        }.getOrNull()
    }

    fun doCreate(looper: Looper): Handler {
        // Below API 28 the hidden (Looper, Callback, Boolean) constructor is called with true; if
        // it is absent, a plain Handler results.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java, Boolean::class.java
                ).newInstance(looper, null, true)
            } catch (_: NoSuchMethodException) {
                Handler(looper)
            }
        }
        // From API 28 the static createAsync is invoked reflectively.
        val asyncMethod = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
        return asyncMethod.invoke(null, looper) as Handler
    }
}
