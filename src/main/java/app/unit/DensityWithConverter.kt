/*
 * Converts between px floats and Sp-packed text unit longs through the given converter, while
 * carrying density and fontScale for Density.
 */
package app.unit

import app.fontscale.PxSpConverter
import com.dratanex.iot.connect.ui.user.UiHelpers

data class DensityWithConverter(
    override val density: Float,
    override val fontScale: Float,
    private val converter: PxSpConverter,
) : Density {

    override fun toSp(value: Float): Long {
        // 4294967296L is the packed Sp unit type
        return UiHelpers.packTextUnit(converter.toSpValue(value), 4294967296L)
    }

    override fun toPx(value: Long): Float {
        // Any other unit type fails the check with IllegalStateException before conversion.
        check(TextUnitTypes.matches(TextUnits.unitType(value), 4294967296L)) { "Only Sp can convert to Px" }
        return converter.toPxValue(TextUnits.unitValue(value))
    }

}
