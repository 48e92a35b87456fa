/*
 * Inflates a LinearLayout root and binds its RecyclerView, ImageView and Button by id. It then
 * offers each of those three views under a second name as well.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/**
 * Binds layout dialog_check_box (CheckBoxDialog, SelectBoxDialog: list, close, confirm). The two
 * dialogs read the same views under two sets of names.
 */
class DialogCheckBoxBinding(
    private val rootView: LinearLayout,
    val rvList: RecyclerView,
    val ivClose: ImageView,
    val btnConfirm: Button,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
    /**
     * These getters return the same objects as rvList, ivClose and btnConfirm, so a listener set
     * through one name replaces a listener set through the other.
     */
    val recyclerView get() = rvList
    val closeButton get() = ivClose
    val confirmButton get() = btnConfirm

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): DialogCheckBoxBinding {
            val root = inflater.inflate(R.layout.dialog_check_box, parent, false)
            if (attachToParent) parent?.addView(root)
            // findViewById with !! throws a NullPointerException when an id is absent from the
            // layout.
            return DialogCheckBoxBinding(root as LinearLayout, root.findViewById<RecyclerView>(R.id.rv_list)!!,
                root.findViewById<ImageView>(R.id.iv_close)!!, root.findViewById<Button>(R.id.btn_confirm)!!)
        }
    }
}
