package com.dratanex.iot.connect.ui.user

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dratanex.commonui.utils.Permission
import com.dratanex.commonui.utils.PermissionRequester
import com.dratanex.commonui.utils.hasAllPermissions
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseTitleActivity
import com.dratanex.iot.connect.databinding.ActivityPermissionBinding
import kotlinx.coroutines.launch

/**
 * The system permission page (`/user/permission`: the Mine tab's menu and the information-protection
 * page): a row for each permission the app asks for (Bluetooth, location, camera) showing whether it
 * is granted, read again on each resume. A missing permission's row asks for it; a granted one, and
 * the settings row, open the app's page in the system settings (where a permission is turned off).
 * The class is missing from the tree: written with the members its glue listeners call.
 */
class PermissionActivity : BaseTitleActivity<ActivityPermissionBinding>() {

    override fun createSubBinding() = ActivityPermissionBinding.inflate(layoutInflater)

    override fun initContent(savedInstanceState: Bundle?) {
        setTitle(R.string.str100000000000160)
        getTitleLayout().setOnBackClickListener(ActivityBackClickListener(this, 2))
        getSubBinding().itemBluetooth.setOnClickListener(ActivityNavClickListener(this, 3))
        getSubBinding().itemLocation.setOnClickListener(ActivityActionClickListener(this, 3))
        getSubBinding().itemCamera.setOnClickListener(ActivityRouteClickListener(this, 3))
        getSubBinding().itemSettings.setOnClickListener(BaseActivityClickListener(this, 4))
    }

    override fun initData() {}

    override fun onResume() {
        super.onResume()
        refreshPermissions()
    }

    private fun refreshPermissions() = getSubBinding().run {
        mapOf(Permission.Bluetooth to itemBluetooth, Permission.Location to itemLocation, Permission.CAMERA to itemCamera)
            .forEach { (permission, row) ->
                row.setRightText(getString(if (hasAllPermissions(permission)) R.string.permission_allowed else R.string.permission_not_allowed))
            }
    }

    fun onPermissionClick(permission: Permission) {
        if (hasAllPermissions(permission)) {
            openAppSettings()
            return
        }
        lifecycleScope.launch {
            PermissionRequester.requestPermissions(this@PermissionActivity, arrayOf(permission))
            refreshPermissions()
        }
    }

    fun onActivityViewClick(view: View) = openAppSettings()

    private fun openAppSettings() =
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
}
