package com.dratanex.iot.connect.guide

import com.dratanex.care.domain.model.BaseBean

/** 页面展示所需的指引数据 (UI 层使用) */
data class GuideDisplayData(
    val guideStyle: GuideStyle = GuideStyle.STEP_BY_STEP,
    val step: Int = 0,
    val showHelpButton: Boolean = false,
    val steps: List<GuideStepItem> = emptyList(),
) : BaseBean
