/*
 * Turns an inflated screen-settings view tree into one object whose properties are the typed views
 * callers need, so each id is resolved once. inflate creates the tree with no parent and passes it
 * to bind, which performs every lookup and throws on the first absent id, so a finished binding
 * never holds a missing view. The top bar is held in a nested holder whose back button is looked
 * up inside the bar's own subtree. The constructor is private, so bind is the only way to obtain
 * an instance.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout activity_pb610_screen_settings (the PB610 screen settings) and its top bar. */
class ActivityPb610ScreenSettingsBinding private constructor(
    private val rootView: LinearLayout,
    val topBar: TopBar,
    val ivPreviewImage: ImageView,
    val rvPresetWallpapers: RecyclerView,
    val rvCustomWallpapers: RecyclerView,
    val flTextColorDark: FrameLayout,
    val flTextColorLight: FrameLayout,
    val ivTextColorDarkSelected: ImageView,
    val ivTextColorLightSelected: ImageView,
    val flOrientationUp: FrameLayout,
    val flOrientationDown: FrameLayout,
    val ivOrientationUp: ImageView,
    val ivOrientationDown: ImageView,
    val ivOrientationUpSelected: ImageView,
    val ivOrientationDownSelected: ImageView,
    val btnSend: Button,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    class TopBar(val root: View, val backButton: ImageView)

    companion object {
        /**
         * With a null parent, the root element's layout_ attributes produce no LayoutParams, so
         * whoever attaches the root supplies them.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPb610ScreenSettingsBinding =
            bind(inflater.inflate(R.layout.activity_pb610_screen_settings, null, false))

        @JvmStatic
        fun bind(view: View): ActivityPb610ScreenSettingsBinding {
            // Found first so that iv_back is then searched only within the bar's subtree, not the
            // whole screen.
            val bar = view.findViewById<View>(R.id.top_bar)!!
            // Generic local helper: T is inferred from the constructor parameter each call fills,
            // and !! raises NullPointerException for an absent id.
            fun <T : View> v(id: Int): T = view.findViewById(id)!!
            return ActivityPb610ScreenSettingsBinding(
                view as LinearLayout, TopBar(bar, bar.findViewById(R.id.iv_back)!!),
                v(R.id.iv_preview_image), v(R.id.rv_preset_wallpapers), v(R.id.rv_custom_wallpapers),
                v(R.id.fl_text_color_dark), v(R.id.fl_text_color_light),
                v(R.id.iv_text_color_dark_selected), v(R.id.iv_text_color_light_selected),
                v(R.id.fl_orientation_up), v(R.id.fl_orientation_down), v(R.id.iv_orientation_up), v(R.id.iv_orientation_down),
                v(R.id.iv_orientation_up_selected), v(R.id.iv_orientation_down_selected), v(R.id.btn_send),
            )
        }
    }
}
