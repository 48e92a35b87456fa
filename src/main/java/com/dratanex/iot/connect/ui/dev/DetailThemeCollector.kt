/*
 * Restyles the PB610 detail screen each time the theme flow emits. Only the emitted theme's
 * showcase is used directly; colors, motion and assets come from the activity and the view model's
 * current state. The steps run in this order: immersion bar, top bar and backgrounds, glow
 * overlay, product images, loading indicator, looping background animation, connection style, then
 * icons.
 */
package com.dratanex.iot.connect.ui.dev

import android.graphics.PorterDuff
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieDrawable
import com.dratanex.iot.connect.R
import app.ui.theme.DetailTheme
import app.ui.theme.LoadingIndicator.LottieLoading
import app.ui.theme.LoadingIndicator.ProgressBarLoading
import app.ui.theme.LoadingIndicator.StaticLoading
import kotlinx.coroutines.flow.FlowCollector

class DetailThemeCollector(
    private val activity: PB610DetailActivity
) : FlowCollector<DetailTheme> {

    override suspend fun emit(value: DetailTheme) = with(activity) {
        val showcase = value.showcase
        // Read from the flow's current value, so the bar reflects the latest collaboration flag
        // even though this collector only fires on theme changes.
        val showcaseEnabled = viewModel.isCollaborationDeviceFlow.value
        applyImmersionBar(showcase, showcaseEnabled)
        val colors = detailThemeColors
        val iconTint = getColor(colors.navigationIconTintColor)
        val detailGlowRes = colors.radialOverlay
        // SRC_IN paints the tint only where an icon is opaque, so each icon keeps its shape but
        // takes a single color.
        val mode = PorterDuff.Mode.SRC_IN

        binding.G.e.setTextColor(getColor(colors.navigationTitleColor))
        binding.G.c.setColorFilter(iconTint, mode)
        binding.G.d.setImageResource(colors.settingIcon)
        binding.G.d.setColorFilter(iconTint, mode)
        binding.F.setBackgroundColor(getColor(colors.contentBackgroundColor))
        binding.c.setImageResource(colors.backgroundImage)
        // A zero resource id means the theme has no glow overlay
        binding.d.isVisible = detailGlowRes != 0
        binding.d.setImageResource(detailGlowRes)
        // True only once binding.E has scrolled, so scrollY 0 passes false and scrollY 120 passes
        // true.
        updateTopBarBackground(binding.E.scrollY > 0, forceApply = true)
        binding.k.setImageResource(colors.idleProductImage)
        binding.l.setImageResource(colors.chargingProductImage)
        // Taken from the flow's current value rather than from the emitted parameter.
        val motion = viewModel.detailThemeFlow.value.motion
        // StaticLoading touches neither view, so h and C keep whatever visibility an earlier theme
        // left.
        when (val indicator = motion.indicator) {
            is LottieLoading -> {
                binding.h.setAnimation(indicator.animationFile)
                binding.h.repeatCount = LottieDrawable.INFINITE
                binding.h.isVisible = true
                binding.C.isVisible = false
            }
            is ProgressBarLoading -> {
                binding.h.pauseAnimation()
                binding.h.isVisible = false
                binding.C.indeterminateDrawable = getDrawable(indicator.drawableRes)
                binding.C.isIndeterminate = true
                binding.C.isVisible = true
            }
            is StaticLoading -> {
            }
        }
        // A null lottieFile is passed on as an empty name.
        binding.o.setAnimation(viewModel.detailThemeFlow.value.motion.backgroundAnimation.lottieFile ?: "")
        binding.o.repeatCount = LottieDrawable.INFINITE
        applyConnectionStateStyle(viewModel.currentConnectionState)

        val assets = detailThemeAppearance.assets

        binding.e.c.setIconRes(assets.chargingModeIcon)
        // This icon is fixed and does not change with the theme.
        binding.e.d.setIconRes(R.mipmap.pb610_incharge_small)
        binding.e.f.setIconRes(assets.screenSettingsIcon)
        binding.e.e.setIconRes(assets.batteryInfoIcon)
        binding.f.d.c.setImageResource(detailThemeAppearance.icons.weatherIcon)
        binding.f.e.c.setImageResource(detailThemeAppearance.icons.tempIcon)
        binding.f.c.c.setImageResource(detailThemeAppearance.icons.humidityIcon)

    }
}
