package formatting

import com.dratanex.iot.connect.ui.user.UiHelpers
import org.junit.Assert.assertEquals
import org.junit.Test
import util.CollectionUtils

/** The helpers written once for the names the tree used under several packages. */
class NamesHelpersTest {
    @Test
    fun macIsMaskedButItsLastTwoOctets() {
        assertEquals("**:**:**:**:EE:FF", BytesFormatter.formatMac("AA:BB:CC:DD:EE:FF"))
        assertEquals("null", BytesFormatter.formatMac(null))
    }

    @Test
    fun previewCutsLongFrames() {
        assertEquals("01 02 ...", BytesFormatter.preview(byteArrayOf(1, 2, 3), 2))
        assertEquals("0A", BytesFormatter.preview(byteArrayOf(10), null))
    }

    @Test
    fun nullsSortFirstAndLastIndexOfEmptyIsMinusOne() {
        assertEquals(-1, UiHelpers.compareNullable(null, 5))
        assertEquals(1, Integer.signum(UiHelpers.compareNullable(7, 5)))
        assertEquals(-1, CollectionUtils.lastIndex(emptyList<Int>()))
    }
}
