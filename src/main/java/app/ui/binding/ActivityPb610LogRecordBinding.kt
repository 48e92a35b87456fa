/*
 * Binds activity_pb610_log_record: a LinearLayout root holding the top bar, the RecyclerView of
 * log entries and the empty-state layout. Every view is found while the binding is constructed,
 * and each lookup is checked with !!, so a missing id throws NullPointerException from inflate.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout activity_pb610_log_record (the PB610 log record page) and its top bar. */
class ActivityPb610LogRecordBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    /**
     * The TopBar lookups start at the top_bar view, so container, backButton and titleText must
     * sit inside it; container is the bar's content row.
     */
    val topBar = TopBar(rootView.findViewById(R.id.top_bar)!!)
    val rvLogList: RecyclerView = rootView.findViewById(R.id.rv_log_list)!!
    val llEmptyState: LinearLayout = rootView.findViewById(R.id.ll_empty_state)!!

    /** layout_pb610_top_bar. */
    class TopBar(val root: View) {
        val container: View = root.findViewById(R.id.top_bar_content)!!
        val backButton: ImageView = root.findViewById(R.id.iv_back)!!
        val titleText: TextView = root.findViewById(R.id.tv_title)!!
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPb610LogRecordBinding =
            ActivityPb610LogRecordBinding(inflater.inflate(R.layout.activity_pb610_log_record, null, false) as LinearLayout)
    }
}
