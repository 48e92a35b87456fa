/*
 * Base bottom-sheet-style dialog that inflates a ViewBinding layout and reports its lifecycle as
 * DialogState results: ShowState once the view is set up, CancelState on cancel, and ErrorState on
 * every dismissal. showActionFlow hosts the dialog under a view-less GhostFragment and relays
 * Fragment Result API bundles into the ViewModel's shared flow, showFlow filters that stream, and
 * showFlowWithPriority hands the dialog to a per-FragmentManager DialogPriorityManager queue. When
 * the system name starts with "isulad" and gravity is bottom, a ZytComponentDialog is used and the
 * enter and exit animations are played on the root view. In that case every dismiss call goes
 * through requestDismiss, which defers the real dismissal until the exit animation ends.
 */
package com.dratanex.uikit.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.core.view.OneShotPreDrawListener
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterNot
import util.DimensionUtils

abstract class BaseDialogFragment<VB : ViewBinding, D : Any> : DialogFragment() {

    /**
     * 显示弹框，过滤掉 ShowState 与 SuccessState
     */
    fun showFlow(
        fragmentManager: FragmentManager,
        tag: String,
    ): Flow<DialogState<*>> = showActionFlow(fragmentManager, tag).filterNot {
        // Only show and success events are dropped, so collectors see cancel, error and any other
        // states.
        it is DialogState.ShowState<*> || it is DialogState.SuccessState<*>
    }

    /**
     * 借助无界面的宿主 Fragment 显示弹框，并返回弹框发出的全部结果
     */
    fun showActionFlow(
        fragmentManager: FragmentManager,
        tag: String,
    ): Flow<DialogState<*>> {
        // The tag carries the current time, so a ghost is reused only if one was added under the
        // same tag in the same millisecond; otherwise a new one is created.
        val ghostTag = "GhostFragment_" + System.currentTimeMillis()
        val ghost = fragmentManager.findFragmentByTag(ghostTag) as? GhostFragment
            ?: GhostFragment().also {
                // The ghost is committed synchronously so its childFragmentManager can register
                // the listener and add the dialog right away.
                fragmentManager.beginTransaction().add(it, ghostTag).commitNowAllowingStateLoss()
            }

        // 把收到的结果转发给共享的 ViewModel
        val onResult: (Bundle) -> Unit = { result ->
            @Suppress("DEPRECATION")
            result.getParcelable<DialogState<*>>(KEY_ACTION)?.let { viewModel.sharedFlow.tryEmit(it) }
        }
        // 为弹框写入结果的 requestKey
        val dialogFactory: (String) -> DialogFragment = { requestKey ->
            arguments = (arguments ?: Bundle()).apply { putString(KEY_REQUEST_KEY, requestKey) }
            this@BaseDialogFragment
        }
        // The key mixes the lambda's hash with the time so each call gets its own result channel;
        // sendResult reads the same key back from arguments.
        val requestKey = "BaseDialogFragment_RESULT_" + dialogFactory.hashCode() + "_" + System.currentTimeMillis()
        // The dialog is added to this manager below, so its
        // parentFragmentManager.setFragmentResult reaches this listener, which stays bound to the
        // ghost's lifecycle.
        ghost.childFragmentManager.setFragmentResultListener(requestKey, ghost) { _, result ->
            onResult(result)
        }
        // The factory stores the key in this instance's arguments and returns this same instance
        // rather than a new dialog.
        val dialog = dialogFactory(requestKey)
        // dismissNow does nothing unless the fragment is added, so this only removes, synchronously,
        // an instance that is already showing before it is added again under the ghost.
        dialog.dismissNow()
        ghost.childFragmentManager.beginTransaction().add(dialog, tag).commitNowAllowingStateLoss()
        // Results come from the ViewModel scoped to this fragment, fed by onResult through
        // tryEmit.
        return viewModel.sharedFlow.completeAfterDismiss()
    }

