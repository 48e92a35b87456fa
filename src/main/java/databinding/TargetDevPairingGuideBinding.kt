/*
 * Binds a LinearLayout root around a guide content LinearLayout, a title and subtitle, an
 * ImageView and a LottieAnimationView for the guide image, a steps container and a UButton.
 * inflate creates the tree without attaching, adds it to a non-null parent on request and passes
 * it to bind, whose requireViewById calls stop at the first absent id with
 * IllegalArgumentException.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.dratanex.iot.connect.R
import com.dratanex.uikit.widget.UButton

/** Binds layout target_dev_pairing_guide (TargetDevPairingGuideFragment). */
class TargetDevPairingGuideBinding(
    private val rootView: LinearLayout,
    val guideContent: LinearLayout,
    val title: TextView,
    val subtitle: TextView,
    val guideImage: ImageView,
    val lottieGuideImage: LottieAnimationView,
    val stepsContainer: LinearLayout,
    val button: UButton,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Unlike the defaulted inflate methods in the other bindings, all three parameters must be
         * passed here.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TargetDevPairingGuideBinding {
            val root = inflater.inflate(R.layout.target_dev_pairing_guide, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root cast to LinearLayout throws ClassCastException when the view has another type.
         */
        @JvmStatic
        fun bind(root: View): TargetDevPairingGuideBinding = TargetDevPairingGuideBinding(
            root as LinearLayout,
            root.requireViewById(R.id.guide_content),
            root.requireViewById(R.id.title),
            root.requireViewById(R.id.subtitle),
            root.requireViewById(R.id.guide_image),
            root.requireViewById(R.id.lottie_guide_image),
            root.requireViewById(R.id.steps_container),
            root.requireViewById(R.id.button),
        )
    }
}
