package databinding

import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** Binds layout activity_bind_help (BindHelpActivity looks its views up itself). */
class BindHelpBinding(
    private val rootView: LinearLayout,
    val helpContent: TextView,
    val tvBluetoothHelpTitle: TextView,
    val stepsContent: TextView,
    val tvUsbHelpTitle: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
