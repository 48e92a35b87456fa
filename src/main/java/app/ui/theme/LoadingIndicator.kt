/*
 * Closed set of indicator kinds: a Lottie animation file, a static drawable, or a progress bar.
 */
package app.ui.theme

import androidx.annotation.DrawableRes
import com.dratanex.iot.connect.R

sealed class LoadingIndicator {
    data class Lottie(@JvmField val animationFile: String) : LoadingIndicator()
    data class Static(@DrawableRes val drawableRes: Int) : LoadingIndicator()
    data class ProgressBar @JvmOverloads constructor(@DrawableRes val drawableRes: Int = R.drawable.pb610_connecting_progress) :
        LoadingIndicator()
}
