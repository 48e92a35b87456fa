/*
 * Pairs a Mine menu entry's icon and text resource id with its action.
 */
package com.dratanex.iot.connect.viewModel

import androidx.compose.ui.graphics.vector.ImageVector
import com.dratanex.care.domain.model.BaseBean

data class MineMenuItem(
    val icon: ImageVector,
    val textResId: Int,
    val action: MineMenuAction
) : BaseBean
