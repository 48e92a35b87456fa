package com.dratanex.iot.connect.ui.fragment.deviceSetup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.ui.binding.SetupPageBinding
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.dev.bind.BleDeviceSetupActivity
import com.dratanex.iot.connect.viewModel.BleDeviceSetupViewModel

/**
 * A page of the device setup: a title bar, the page's own content and a bottom button, over the
 * setup view model that [BleDeviceSetupActivity] shares with all its pages.
 */
abstract class BaseBleDeviceSetupFragment<VB : ViewBinding> : Fragment() {

    /** Holds the help URL of the page shown; read when the help icon is tapped. */
    class HelpUrlHolder(var url: String? = null)

    val viewModel: BleDeviceSetupViewModel get() = (requireActivity() as BleDeviceSetupActivity).viewModel

    /** The page frame (title bar, content, bottom button). */
    var pageBinding: SetupPageBinding? = null
        private set
    private var _binding: VB? = null
    val binding: VB get() = _binding!!
    val helpUrlHolder = HelpUrlHolder()

    abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    open fun initView() {}
    open fun initViews() {}
    open fun initObserver() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val frame = SetupPageBinding.inflate(inflater, container, false)
        pageBinding = frame
        _binding = inflateBinding(inflater, frame.container)
        frame.container.addView(binding.root)
        frame.titleLayout.setTitleCollapsible(false)
        frame.titleLayout.setLeftIconRes(R.drawable.ic_uikit_arrow_left)
        frame.titleLayout.setOnBackClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
        return frame.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initViews()
        initObserver()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        pageBinding = null
    }

    fun setPageTitle(title: String) {
        pageBinding?.titleLayout?.setTitle(title)
    }

    /** Shows or hides the help icon at the right of the title bar. */
    fun updateHelpButton(showHelpButton: Boolean) {
        val title = pageBinding?.titleLayout ?: return
        if (showHelpButton) title.setRightFirstIconRes(R.drawable.ic_uikit_help) else title.setRightFirstIcon(null)
    }

    /** Clears the title bar's right icon and its click. */
    fun resetHeader() {
        pageBinding?.titleLayout?.apply {
            setRightFirstIcon(null)
            setOnRightFirstClickListener(null)
        }
    }

    /** Shows the bottom button in [style] (0 filled, 1 outlined) with [text]; no text hides it. */
    fun setBottomButton(style: Int = 0, onClick: (() -> Any?)? = null, text: String? = null) {
        val button = pageBinding?.btnBottom ?: return
        button.isVisible = text != null
        if (text == null) return
        button.applyStyleRes(style, 0)
        button.text = text
        button.setOnClickListener(CallbackClickListener(onClick))
    }

    companion object {
        /** The bottom button's click (CallbackClickListener): runs the page's callback. */
        @JvmStatic
        fun bottomButtonClick(view: View, callback: Function0<*>?) {
            callback?.invoke()
        }

        /** The title bar's help icon (ItemClickListener kind 3): the page's help URL, if one is kept, to [callback]. */
        @JvmStatic
        fun onResultActionClick(fragment: BaseBleDeviceSetupFragment<*>, callback: ResultCallback, view: View) {
            fragment.helpUrlHolder.url?.let { callback.invoke(it) }
        }
    }
}