    /**
     * 按优先级排队显示弹框
     */
    fun showFlowWithPriority(
        fragmentManager: FragmentManager,
        tag: String,
        scope: LifecycleCoroutineScope = lifecycleScope,
        priorityOverride: Int = defaultPriority,
    ): Flow<*> {
        // One manager per FragmentManager, so queued dialogs on the same manager share one
        // ordering.
        val manager = DialogPriorityManager.getOrCreate(fragmentManager)
        // 作用域结束时解除与管理器的绑定
        val job = scope.coroutineContext[Job]
        if (job != null) {
            // add returns true only the first time, so each scope Job registers a single unbind
            // callback however many dialogs it shows.
            val isNewJob = synchronized(manager.boundJobs) { manager.boundJobs.add(job) }
            if (isNewJob) {
                job.invokeOnCompletion { manager.unbind(fragmentManager, job) }
            }
        }
        // Calls with the same tag share one result flow.
        val resultFlow = manager.tagFlows.computeIfAbsent(tag) { MutableSharedFlow<Any>() }
        scope.launchCoroutine {
            // Enqueueing runs in a coroutine on the caller's scope, not on the calling thread.
            manager.enqueue(
                DialogPriorityManager.DialogRequest(
                    tag,
                    priorityOverride,
                    ShowFlowAction(this@BaseDialogFragment, fragmentManager, tag),
                    { dismiss() },
                    { value ->
                        (value as? DialogState<*>)?.let {
                            // Same rule as showFlow: ShowState and SuccessState fail, while other
                            // states and any non-DialogState value pass.
                            it !is DialogState.ShowState<*> && it !is DialogState.SuccessState<*>
                        } ?: true
                    },
                    DialogMessageMapper(),
                )
            )
        }
        return resultFlow.completeAfterDismiss()
    }

    // region: ViewBinding
    lateinit var binding: VB

    /**
     * Called from onCreateView with the freshly inflated root, before setupViews runs.
     */
    protected abstract fun createBinding(view: View): VB

    /**
     * Inflated without attaching to the container; the dialog window hosts it.
     */
    @get:LayoutRes
    protected abstract val layoutRes: Int
    /**
     * Runs in onViewCreated, before ShowState is sent and before the enter animation is scheduled.
     */
    protected abstract fun setupViews(view: View, savedInstanceState: Bundle?)
    // endregion

    // region: 通用 UI 配置
    protected open val gravity: Int = Gravity.BOTTOM


    /**
     * Applied in onStart and also checked in onZytCancelRequested, where false swallows the
     * cancel.
     */
    protected open val cancelable: Boolean = true
    protected open val canceledOnTouchOutside: Boolean = true // 点边外取消
    /**
     * Used only for the platform dialog; the custom dialog always gets a transparent window.
     */
    protected open val backgroundDrawable: ColorDrawable = ColorDrawable(Color.TRANSPARENT)

    /**
     * 弹框进出动画
     */
    @StyleRes
    private val windowAnimations: Int = R.style.UikitDialogAnimationBottom
    // endregion

    // region: 自定义 Dialog 配置
    /**
     * 是否使用自定义 Dialog(ZytComponentDialog)
     */
    protected var isCustomDialog = false

    // 当前 Dialog 的底部动画管理器
    private var dismissAnimator: BottomDialogAnimation? = null

    /**
     * Ensures CancelState is sent once per view even if cancel is requested repeatedly during the
     * exit animation; reset in onDestroyView.
     */
    private var dismissRequested = false
    // endregion


    // region: DSL 注册回调
    val viewModel: SharedFlowViewModel<DialogState<*>> by viewModels()

    /**
     * Default queue priority when showFlowWithPriority gets no override.
     */
    open val defaultPriority: Int
        get() = 0


    /**
     * 发送结果
     */
    protected fun sendResult(action: DialogState<D>) {
        // The state is parceled under KEY_ACTION, the key that onResult reads back.
        val bundle = Bundle().apply { putParcelable(KEY_ACTION, action) }
        val result = runCatching {
            val requestKey = arguments?.getString(KEY_REQUEST_KEY).orEmpty()
            // parentFragmentManager throws when the fragment is not attached; runCatching turns
            // that into a log entry.
            parentFragmentManager.setFragmentResult(requestKey, bundle)
        }
        result.onFailure {
            Log.e("BaseDialogFragment", "setFragmentResult error: ${it.message}", it)
        }
    }

