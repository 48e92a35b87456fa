/*
 * Immutable set of colours, drawables and styles for a showcase view, keyed by connection state
 * and by charging versus idle. @JvmOverloads lets Java omit idleProductImage, or both it and
 * settingIcon, and fills in the mipmap defaults.
 */
package app.ui.theme

import androidx.annotation.DrawableRes
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.viewModel.PB610DeviceDetailViewModel

data class PB610ShowcaseTheme @JvmOverloads constructor(
    val navigationTitleColor: Int,
    val navigationIconTintColor: Int,
    val contentBackgroundColor: Int,
    val topBarScrolledColor: Int,
    val enableRedImmersiveStatusBar: Boolean,
    @DrawableRes val settingIcon: Int = R.mipmap.pb610_setting,
    @DrawableRes val backgroundImage: Int,
    @DrawableRes val radialOverlay: Int,
    val connectionStates: Map<PB610DeviceDetailViewModel.ConnectionState, ConnectActionStyle>,
    @DrawableRes val idleProductImage: Int = R.mipmap.device_default,
    @DrawableRes val chargingProductImage: Int,
    val defaultProductScreenStyle: ProductScreenStyle,
    val chargingProductScreenStyle: ProductScreenStyle
)
