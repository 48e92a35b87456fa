/*
 * A base fragment that inflates a view binding in onCreateView and exposes it until onDestroyView.
 * It calls initViews and then initData once the view is created. Message events from view models
 * are collected in lifecycle-bound jobs, one per view model, resolved to strings and shown as
 * short toasts. Those jobs are cancelled and the binding is released when the view is destroyed.
 */
package com.dratanex.iot.connect.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.dratanex.common.ext.collectEffectInLifecycle
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.common.utils.ToastUtils
import com.dratanex.commonui.viewmodel.BaseViewModel
import com.dratanex.commonui.viewmodel.MessageEvent
import com.dratanex.iot.connect.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import contract.ScopeProvider

abstract class BaseBindingFragment<VB : ViewBinding> : Fragment(), ScopeProvider {
    final override val scope: CoroutineScope get() = lifecycleScope
    private var _binding: VB? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because the backing field is null
     * there.
     */
    protected val binding get() = _binding!!
    /**
     * Keyed by view model, so observing the same one again replaces its collector rather than
     * adding a second one.
     */
    private val observeJobs = mutableMapOf<BaseViewModel, Job>()

    abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = inflateBinding(inflater, container)
        return binding.root
    }

    /**
     * Final, so subclasses set up through initViews and initData, in that order, after the view
     * exists.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initData()
    }

    open fun initViews() {}
    open fun initData() {}

    override fun onDestroyView() {
        super.onDestroyView()

        // Collectors are stopped before the binding is cleared, and the map is emptied so later
        // observe calls start fresh.
        observeJobs.values.forEach { it.cancel() }
        observeJobs.clear()

        _binding = null
    }

    fun <T : BaseViewModel> observeMessageEvents(viewModel: T) {
        // Cancels any earlier collector for this view model, so each event is toasted only once.
        observeJobs[viewModel]?.cancel()

        val job = collectEffectInLifecycle(viewModel.messageEventFlow) { event ->
            val message = when (event) {
                is MessageEvent.ResourceString -> {
                    // With no arguments, the plain resource string is used. Otherwise the
                    // arguments are spread as format arguments, for example "%1$s left" with ["3"]
                    // gives "3 left".
                    if (event.arguments.isEmpty()) getString(event.resId)
                    else getString(event.resId, *event.arguments.toTypedArray())
                }
                is MessageEvent.DynamicString -> event.text
            }

            // 统一调用 Toast 处理方法
            showToastShort(message)
        }

        observeJobs[viewModel] = job
    }

    fun showToastShort(msg: String) {
        // Returns silently when the fragment is not attached to an activity.
        val appCompatActivity = activity ?: return
        // Dispatchers.Main.immediate runs the block at once when already on the main thread, and
        // the job ends with the fragment's lifecycle.
        lifecycleScope.launchCoroutine(Dispatchers.Main.immediate) {
            ToastUtils.showToast(
                appCompatActivity.getColor(R.color.black_title),
                52,
                appCompatActivity,
                msg
            )
        }
    }
}