    companion object {
        private const val KEY_REQUEST_KEY = "BaseDialogFragment_REQUEST"
        private const val KEY_ACTION = "KEY_ACTION"
    }
    // endregion

    // region: 动画操作
    internal fun performDismiss(mode: DismissMode) {
        // Calls the super implementations directly, because the overridden dismiss methods would
        // route back into requestDismiss.
        if (!isAdded) return
        when (mode) {
            DismissMode.NORMAL -> super.dismiss()
            DismissMode.ALLOWING_STATE_LOSS -> super.dismissAllowingStateLoss()
        }
    }

    // 统一处理动画
    protected fun requestDismiss(mode: DismissMode) {
        if (!isAdded) return

        val rootView = view
        val dialog = dialog as? ZytComponentDialog
        val animator = dismissAnimator

        // Without the custom dialog, its view or its animator there is nothing to animate, so
        // dismissal is immediate.
        if (!isCustomDialog || rootView == null || dialog == null || animator == null) {
            performDismiss(mode)
            return
        }

        val allowingStateLoss = mode == DismissMode.ALLOWING_STATE_LOSS

        val prepareForExit: () -> Unit = dialog::prepareForExit

        // Deferred dismissal carrying this fragment and the mode; it runs directly or when the
        // exit animation ends.
        val action = DialogTask(0, this, mode)

        // Only the first request starts the exit animation; later ones only adjust the stored end
        // action.
        if (!animator.isAnimating) {
            prepareForExit()

            // 加载动画资源
            val exitAnim =
                BottomDialogAnimation.loadBottomAnimation(rootView.context, R.anim.uikit_anim_bottom_exit)

            // 没有动画时直接执行
            if (exitAnim == null) {
                action()
                return
            }

            // Stored on the animator rather than captured, so dismissNow and onDestroyView can
            // clear it before it runs.
            animator.endAction = action

            // 开始执行动画
            animator.isAnimating = true

            rootView.clearAnimation()
            val listener = object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    // 清除动画
                    rootView.clearAnimation()

                    // The action is read and cleared before it is invoked, so it runs once and
                    // sees the animator as idle.
                    val ea = animator.endAction
                    animator.isAnimating = false
                    animator.endAction = null
                    ea?.invoke()
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            }
            exitAnim.setAnimationListener(listener)
            rootView.startAnimation(exitAnim)
        } else {
            // 动画进行中时，只有 ALLOWING_STATE_LOSS 会替换结束时的回调
            if (allowingStateLoss) {
                // During an animation a NORMAL request is ignored, and an ALLOWING_STATE_LOSS
                // request replaces the pending one.
                animator.endAction = action
            }
        }

    }

    /**
     * Cancel callback for ZytComponentDialog; returns false only when not added and true
     * otherwise, even when cancelable is false.
     */
    private fun onZytCancelRequested(): Boolean {
        if (!isAdded) return false
        if (cancelable) {
            if (!dismissRequested) {
                dismissRequested = true
                sendResult(DialogState.CancelState())
            }
            requestDismiss(DismissMode.NORMAL)
        }
        return true
    }

    /**
     * Final so every dismissal, including the priority manager's, goes through the animation path.
     */
    final override fun dismiss() {
        requestDismiss(DismissMode.NORMAL)
    }

    final override fun dismissAllowingStateLoss() {
        requestDismiss(DismissMode.ALLOWING_STATE_LOSS)
    }

    final override fun dismissNow() { // 瞬间同步 dismiss，直接取消所有
        dismissAnimator?.let { animator ->
            val rootView = view
            // Dropping the pending action keeps a deferred dismissal from firing after this
            // synchronous one.
            animator.endAction = null
            animator.isAnimating = false
            rootView?.clearAnimation()
        }
        if (isAdded) super.dismissNow()
    }
    // endregion


    // region: Fragment 生命周期
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment recreated from saved state is dismissed at once rather than shown again.
        if (savedInstanceState != null) dismiss()
    }

    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val targetGravity = gravity

        // Any failure reading the system name counts as no match.
        val isIsulad = try {
            DimensionUtils.getSystemName()?.startsWith("isulad", true) ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        // The infix and binds tighter than ==, so only the vertical bits are compared: BOTTOM or
        // CENTER_HORIZONTAL qualifies, CENTER does not.
        isCustomDialog = isIsulad && targetGravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM
        dismissAnimator = if (isCustomDialog) BottomDialogAnimation() else null

        val dialog = if (isCustomDialog) {
            ZytComponentDialog(requireContext(), theme, ::onZytCancelRequested)
        } else {
            super.onCreateDialog(savedInstanceState)
        }

        dialog.window?.apply {
            setGravity(targetGravity)
            if (isCustomDialog) {
                (dialog as ZytComponentDialog).apply {
                    // Index 1 overrides index 0 when present; if the result is true, index 2 sets
                    // the scrim, clamped to 0 to 1 (1.4 becomes 1.0, missing gives 0.5), else the
                    // scrim is 0.
                    val ta = context.obtainStyledAttributes(ZytComponentDialog.WINDOW_ATTRS)
                    scrimAmount = try {
                        val windowDim = ta.getBoolean(0, false)
                            .let {
                                if (ta.hasValue(1)) {
                                    ta.getBoolean(1, it)
                                } else it
                            }
                        if (windowDim)
                            ta.getFloat(2, 0.5f)
                                .coerceIn(0f, 1f)
                        else 0f
                    } finally {
                        // Recycled in finally so the TypedArray is released even if a read throws.
                        ta.recycle()
                    }
                    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }
            } else if (targetGravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM) {
                // Window animations apply only to bottom platform dialogs; the custom dialog
                // animates its root view instead.
                setWindowAnimations(windowAnimations)
            }
        }
        return dialog
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(layoutRes, container, false).apply { binding = createBinding(this) }

    /**
     * Stops any exit animation and its pending dismissal, since the view it animates is going
     * away.
     */
    override fun onDestroyView() {
        // 销毁时中止所有
        dismissAnimator?.let { animator ->
            val rootView = view
            animator.endAction = null
            animator.isAnimating = false
            rootView?.clearAnimation()
        }
        // Lets a later view of this instance send CancelState again.
        dismissRequested = false
        super.onDestroyView()
    }

    final override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Sent on every dismissal, including after cancel or success, so a collector always
        // receives a closing state.
        sendResult(DialogState.ErrorState())
    }

    override fun onStart() {
        super.onStart()
        dialog?.let { dialog ->
            if (!isCustomDialog) {
                dialog.window?.setBackgroundDrawable(backgroundDrawable)
                // Full width, content height, for the platform dialog only.
                dialog.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            dialog.setCancelable(cancelable)
            if (isCustomDialog) {
                (dialog as? ZytComponentDialog)?.apply {
                    // The custom dialog handles outside touches itself, and the handler is set up
                    // only while contentAttached is false.
                    cancelOnTouchOutside = this@BaseDialogFragment.canceledOnTouchOutside
                    // 已进入退出流程时不再处理外部点击
                    if (!contentAttached) configureOutsideTouchHandler()
                }
            } else {
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
                // Platform cancels send CancelState, followed by ErrorState from onDismiss.
                dialog.setOnCancelListener { sendResult(DialogState.CancelState()) }
            }
        }
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view, savedInstanceState)
        dismissAnimator?.let {
            // The enter animation starts on the first pre-draw, after layout, and the isAdded
            // check lets it skip a fragment that has been removed.
            OneShotPreDrawListener.add(view, AnimateEnterRunnable(view, { isAdded }, it, view))
        }

        // Sent last, after the views are set up.
        sendResult(DialogState.ShowState())
    }
    // endregion

    enum class DismissMode {
        NORMAL,
        ALLOWING_STATE_LOSS,
    }

    // 无界面的宿主 Fragment，用于承载弹框并接收结果
    class GhostFragment : Fragment() {
        /**
         * Returning no view keeps the ghost invisible; it only owns the child manager that hosts
         * the dialog.
         */
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
        ): View? = null
    }
}
