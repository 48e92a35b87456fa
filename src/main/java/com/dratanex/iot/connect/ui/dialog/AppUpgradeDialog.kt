/*
 * Shows an app upgrade dialog whose text and behaviour come from the fragment arguments
 * "versionName", "updateContent" and "isForceUpdate". createBinding checks that every required
 * child view exists and builds the binding; setupViews then fills in the text, sizes the card
 * against the usable screen height and wires the clicks. isForceUpdate is read again from the
 * arguments on every access, and it controls cancelability, the card layout and whether Update
 * dismisses the dialog. Each button reports a different DialogState through sendResult: Update
 * sends IdleState, Cancel sends LoadingState, and closing sends EmptyState.
 */
package com.dratanex.iot.connect.ui.dialog

import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings

import com.dratanex.iot.connect.R
import com.dratanex.uikit.dialog.BaseDialogFragment
import com.dratanex.uikit.dialog.DialogState
import app.ui.binding.AppUpgradeDialogBinding
import marker.DialogMarker

class AppUpgradeDialog : BaseDialogFragment<AppUpgradeDialogBinding, Any>(), DialogMarker {

    override val layoutRes: Int
        get() = R.layout.dialog_app_upgrade
    /**
     * A forced update can't be dismissed by the back key or by an outside touch, because both
     * flags are the negation of isForceUpdate.
     */
    override val cancelable: Boolean
        get() = !isForceUpdate
    override val canceledOnTouchOutside: Boolean
        get() = !isForceUpdate
    override val gravity: Int
        get() = 0

