/*
 * A switch that applies the USwitch style as a theme overlay by wrapping the given context, with
 * no default style attribute.
 */
package com.dratanex.uikit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper

import androidx.appcompat.widget.SwitchCompat

import com.dratanex.iot.connect.R

class USwitch(
    context: Context,
    attrs: AttributeSet?
) : SwitchCompat(
    ContextThemeWrapper(
        context,
        R.style.USwitch
    ),
    attrs,
    0
)
