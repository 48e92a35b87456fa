package com.dratanex.iot.connect.ui.user

import android.os.Bundle
import android.view.View
import app.route.UserRoute
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseTitleActivity
import com.dratanex.iot.connect.databinding.ActivityInformationProtectionBinding
import navigation.MessageDispatcher

/**
 * The personal-information protection page (`/user/information-protection`: the Mine tab's menu and
 * About's link): the policy pages (UserWebViewActivity types 1 to 4), the system permission page
 * and withdrawing consent (the cancel-or-withdraw page as "Withdraw consent"). The class is missing
 * from the tree: written with the members its glue listeners call, each row's listener is the
 * tree's glue class.
 */
class InformationProtectionActivity : BaseTitleActivity<ActivityInformationProtectionBinding>() {

    override fun createSubBinding() = ActivityInformationProtectionBinding.inflate(layoutInflater)

    override fun initContent(savedInstanceState: Bundle?) {
        setTitle(R.string.str100000000000254)
        refreshCountryConfig()
        getSubBinding().itemUserAgreement.setOnClickListener(ActivityActionClickListener(this, 1))
        getSubBinding().itemPrivacyPolicy.setOnClickListener(BaseCommonActivityClickListener(this, 3))
        getSubBinding().itemCollectionList.setOnClickListener(BaseCommonClickListener(this, 2))
        getSubBinding().itemSharingList.setOnClickListener(ActivityNavClickListener(this, 1))
        getSubBinding().itemSystemPermission.setOnClickListener(InformationPersonalClickListener(0))
        getSubBinding().itemWithdrawConsent.setOnClickListener(BaseActivityClickListener(this, 2))
    }

    override fun initData() {}

    /** Opens policy page [type] (1 terms, 2 privacy policy, 3 collection list, 4 sharing list) titled [titleRes]. */
    private fun openPolicy(type: Int, titleRes: Int) =
        UserWebViewActivity.launch(this, type, countryCode, getString(titleRes))

    fun onUserAgreementClick(view: View) = openPolicy(1, R.string.str100000000000156)

    fun onPrivacyPolicyClick(view: View) = openPolicy(2, R.string.str100000000000155)

    fun onCollectionListClick(view: View) = openPolicy(3, R.string.str100000000000153)

    fun onSharingListClick(view: View) = openPolicy(4, R.string.str100000000000154)

    /** The cancel-or-withdraw page, its pageType put by InformationProtectionInitObserver. */
    fun onWithdrawAgreeClick(view: View) {
        MessageDispatcher.dispatch<Unit>(UserRoute.UserCancelWithdrawRoute.instance) {
            ActivityInputCallback(this@InformationProtectionActivity, 0).invoke(this)
        }
    }

    companion object {
        @JvmStatic
        fun onSystemPermissionClick(view: View) {
            MessageDispatcher.dispatch<Unit>(UserRoute.UserPermissionRoute.instance)
        }
    }
}

/** The withdraw route's extras: the page opens as "Withdraw consent". */
object InformationProtectionInitObserver {
    fun handle(activity: InformationProtectionActivity, params: Bundle) =
        params.putString("pageType", activity.getString(R.string.str100000000000159))
}
