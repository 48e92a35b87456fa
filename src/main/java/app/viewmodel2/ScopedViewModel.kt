package app.viewmodel2

import com.dratanex.care.domain.repo.RepositoryLifecycle
import contract.ScopeProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * 带协程作用域的基类，onCleared 时取消其中的协程。
 */
abstract class ScopedViewModel : RepositoryLifecycle, ScopeProvider {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings. onCleared
     * cancels them all.
     */
    override val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * 生命周期回调
     */
    override fun onCleared() {
        scope.cancel()
    }

    /** Releases what the use case set up outside its scope (RTCXUseCase: the SDK login). */
    open fun unInit() {}

    override fun onLogin(isLogin: Boolean) {
        // 空实现，子类可以重写
    }
}
