/*
 * Holds the resource ids and text gravities for a failure screen, defaulting to zero ids and START
 * alignment.
 */
package com.dratanex.iot.connect.viewModel

import android.view.Gravity
import com.dratanex.care.domain.model.BaseBean

data class FailDisplayData(
    val imgRes: Int = 0,
    val titleRes: Int = 0,
    val titleGravity: Int = Gravity.START,
    val contentResList: List<Int> = listOf(),
    val contentGravity: Int = Gravity.START,
    val btnTextRes: Int = 0,
) : BaseBean
