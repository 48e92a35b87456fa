/*
 * Inflates a layout rooted in a ScrollView and holds 38 typed child views: four SwitchCompat
 * toggles, 32 AppCompatCheckBoxes and two MaterialButtons. The checkboxes form four groups of
 * eight, one for each of the prefixes c1, c2, c3 and a that the switches also use, and each group
 * has the same eight suffixes in the same order. Only inflate constructs an instance, resolving
 * every id in a single call, so each instance owns its own freshly inflated tree.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.button.MaterialButton
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout dialog_port_control: a switch and eight protocol boxes per port. */
class DialogPortControlBinding private constructor(
    private val rootView: ScrollView,
    val switchC1: SwitchCompat,
    val switchC2: SwitchCompat,
    val switchC3: SwitchCompat,
    val switchA: SwitchCompat,
    val checkC1None: AppCompatCheckBox,
    val checkC1Qc: AppCompatCheckBox,
    val checkC1Afc: AppCompatCheckBox,
    val checkC1Fcp: AppCompatCheckBox,
    val checkC1Ufcs: AppCompatCheckBox,
    val checkC1Pd: AppCompatCheckBox,
    val checkC1Pps: AppCompatCheckBox,
    val checkC1Avs: AppCompatCheckBox,
    val checkC2None: AppCompatCheckBox,
    val checkC2Qc: AppCompatCheckBox,
    val checkC2Afc: AppCompatCheckBox,
    val checkC2Fcp: AppCompatCheckBox,
    val checkC2Ufcs: AppCompatCheckBox,
    val checkC2Pd: AppCompatCheckBox,
    val checkC2Pps: AppCompatCheckBox,
    val checkC2Avs: AppCompatCheckBox,
    val checkC3None: AppCompatCheckBox,
    val checkC3Qc: AppCompatCheckBox,
    val checkC3Afc: AppCompatCheckBox,
    val checkC3Fcp: AppCompatCheckBox,
    val checkC3Ufcs: AppCompatCheckBox,
    val checkC3Pd: AppCompatCheckBox,
    val checkC3Pps: AppCompatCheckBox,
    val checkC3Avs: AppCompatCheckBox,
    val checkANone: AppCompatCheckBox,
    val checkAQc: AppCompatCheckBox,
    val checkAAfc: AppCompatCheckBox,
    val checkAFcp: AppCompatCheckBox,
    val checkAUfcs: AppCompatCheckBox,
    val checkAPd: AppCompatCheckBox,
    val checkAPps: AppCompatCheckBox,
    val checkAAvs: AppCompatCheckBox,
    val btnCancel: MaterialButton,
    val btnConfirm: MaterialButton,
) : ViewBinding {
    // The return type is narrowed to ScrollView, so callers can use ScrollView methods on the root
    // without a cast.
    override fun getRoot(): ScrollView = rootView

    // There is no bind method here, so code holding a dialog_port_control tree that is already
    // inflated cannot wrap it with this class.
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogPortControlBinding {
            // parent is passed only so the root gets LayoutParams from its layout_ attributes.
            // attachToRoot is false, so the returned view is the ScrollView itself and not parent.
            val root = inflater.inflate(R.layout.dialog_port_control, parent, false)
            // Attaching happens before any lookup, so if a child id is missing, the root stays
            // added to parent even though inflate then throws.
            if (attachToParent) parent?.addView(root)
            // The 38 lookups are positional and must follow the constructor order exactly. All 32
            // checkboxes share one type, so swapping two ids, for example check_c1_qc and
            // check_c2_qc, still compiles and wires a box to the wrong field. Each requireViewById
            // throws IllegalArgumentException if its id is not in this tree, and the ScrollView
            // cast throws first if the layout root is another type.
            return DialogPortControlBinding(
                root as ScrollView,
                root.requireViewById(R.id.switch_c1),
                root.requireViewById(R.id.switch_c2),
                root.requireViewById(R.id.switch_c3),
                root.requireViewById(R.id.switch_a),
                root.requireViewById(R.id.check_c1_none),
                root.requireViewById(R.id.check_c1_qc),
                root.requireViewById(R.id.check_c1_afc),
                root.requireViewById(R.id.check_c1_fcp),
                root.requireViewById(R.id.check_c1_ufcs),
                root.requireViewById(R.id.check_c1_pd),
                root.requireViewById(R.id.check_c1_pps),
                root.requireViewById(R.id.check_c1_avs),
                root.requireViewById(R.id.check_c2_none),
                root.requireViewById(R.id.check_c2_qc),
                root.requireViewById(R.id.check_c2_afc),
                root.requireViewById(R.id.check_c2_fcp),
                root.requireViewById(R.id.check_c2_ufcs),
                root.requireViewById(R.id.check_c2_pd),
                root.requireViewById(R.id.check_c2_pps),
                root.requireViewById(R.id.check_c2_avs),
                root.requireViewById(R.id.check_c3_none),
                root.requireViewById(R.id.check_c3_qc),
                root.requireViewById(R.id.check_c3_afc),
                root.requireViewById(R.id.check_c3_fcp),
                root.requireViewById(R.id.check_c3_ufcs),
                root.requireViewById(R.id.check_c3_pd),
                root.requireViewById(R.id.check_c3_pps),
                root.requireViewById(R.id.check_c3_avs),
                root.requireViewById(R.id.check_a_none),
                root.requireViewById(R.id.check_a_qc),
                root.requireViewById(R.id.check_a_afc),
                root.requireViewById(R.id.check_a_fcp),
                root.requireViewById(R.id.check_a_ufcs),
                root.requireViewById(R.id.check_a_pd),
                root.requireViewById(R.id.check_a_pps),
                root.requireViewById(R.id.check_a_avs),
                root.requireViewById(R.id.btn_cancel),
                root.requireViewById(R.id.btn_confirm),
            )
        }
    }
}
