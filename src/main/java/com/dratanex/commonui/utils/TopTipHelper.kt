/*
 * Shows a tip card over an activity's content. The view_top_tip layout is inflated against the
 * android.R.id.content view and filled with title and desc. The card gets a top margin that clears
 * the status bar or display cutout, then is added as the content view's last child. The cutout
 * height comes from display-cutout insets on API 28 and later, and below that from brand-matched
 * checks or a status-bar heuristic. The two fields keep only the view and container from the
 * latest call.
 */
package com.dratanex.commonui.utils

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import com.dratanex.iot.connect.R

class TopTipHelper {

    companion object {
        /**
         * Truncates rather than rounds: 12 dp at density 2.625 is 31.5, giving 31 px.
         */
        fun Context.dpToPx(dp: Int): Int {
            return (dp * resources.displayMetrics.density).toInt()
        }
    }

    private var topTipView: View? = null
    private var container: ViewGroup? = null

    fun showTopTip(activity: FragmentActivity, title: String, desc: String) {
        val oldDecorView = activity.window.decorView
            .findViewById<ViewGroup>(android.R.id.content)

        // Inflating with the content view as parent but not attaching gives the root
        // margin-capable layout params from that parent, while addView waits until the margins are
        // set.
        val topTipView = LayoutInflater.from(activity)
            .inflate(R.layout.view_top_tip, oldDecorView, false)

        // Each !! throws if the layout lacks that id.
        val topTipCard = topTipView.findViewById<CardView>(R.id.topTipCard)!!
        val tvTitle = topTipView.findViewById<TextView>(R.id.tvTitle)!!
        val tvDesc = topTipView.findViewById<TextView>(R.id.tvDesc)!!

        tvTitle.text = title
        tvDesc.text = desc

        topTipCard.visibility = View.VISIBLE

        val resId = activity.resources.getIdentifier(
            "status_bar_height",
            "dimen",
            "android"
        )
        // getIdentifier returns 0 when the dimen does not exist, and then 24 dp is used instead.
        val statusBarHeight = if (resId > 0) {
            activity.resources.getDimensionPixelSize(resId)
        } else {
            activity.dpToPx(24)
        }

        var cutoutTopHeight = 0

        // Android 9 以下按厂商各自的方式估算刘海高度
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                try {
                    // A null root insets or cutout at any step, or any exception, gives 0.
                    cutoutTopHeight = activity.window.decorView
                        .rootWindowInsets
                        ?.displayCutout
                        ?.safeInsetTop ?: 0
                } catch (e: Exception) {
                    cutoutTopHeight = 0
                }
            }

            Build.BRAND.lowercase().contains("huawei") ||
                    Build.BRAND.lowercase().contains("honor") -> {
                try {
                    // Calls a static vendor method by reflection (invoke ignores the receiver for
                    // static methods) and reads index 1 of the returned array as the height; a
                    // shorter array or any failure gives 0.
                    val clazz = activity.classLoader
                        .loadClass("com.huawei.android.util.HwNotchSizeUtil")
                    val getNotchSize = clazz.getMethod("getNotchSize")
                    val ret = getNotchSize.invoke(clazz) as IntArray
                    cutoutTopHeight = if (ret.size >= 2) ret[1] else 0
                } catch (e: Exception) {
                    cutoutTopHeight = 0
                }
            }

            Build.BRAND.lowercase().contains("xiaomi") ||
                    Build.BRAND.lowercase().contains("redmi") -> {
                try {
                    val resourceId = activity.resources.getIdentifier(
                        "notch_height",
                        "dimen",
                        "android"
                    )
                    // Falls back to 32 dp when the notch_height dimen does not exist.
                    cutoutTopHeight = if (resourceId > 0) {
                        activity.resources.getDimensionPixelSize(resourceId)
                    } else {
                        activity.dpToPx(32)
                    }
                } catch (e: Exception) {
                    cutoutTopHeight = 0
                }
            }

            Build.BRAND.lowercase().contains("oppo") -> {
                try {
                    // Only a yes/no feature flag is read here, so a present notch is taken as a
                    // fixed 32 dp.
                    val hasNotch = activity.packageManager
                        .hasSystemFeature("com.oppo.feature.screen.heteromorphism")
                    cutoutTopHeight = if (hasNotch) activity.dpToPx(32) else 0
                } catch (e: Exception) {
                    cutoutTopHeight = 0
                }
            }

            Build.BRAND.lowercase().contains("vivo") -> {
                try {
                    val clazz = activity.classLoader
                        .loadClass("android.util.FtFeature")
                    val method = clazz.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)
                    // Static reflection call with the flag value as written; true gives a fixed 32
                    // dp, while false or any failure gives 0.
                    val hasNotch = method.invoke(clazz, 0x00000020) as Boolean
                    cutoutTopHeight = if (hasNotch) activity.dpToPx(32) else 0
                } catch (e: Exception) {
                    cutoutTopHeight = 0
                }
            }

            Build.BRAND.lowercase().contains("samsung") -> {
                try {
                    val resId = activity.resources.getIdentifier(
                        "status_bar_height",
                        "dimen",
                        "android"
                    )
                    // The whole status bar height counts as cutout only when it exceeds 24 dp; a
                    // missing dimen leaves the value at 0.
                    if (resId > 0) {
                        val sysHeight = activity.resources.getDimensionPixelSize(resId)
                        cutoutTopHeight = if (sysHeight > activity.dpToPx(24)) {
                            sysHeight
                        } else {
                            0
                        }
                    }
                } catch (e: Exception) {
                    cutoutTopHeight = 0
                }
            }

            else -> {
                val resId = activity.resources.getIdentifier(
                    "status_bar_height",
                    "dimen",
                    "android"
                )
                val sysHeight = if (resId > 0) {
                    activity.resources.getDimensionPixelSize(resId)
                } else {
                    activity.dpToPx(24)
                }
                val standardHeight = activity.dpToPx(24)
                // Counts the excess over 24 dp only once the bar passes 1.5 times that. At density
                // 3, a 132 px bar beats the 108 px limit and yields 132 − 72 = 60 px, while a 96
                // px bar yields 0.
                cutoutTopHeight = if (sysHeight > standardHeight * 1.5) {
                    sysHeight - standardHeight
                } else {
                    0
                }
            }
        }

        // At density 2.75, a 66 px status bar and an 80 px cutout give 80 + 44 = 124 px.
        val targetTopMargin = maxOf(statusBarHeight, cutoutTopHeight) + activity.dpToPx(16)
        // Reuses the params from inflation when they carry margins, else creates full-width,
        // wrap-height ones.
        val params = (topTipCard.layoutParams as? ViewGroup.MarginLayoutParams)
            ?: ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        params.topMargin = targetTopMargin
        params.leftMargin = topTipCard.context.dpToPx(12)
        params.rightMargin = topTipCard.context.dpToPx(12)
        topTipCard.layoutParams = params

        // Clears whatever offset and transparency the card had, so it shows in place and fully
        // opaque.
        topTipCard.translationY = 0f
        topTipCard.alpha = 1f

        // As the last child of the content view it draws above existing content; a null content
        // view means nothing is added.
        oldDecorView?.addView(topTipView)
        this.topTipView = topTipView
        this.container = oldDecorView
    }
}
