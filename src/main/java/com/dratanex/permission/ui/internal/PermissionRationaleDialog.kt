/*
 * Shows a full-screen, non-cancelable permission dialog built entirely from its arguments: a
 * rationale panel at the top, a flexible spacer, and an action sheet at the bottom with the denied
 * title, description and up to two buttons. onCreateView assembles that stack and keeps the
 * sheet's binding, onStart makes the window transparent, full-size and bottom-anchored, and
 * onViewCreated fills and arranges the sheet. Either button disables both buttons and calls
 * sendResult. sendResult turns the choice and the stage argument into a PermissionAction, passes
 * it to the callback taken from PermissionResultRegistry under the id argument, and dismisses the
 * dialog.
 */
package com.dratanex.permission.ui.internal

import action.PermissionAction
import com.dratanex.iot.connect.adapter.ItemClickListener
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.user.containsChinese
import com.dratanex.permission.ui.PermissionUiStage
import registry.PermissionResultRegistry
import app.binding.CommonDialogBinding
import databinding.UActionSheetBinding

/**
 * Permission bottom dialog.
 *
 * The top panel shows the rationale title and description; the bottom panel shows the denied
 * title, description and the positive / negative buttons.
 */
class PermissionRationaleDialog : DialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    private var binding: UActionSheetBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Vertical root filling the window: the rationale panel, then a weight-1 spacer, then the
        // action sheet, so the panel stays at the top and the sheet at the bottom.
        val containerView = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // Missing rationale arguments show as empty text rather than failing.
        inflater.inflate(R.layout.permission_dialog_top_description, containerView, false).apply {
            findViewById<TextView>(R.id.tv_title)!!.text =
                requireArguments().getString(ARG_RATIONALE_TITLE) ?: ""
            findViewById<TextView>(R.id.tv_des)!!.text =
                requireArguments().getString(ARG_RATIONALE_DESCRIPTION) ?: ""
        }.also { containerView.addView(it) }
        // Spacer that pushes the action sheet to the bottom
        containerView.addView(View(requireContext()), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0,1f))
        // Inflated unattached and added last so it sits below the spacer.
        binding = UActionSheetBinding.bind(inflater.inflate(R.layout.uikit_dialog_custom, containerView, false))
        containerView.addView(binding!!.rootView)
        return containerView
    }

    /**
     * Drops the binding so the destroyed view hierarchy is not kept alive through this fragment.
     */
    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Together with setCanceledOnTouchOutside(false), neither back nor an outside tap closes
        // the dialog, so only the buttons end it through sendResult.
        setCancelable(false)
        val dlg = dialog ?: return
        // A transparent, full-size window lets the container's own layout place the top panel and
        // the bottom sheet instead of the default dialog frame.
        dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dlg.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dlg.setCanceledOnTouchOutside(false)
        dlg.window?.let {
            it.attributes = dlg.window?.attributes?.apply {
                gravity = Gravity.BOTTOM
            }
        }
        dlg.window?.setWindowAnimations(R.style.UikitDialogAnimationBottom)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onCreateView runs before this and sets binding, so it is present here.
        val b = requireNotNull(binding)
        val root = b.buttonContainer
        val line = b.divider
        val container = b.bodyContainer
        val tvBottomTitle = b.titleText
        val tvNegative = b.negativeButton
        val tvPositive = b.positiveButton

        val dialogTitle = requireArguments().getString(ARG_DENIED_TITLE) ?: ""
        val dialogContent = requireArguments().getString(ARG_DENIED_DESCRIPTION) ?: ""
        val positiveText = requireArguments().getString(ARG_POSITIVE) ?: ""
        val negativeText = requireArguments().getString(ARG_NEGATIVE) ?: ""

        // The frame's close button is hidden (only the two buttons answer); tvBottomTitle shows the
        // denied title and hides when that title is empty.
        b.closeButton.visibility = View.GONE
        tvBottomTitle.text = dialogTitle
        tvBottomTitle.isVisible = dialogTitle.isNotEmpty()

        // The denied description goes into the common body layout, whose image is hidden so only
        // text shows.
        val common = layoutInflater.inflate(R.layout.uikit_dialog_common, container, false)
        container.addView(common)
        val commonBinding = CommonDialogBinding.bind(common)
        val contentTextView: TextView = commonBinding.textView
        val imageView: ImageFilterView = commonBinding.imageView as ImageFilterView
        imageView.visibility = View.GONE
        contentTextView.text = dialogContent
        contentTextView.isVisible = dialogContent.isNotEmpty()

        tvPositive.text = positiveText
        tvPositive.isVisible = positiveText.isNotEmpty()
        tvNegative.text = negativeText
        tvNegative.isVisible = negativeText.isNotEmpty()
        // The divider shows only between two visible buttons, and the whole row hides when both
        // labels are empty; e.g. positive "OK" with an empty negative gives one button and no
        // divider.
        line.isVisible = positiveText.isNotEmpty() && negativeText.isNotEmpty()
        root.isVisible = positiveText.isNotEmpty() || negativeText.isNotEmpty()

        // Stack the buttons vertically unless either label contains Chinese text
        if (!positiveText.containsChinese() && !negativeText.containsChinese()) {
            // Vertical mode hides the divider even when both buttons show, overriding the rule
            // above.
            root.orientation = LinearLayout.VERTICAL
            line.visibility = View.GONE

            // Re-adding at index 0 places the positive button above the negative one.
            root.removeView(tvPositive)
            root.addView(tvPositive, 0)

            tvPositive.layoutParams = (tvPositive.layoutParams as LinearLayout.LayoutParams).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                weight = 0f
                topMargin = 0
            }

            tvNegative.layoutParams = (tvNegative.layoutParams as LinearLayout.LayoutParams).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                weight = 0f
                // The 12dp gap appears only when both buttons are present; a lone negative button
                // sits flush.
                topMargin = if (positiveText.isNotEmpty() && negativeText.isNotEmpty())
                    resources.getDimensionPixelSize(R.dimen.dp_12) else 0
            }
        }

        tvPositive.setOnClickListener(ItemClickListener(4, b, this))
        // Both buttons are disabled before reporting, so a repeated tap cannot reach sendResult
        // again before the dialog closes.
        tvNegative.setOnClickListener {
            b.positiveButton.isEnabled = false
            b.negativeButton.isEnabled = false
            sendResult(false)
        }
    }

    /**
     * Reports the user's choice for the current stage to the callback registered under the
     * dialog's id and closes the dialog.
     */
    fun sendResult(isAllow: Boolean) {
        val args = requireArguments()
        val id = args.getString(ARG_ID) ?: ""
        // A missing or unknown stage name makes valueOf throw IllegalArgumentException.
        val stage = PermissionUiStage.valueOf(args.getString(ARG_STAGE) ?: "")
        // Allow maps by stage (RATIONALE to RationaleConfirmed, DENIED_SETTINGS to
        // SettingsConfirmed); deny is Cancelled in either stage.
        val result = if (isAllow) {
            when (stage) {
                PermissionUiStage.RATIONALE -> PermissionAction.RationaleConfirmed
                PermissionUiStage.DENIED_SETTINGS -> PermissionAction.SettingsConfirmed
            }
        } else {
            PermissionAction.Cancelled
        }
        // Removing rather than reading means the callback under this id fires at most once; with
        // none registered the result is dropped but the dialog still closes.
        val callback = PermissionResultRegistry.callbacks.remove(id)
        callback?.onAction(result)
        // Allowing state loss lets the dismissal run even after the host has saved its state.
        dismissAllowingStateLoss()
    }

    companion object {
        /**
         * Keys of the arguments Bundle read by onCreateView, onViewCreated and sendResult.
         */
        private const val ARG_ID = "id"
        private const val ARG_STAGE = "stage"
        private const val ARG_RATIONALE_TITLE = "rationaleTitle"
        private const val ARG_RATIONALE_DESCRIPTION = "rationaleDescription"
        private const val ARG_DENIED_TITLE = "deniedTitle"
        private const val ARG_DENIED_DESCRIPTION = "deniedDescription"
        private const val ARG_POSITIVE = "positive"
        private const val ARG_NEGATIVE = "negative"

        /** The allow button's tap (ItemClickListener kind 4). */
        @JvmStatic
        fun onConfirmClick(b: UActionSheetBinding, dialog: PermissionRationaleDialog, view: View) {
            b.positiveButton.isEnabled = false
            b.negativeButton.isEnabled = false
            dialog.sendResult(true)
        }

    }
}
