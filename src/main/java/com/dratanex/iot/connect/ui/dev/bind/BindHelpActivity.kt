/*
 * Builds the binding help screen. createSubBinding inflates the layout and looks up four text
 * views by id, throwing if any is absent; initContent then fills the title, a line-joined list of
 * help entries, three numbered steps, and a bottom button that opens the feedback route. Each help
 * and step line is built by concatenating two string resources without a separator.
 */
package com.dratanex.iot.connect.ui.dev.bind

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import app.route.SettingRoute
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseCommonScrollActionActivity
import databinding.BindHelpBinding
import navigation.MessageDispatcher
import util.CollectionUtils

class BindHelpActivity : BaseCommonScrollActionActivity<BindHelpBinding>() {
    override fun createSubBinding(): BindHelpBinding {
        val view = layoutInflater.inflate(R.layout.activity_bind_help, null, false)
        // id always holds the id being looked up, so the error names the view that was not found.
        var id = R.id.tv_bluetooth_help_content
        // Each lookup runs only if the previous one succeeded, so only the first missing view is
        // reported even when several are absent.
        val tvBluetoothHelpContent = ViewBindings.findChildViewById<TextView>(view, R.id.tv_bluetooth_help_content)
        if (tvBluetoothHelpContent != null) {
            id = R.id.tv_bluetooth_help_title
            val tvBluetoothHelpTitle = ViewBindings.findChildViewById<TextView>(view, R.id.tv_bluetooth_help_title)
            if (tvBluetoothHelpTitle != null) {
                id = R.id.tv_usb_help_content
                val tvUsbHelpContent = ViewBindings.findChildViewById<TextView>(view, R.id.tv_usb_help_content)
                if (tvUsbHelpContent != null) {
                    id = R.id.tv_usb_help_title
                    val tvUsbHelpTitle = ViewBindings.findChildViewById<TextView>(view, R.id.tv_usb_help_title)
                    if (tvUsbHelpTitle != null) {
                        // The root view must be a LinearLayout; any other root type makes this
                        // cast throw.
                        return BindHelpBinding(view as LinearLayout, tvBluetoothHelpContent, tvBluetoothHelpTitle, tvUsbHelpContent, tvUsbHelpTitle)
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        // Reaching here means a required view is absent; the message carries the resource name
        // rather than the raw integer id.
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun initData() {
    }

    override fun initContent(bundle: Bundle?) {
        setTitle(getString(R.string.str100000000000082))
        // Each entry is a label string followed directly by its text; joinToString puts one entry
        // per line with no trailing newline.
        getSubBinding().helpContent.text =
            (
                CollectionUtils.asList(
                    arrayOf(
                        getString(R.string.str120000000000045) + getString(R.string.str100000000000064),
                        getString(R.string.str120000000000046) + getString(R.string.str100000000000065),
                        getString(R.string.str120000000000047) + getString(R.string.str100000000000067),
                        getString(R.string.str120000000000048) + getString(R.string.str100000000000063),
                        getString(R.string.str120000000000049) + getString(R.string.str100000000000068),
                    ),
                ) as Iterable<*>
            ).joinToString("\n")
        // Steps are numbered explicitly by the caller, so reordering these entries means changing
        // their indices too.
        getSubBinding().stepsContent.text =
            (
                CollectionUtils.asList(
                    arrayOf(
                        formatHelpItem(1, R.string.str100000000000327, R.string.str100000000000328),
                        formatHelpItem(2, R.string.str110000000000126, R.string.str100000000000326),
                        formatHelpItem(3, R.string.str100000000000331, R.string.str100000000000325),
                    ),
                ) as Iterable<*>
            ).joinToString("\n")
        // The bottom button's action only dispatches the feedback route; it does not finish this
        // screen.
        setBotBtn(1, { MessageDispatcher.dispatch<Unit>(SettingRoute.SettingFeedbackRoute.instance) }, getString(R.string.str100000000000253))
    }

    /**
     * Example: formatHelpItem(2, a, b) yields "2. " followed by the texts of a and b with nothing
     * between them.
     */
    fun formatHelpItem(
        index: Int,
        titleRes: Int,
        bodyRes: Int,
    ): String = "$index. ${getString(titleRes)}${getString(bodyRes)}"

    companion object {
        const val defaultValue = 0
    }
}
