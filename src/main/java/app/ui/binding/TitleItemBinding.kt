/*
 * Holds the Wi-Fi list's title row, a title text and a refresh icon. inflate defers to bind, which
 * requires the root to be a LinearLayout and both ids to exist. The constructor is public, so a
 * caller may also build the binding from views it holds.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout item_wifi_title. */
class TitleItemBinding(
    private val rootView: LinearLayout,
    val tvTitle: TextView,
    val ivRefresh: AppCompatImageView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    // The names the title binder and its attach listener use for the same two views.
    val titleText: TextView get() = tvTitle
    val refreshIcon: AppCompatImageView get() = ivRefresh
    @JvmField val refreshView: AppCompatImageView = ivRefresh

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): TitleItemBinding {
            val root = inflater.inflate(R.layout.item_wifi_title, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): TitleItemBinding = TitleItemBinding(
            root as LinearLayout,
            root.requireViewById(R.id.tvTitle),
            root.requireViewById(R.id.ivRefresh),
        )
    }
}
