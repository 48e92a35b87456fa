/*
 * Shows a dialog that sets an on/off switch and a set of charge protocols for each of four ports,
 * C1, C2, C3 and A. When the view is created, every switch and every protocol box starts checked.
 * On Confirm, the code reads each port's switch and passes that port's eight boxes, in
 * ChargeProtocol order, to protocolMask, which folds them into one bitmask. The switches and masks
 * go into a PortControlConfig, whose toByteArray packs them into 20 bytes, five per port. The
 * dialog then dismisses.
 */
package com.dratanex.iot.connect.producttest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import com.dratanex.care.domain.model.BaseBean
import com.dratanex.iot.connect.R

import app.ui.binding.DialogPortControlBinding

class PortControlDialog : DialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the !! reads below hold only while the
     * view exists; reading them after the view is destroyed throws.
     */
    private var binding: DialogPortControlBinding? = null

    /**
     * Holds one switch flag and one protocol bitmask per port, in the order C1, C2, C3, A, which
     * is also the order toByteArray writes them.
     */
    data class PortControlConfig(
        val c1Switch     : Boolean,
        val c1Protocols  : Int,
        val c2Switch     : Boolean,
        val c2Protocols  : Int,
        val c3Switch     : Boolean,
        val c3Protocols  : Int,
        val aSwitch      : Boolean,
        val aProtocols   : Int
    ) : BaseBean {
        // Per port: one switch byte followed by the protocol mask as four big-endian bytes
        fun toByteArray(): ByteArray {
            // Example: c1Switch true and c1Protocols 0x22 (QC and PD) give the first five bytes 01
            // 00 00 00 22. The result is always 20 bytes long.
            return byteArrayOf(
                (if (c1Switch) 1 else 0).toByte(),
                ((c1Protocols shr 24) and 0xFF).toByte(),
                ((c1Protocols shr 16) and 0xFF).toByte(),
                ((c1Protocols shr 8) and 0xFF).toByte(),
                (c1Protocols and 0xFF).toByte(),
                (if (c2Switch) 1 else 0).toByte(),
                ((c2Protocols shr 24) and 0xFF).toByte(),
                ((c2Protocols shr 16) and 0xFF).toByte(),
                ((c2Protocols shr 8) and 0xFF).toByte(),
                (c2Protocols and 0xFF).toByte(),
                (if (c3Switch) 1 else 0).toByte(),
                ((c3Protocols shr 24) and 0xFF).toByte(),
                ((c3Protocols shr 16) and 0xFF).toByte(),
                ((c3Protocols shr 8) and 0xFF).toByte(),
                (c3Protocols and 0xFF).toByte(),
                (if (aSwitch) 1 else 0).toByte(),
                ((aProtocols shr 24) and 0xFF).toByte(),
                ((aProtocols shr 16) and 0xFF).toByte(),
                ((aProtocols shr 8) and 0xFF).toByte(),
                (aProtocols and 0xFF).toByte()
            )
        }

    }



    /**
     * Each bit equals the entry's ordinal, and protocolMask relies on this to pair a checkbox
     * position with a protocol. NONE also owns a bit (bit 0), so a checked None box sets 0x01
     * rather than leaving the mask at zero.
     */
    enum class ChargeProtocol(val bit: Int, val displayName: String) {
        NONE(0, "None"),
        QC(1, "QC"),
        AFC(2, "AFC"),
        FCP(3, "FCP"),
        UFCS(4, "UFCS"),
        PD(5, "PD"),
        PPS(6, "PPS"),
        AVS(7, "AVS");

        /**
         * For example, PD with bit 5 gives 1 shl 5 = 0x20, and AVS gives 0x80.
         */
        fun toBitMask(): Int = 1 shl bit
    }

    override fun getTheme(): Int = R.style.DialogTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogPortControlBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * The layout is set in onStart because the dialog window exists by then. The width is 90% of
     * the screen, for example 972 px on a 1080 px display, and the height follows the content.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.90).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every port starts on with all eight protocols ticked, so confirming without changes
        // gives each port the mask 0xFF.
        binding!!.switchC1.isChecked = true
        binding!!.switchC2.isChecked = true
        binding!!.switchC3.isChecked = true
        binding!!.switchA.isChecked  = true

        listOf(
            binding!!.checkC1None, binding!!.checkC1Qc, binding!!.checkC1Afc, binding!!.checkC1Fcp,
            binding!!.checkC1Ufcs, binding!!.checkC1Pd, binding!!.checkC1Pps, binding!!.checkC1Avs,
            binding!!.checkC2None, binding!!.checkC2Qc, binding!!.checkC2Afc, binding!!.checkC2Fcp,
            binding!!.checkC2Ufcs, binding!!.checkC2Pd, binding!!.checkC2Pps, binding!!.checkC2Avs,
            binding!!.checkC3None, binding!!.checkC3Qc, binding!!.checkC3Afc, binding!!.checkC3Fcp,
            binding!!.checkC3Ufcs, binding!!.checkC3Pd, binding!!.checkC3Pps, binding!!.checkC3Avs,
            binding!!.checkANone, binding!!.checkAQc, binding!!.checkAAfc, binding!!.checkAFcp,
            binding!!.checkAUfcs, binding!!.checkAPd, binding!!.checkAPps, binding!!.checkAAvs
        ).forEach { it.isChecked = true }

        binding!!.btnCancel.setOnClickListener {
            dismiss()
        }

        // Each port's boxes must be passed in ChargeProtocol order (None, QC, AFC, FCP, UFCS, PD,
        // PPS, AVS), because protocolMask maps argument position to bit; swapping two boxes would
        // swap their bits.
        binding!!.btnConfirm.setOnClickListener {
            val config = PortControlConfig(
                c1Switch    = binding!!.switchC1.isChecked,
                c1Protocols = protocolMask(
                    binding!!.checkC1None, binding!!.checkC1Qc, binding!!.checkC1Afc,
                    binding!!.checkC1Fcp, binding!!.checkC1Ufcs, binding!!.checkC1Pd,
                    binding!!.checkC1Pps, binding!!.checkC1Avs
                ),
                c2Switch    = binding!!.switchC2.isChecked,
                c2Protocols = protocolMask(
                    binding!!.checkC2None, binding!!.checkC2Qc, binding!!.checkC2Afc,
                    binding!!.checkC2Fcp, binding!!.checkC2Ufcs, binding!!.checkC2Pd,
                    binding!!.checkC2Pps, binding!!.checkC2Avs
                ),
                c3Switch    = binding!!.switchC3.isChecked,
                c3Protocols = protocolMask(
                    binding!!.checkC3None, binding!!.checkC3Qc, binding!!.checkC3Afc,
                    binding!!.checkC3Fcp, binding!!.checkC3Ufcs, binding!!.checkC3Pd,
                    binding!!.checkC3Pps, binding!!.checkC3Avs
                ),
                aSwitch     = binding!!.switchA.isChecked,
                aProtocols  = protocolMask(
                    binding!!.checkANone, binding!!.checkAQc, binding!!.checkAAfc,
                    binding!!.checkAFcp, binding!!.checkAUfcs, binding!!.checkAPd,
                    binding!!.checkAPps, binding!!.checkAAvs
                )
            )

            dismiss()
        }
    }

    companion object {

        // Boxes are given in ChargeProtocol order; each checked box sets its protocol's bit
        fun protocolMask(vararg boxs: androidx.appcompat.widget.AppCompatCheckBox): Int {
            // The fold starts from 0 and ORs in one bit per checked box. If fewer boxes than
            // protocols are passed, the trailing protocols stay clear, and a call with no boxes
            // returns 0.
            return ChargeProtocol.values().fold(0) { mask, proto ->
                val index = proto.ordinal
                if (index < boxs.size && boxs[index].isChecked) {
                    mask or proto.toBitMask()
                } else mask
            }
        }
    }
}
