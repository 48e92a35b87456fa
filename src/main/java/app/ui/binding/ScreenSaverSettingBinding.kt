/*
 * Holds the screen saver dialog's controls, resolved once in inflate. Of the two radio choices,
 * only rbSwitchOn and rbTime24h are exposed. The six clock style buttons are numbered 0 to 5, and
 * tvSelectedClock is a separate label. A missing id throws IllegalArgumentException from
 * requireViewById, and a root other than a LinearLayout throws ClassCastException.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout dialog_screen_saver_setting: switch, time format, six clock styles, wallpaper id. */
class ScreenSaverSettingBinding private constructor(
    private val rootView: LinearLayout,
    val rbSwitchOn: RadioButton,
    val rbTime24h: RadioButton,
    val btnClock0: TextView,
    val btnClock1: TextView,
    val btnClock2: TextView,
    val btnClock3: TextView,
    val btnClock4: TextView,
    val btnClock5: TextView,
    val tvSelectedClock: TextView,
    val etWallpaper: EditText,
    val btnCancel: MaterialButton,
    val btnConfirm: MaterialButton,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ScreenSaverSettingBinding {
            // parent only supplies layout params here. The view is added to parent on the next
            // line only when asked and parent is non-null.
            val root = inflater.inflate(R.layout.dialog_screen_saver_setting, parent, false)
            if (attachToParent) parent?.addView(root)
            return ScreenSaverSettingBinding(
                root as LinearLayout,
                root.requireViewById(R.id.rb_switch_on),
                root.requireViewById(R.id.rb_time_24h),
                root.requireViewById(R.id.btn_clock_0),
                root.requireViewById(R.id.btn_clock_1),
                root.requireViewById(R.id.btn_clock_2),
                root.requireViewById(R.id.btn_clock_3),
                root.requireViewById(R.id.btn_clock_4),
                root.requireViewById(R.id.btn_clock_5),
                root.requireViewById(R.id.tv_selected_clock),
                root.requireViewById(R.id.et_wallpaper),
                root.requireViewById(R.id.btn_cancel),
                root.requireViewById(R.id.btn_confirm),
            )
        }
    }
}