    override fun onStart() {
        super.onStart()
        // Makes the window fill the screen so that the ConstraintLayout root, rather than the
        // window, positions and sizes the card through its bias and min/max heights.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    /**
     * When the arguments or the key are missing, this yields false, which means a normal
     * dismissible dialog.
     */
    val isForceUpdate: Boolean
        get() = arguments?.getBoolean("isForceUpdate", false) ?: false

    override fun createBinding(view: View): AppUpgradeDialogBinding {
        // missingId is advanced before each lookup, so if a lookup returns null the exception
        // names that view's ID.
        var missingId = R.id.btn_cancel
        val btnCancel = ViewBindings.findChildViewById<View>(view, R.id.btn_cancel) as Button?
        if (btnCancel != null) {
            missingId = R.id.btn_update
            val btnUpdate = ViewBindings.findChildViewById<View>(view, R.id.btn_update) as Button?
            if (btnUpdate != null) {
                missingId = R.id.card
                val card = ViewBindings.findChildViewById<View>(view, R.id.card) as ConstraintLayout?
                if (card != null) {
                    missingId = R.id.iv_close
                    val ivClose = ViewBindings.findChildViewById<View>(view, R.id.iv_close) as ImageView?
                    if (ivClose != null) {
                        missingId = R.id.layout_content
                        // layout_content and sv_content are only checked for presence; they are
                        // not passed into the binding.
                        if ((ViewBindings.findChildViewById<View>(view, R.id.layout_content) as LinearLayout?) != null) {
                            // If the root is not a ConstraintLayout, this cast throws
                            // ClassCastException rather than the NullPointerException below.
                            val dialogRoot = view as ConstraintLayout
                            missingId = R.id.sv_content
                            if ((ViewBindings.findChildViewById<View>(view, R.id.sv_content) as ScrollView?) != null) {
                                missingId = R.id.tv_content
                                val tvContent = ViewBindings.findChildViewById<View>(view, R.id.tv_content) as TextView?
                                if (tvContent != null) {
                                    missingId = R.id.tv_content_label
                                    val tvContentLabel = ViewBindings.findChildViewById<View>(view, R.id.tv_content_label) as TextView?
                                    if (tvContentLabel != null) {
                                        missingId = R.id.tv_title
                                        val tvTitle = ViewBindings.findChildViewById<View>(view, R.id.tv_title) as TextView?
                                        if (tvTitle != null) {
                                            missingId = R.id.tv_version
                                            val tvVersion = ViewBindings.findChildViewById<View>(view, R.id.tv_version) as TextView?
                                            if (tvVersion != null) {
                                                return AppUpgradeDialogBinding(
                                                    dialogRoot, btnCancel, btnUpdate, card, ivClose, dialogRoot,
                                                    tvContent, tvContentLabel, tvTitle, tvVersion
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; getResourceName turns the remembered ID
        // into a readable name for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        // The version line is a string resource prefix followed by versionName; a missing name
        // leaves only the prefix.
        binding.tvVersion.text = "${getString(R.string.str100000000000162)}${arguments?.getString("versionName").orEmpty()}"
        binding.tvContent.text = arguments?.getString("updateContent").orEmpty()

        // A null context or window manager gives 0, which makes every min/max height below 0.
        val screenHeight = context?.getSystemService(WindowManager::class.java)?.let { windowManager ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = windowManager.currentWindowMetrics
                val bounds = windowMetrics.bounds
                val insets = windowMetrics.windowInsets
                // Ignoring visibility means the system bar and cutout insets are subtracted even
                // while the bars are hidden; on older APIs the real display height includes the
                // bars.
                val safeArea = insets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout())
                bounds.height() - safeArea.top - safeArea.bottom
            } else {
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getRealMetrics(displayMetrics)
                displayMetrics.heightPixels
            }
        } ?: 0

        // The card must be a direct ConstraintLayout child; the edited params take effect only
        // when they are assigned back to the card.
        val layoutParams = binding.card.layoutParams as ConstraintLayout.LayoutParams
        if (isForceUpdate) {
            binding.card.setBackgroundResource(R.drawable.bg_dialog_round_all_bottom)
            binding.btnCancel.visibility = View.GONE
            // INVISIBLE keeps the icon's space in the layout, and an invisible view receives no
            // taps, so forced mode has no close path.
            binding.ivClose.visibility = View.INVISIBLE
            layoutParams.verticalBias = 0.5f
            // For example, at density 3.0, 24dp becomes 72 px on each side.
            layoutParams.marginStart = dpToPx(24)
            layoutParams.marginEnd = dpToPx(24)
            // For example, a screenHeight of 2000 gives a minimum of 840 and a maximum of 1180.
            layoutParams.matchConstraintMinHeight = (screenHeight * 0.42f).toInt()
            layoutParams.matchConstraintMaxHeight = (screenHeight * 0.59f).toInt()
            binding.card.layoutParams = layoutParams
        } else {
            binding.card.setBackgroundResource(R.drawable.bg_dialog_round_bottom)
            // A bias of 1 pins the card to the bottom edge at full width, giving a bottom-sheet
            // style.
            layoutParams.verticalBias = 1f
            layoutParams.marginStart = 0
            layoutParams.marginEnd = 0
            layoutParams.matchConstraintMinHeight = 0
            // For example, a screenHeight of 2000 gives a maximum of 1800.
            layoutParams.matchConstraintMaxHeight = (screenHeight * 0.9f).toInt()
            binding.card.layoutParams = layoutParams
            // A tap on the full-screen root outside the card closes the dialog the same way as the
            // close icon does.
            binding.dialogRoot.setOnClickListener { if (cancelable) closeClick() }
        }

        binding.ivClose.setOnClickListener { closeClick() }
        binding.btnCancel.setOnClickListener { cancelClick() }
        // In forced mode the dialog stays open after IdleState is sent, so the user cannot move
        // past it.
        binding.btnUpdate.setOnClickListener {
            sendResult(DialogState.IdleState())
            if (!isForceUpdate) {
                dismiss()
            }
        }
    }

    /**
     * Sends EmptyState, then dismisses; it is used by the close icon and by the backdrop tap.
     */
    private fun closeClick() {
        sendResult(DialogState.EmptyState())
        dismiss()
    }

    /**
     * Truncates toward zero; for example, 24dp at density 2.75 gives 66.0, which becomes 66 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /**
     * Sends LoadingState, then dismisses; it is reachable only when Cancel is visible, which means
     * not in forced mode.
     */
    private fun cancelClick() {
        sendResult(DialogState.LoadingState())
        dismiss()
    }
}
