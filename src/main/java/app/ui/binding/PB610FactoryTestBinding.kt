/*
 * Holds the factory test page's views, inflated in one step without a parent, so the root has no
 * container layout params until a caller attaches it. Each property resolves its id through v
 * during construction, and that fails there if an id is missing.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout activity_pb610_factory_test (the PB610 factory test page). */
class PB610FactoryTestBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    private fun <T : View> v(id: Int): T = rootView.findViewById(id)!!

    /**
     * TopBar searches only inside the title_bar view, so its back button and title come from that
     * bar alone.
     */
    val topBar = TopBar(v(R.id.title_bar))
    val tvMacAddress: TextView = v(R.id.tv_mac_address)
    val tvResult: TextView = v(R.id.tv_result)
    val btnScan: Button = v(R.id.btn_scan)
    val scrollViewLog: ScrollView = v(R.id.scroll_view_log)
    val tvLog: TextView = v(R.id.tv_log)

    class TopBar(val titleBar: View) {
        val btnBack: ImageView = titleBar.findViewById(R.id.btn_back)!!
        val tvTitle: TextView = titleBar.findViewById(R.id.tv_title)!!
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): PB610FactoryTestBinding =
            PB610FactoryTestBinding(inflater.inflate(R.layout.activity_pb610_factory_test, null, false) as LinearLayout)
    }
}
