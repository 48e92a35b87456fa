/*
 * Charge display state: status text resource, optional icon, and power icon and card visibility
 * flags.
 */
package com.dratanex.iot.connect.viewModel

data class ChargeUi(
    val statusTextRes: Int,
    val iconRes: Int?,
    val showPowerIcon: Boolean,
    val showPowerCard: Boolean,
)
