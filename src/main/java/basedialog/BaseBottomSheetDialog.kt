package basedialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet showing [layoutRes] (0: none, the subclass builds its view). A subclass may give
 * the sheet a theme ([getThemeResId], 0 keeps the default) and a height ([getDialogHeight],
 * a layout-params value such as -1 for match_parent; wrap_content by default).
 */
open class BaseBottomSheetDialog(@LayoutRes private val layoutRes: Int) : BottomSheetDialogFragment() {

    open fun getThemeResId(): Int = 0

    open fun getDialogHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getTheme(): Int = getThemeResId().takeIf { it != 0 } ?: super.getTheme()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        if (layoutRes != 0) inflater.inflate(layoutRes, container, false)
        else super.onCreateView(inflater, container, savedInstanceState)

    override fun onStart() {
        super.onStart()
        val sheet = dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        sheet.layoutParams = sheet.layoutParams.apply { height = getDialogHeight() }
    }
}
