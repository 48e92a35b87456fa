package com.dratanex.iot.connect.ui.user

import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseCommonActivity
import com.dratanex.uikit.dialog.DialogPagerSlot
import com.dratanex.uikit.dialog.UActionItem
import com.dratanex.uikit.dialog.UActionSheet
import gg.NoArgFunction
import jb.CollectionUtils
import com.dratanex.common.utils.ToastUtils

/**
 * The type value selects the action and fixes which activity class is expected: 0 needs
 * PersonalCenterActivityNew, 1 needs RegisterActivity, and any other value needs
 * UserWebViewActivity. A mismatched pair throws ClassCastException.
 */
class UserActionLambda(
    val activity: BaseCommonActivity,
    val type: Int
) : NoArgFunction<Unit> {
    override fun invoke() {
        when (type) {
            0 -> {
                val personalCenter = activity as PersonalCenterActivityNew
                // The string keys identify each entry, separate from the localized labels shown.
                val items = arrayOf(
                    UActionItem(
                        "take_photo",
                        R.drawable.ic_uikit_came,
                        24,
                        personalCenter.getString(R.string.str100000000000005),
                        false
                    ),
                    UActionItem(
                        "select_from_album",
                        R.drawable.ic_uikit_image,
                        24,
                        personalCenter.getString(R.string.str100000000000036),
                        false
                    )
                )
                val sheet = UActionSheet.Factory.newInstance(
                    CollectionUtils.asList(items),
                    null,
                    R.string.str100000000000136,
                    null,
                    UActionSheet.Mode.INSTANT,
                    28410
                )
                val fragmentManager = personalCenter.supportFragmentManager
                val callbacks = DialogPagerSlot()
                callbacks.onItemClick = PersonalCenterSheetAction(personalCenter, 1)
                // 包装原有的关闭回调
                val previousOnDismiss = callbacks.onDismiss
                callbacks.onDismiss = androidx.compose.foundation.text.input.internal.selection.f_2(
                    2,
                    callbacks,
                    sheet,
                    previousOnDismiss
                )
                sheet.callbacks = callbacks
                // The same callbacks object is set on the sheet and also passed to
                // showWithCallbacks.
                sheet.showWithCallbacks(fragmentManager, "UActionSheet", personalCenter, callbacks)
            }
            1 -> {
                val register = activity as RegisterActivity
                val url = register.pageUrl
                val title = register.getString(R.string.str100000000000156)
                // The URL comes from the register screen's pageUrl, and the title is a fixed
                // string.
                UserWebViewActivity.launch(register, 1, url, title)
            }
            else -> ToastUtils.showToast(activity as UserWebViewActivity, R.string.str110000000000000)
        }
    }
}
