package com.dratanex.iot.connect.ui.dev.bind

import androidx.fragment.app.Fragment

/** The page of a setup screen: its fragment tag and how to create the fragment. */
data class ScreenFragmentConfig(val tag: String, val factory: () -> Fragment)
