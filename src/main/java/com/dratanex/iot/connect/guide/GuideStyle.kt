/*
 * Two guide layouts: step by step, or all in one.
 */
package com.dratanex.iot.connect.guide

enum class GuideStyle {
    STEP_BY_STEP,
    ALL_IN_ONE,
}
