/*
 * Runs one of fifteen single-argument handlers, chosen by caseId, with receiver and extra holding
 * the two captured values that each handler casts back. The handlers cover layout placement, link
 * clipping in laid-out text, text-field insertion, regex match tracking, a locked map update, a
 * device row lookup through Room column helpers, and dialog wiring. ActionCallbackDispatcher case
 * 7 passes case 13 to CommonDialogFragment.show, and case 13 then sets onConfirm to a b_2 with
 * selector 8. Return values differ by case: Unit, a Boolean, an empty string, a DeviceEntity or
 * null, or a new object built from the captured pair.
 */
package androidx.compose.animation.core

import androidx.compose.foundation.text.TextLinkScope
import androidx.compose.foundation.text.r2_2
import androidx.compose.runtime.w2
import androidx.compose.ui.graphics.j0_2
import androidx.compose.ui.layout.i1_2
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.dratanex.db.entity.DeviceEntity
import com.dratanex.iot.connect.ui.dialog.EnvDialogController
import com.dratanex.iot.connect.viewModel.BleDeviceSetupViewModel
import com.dratanex.iot.connect.viewModel.DeviceSetupUiState
import com.dratanex.iot.connect.viewModel.ScreenState
import com.dratanex.iot.connect.viewModel.pipeline.PairingState
import com.dratanex.uikit.dialog.DialogSlotBase
import country.CountryInfo
import kotlin.jvm.internal.Ref

/** A unified dispatcher for several single-argument callbacks, selected by [caseId]. */
class CallbackDispatcher(val caseId: Int, val receiver: Any?, val extra: Any?) : (Any?) -> Any?
{
    /**
     * Every branch casts the stored values and the argument without checking them. A caseId paired
     * with the wrong values throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any?
    {
        when (this.caseId)
        {
            0 -> {
                val b = this.receiver as InfiniteTransition
                val c = this.extra as InfiniteTransition.a_2
                b.a.b(c)
                b.b.value = true
                return n0_2(b, c)
            }
            1 -> {
                val b = this.receiver as (Any?, Any?) -> Any?
                val c = this.extra as v1_2
                val scope = value as g_2
                // The two-argument function receives scope.e's current value and the result of c.b
                // applied to scope.f. Whatever it returns is dropped, and the branch returns Unit.
                b.invoke(scope.e.value, c.b.invoke(scope.f))
                return Unit
            }
            2 -> {
                val b = this.receiver as androidx.compose.foundation.interaction.i_2
                val c = this.extra as androidx.compose.foundation.interaction.k_2.a_2
                b.b(c)
                return Unit
            }
            3 -> {
                val b = this.receiver as androidx.compose.foundation.layout.v0_2
                val c = this.extra as i1_2
                val scope = value as i1_2.a_2
                // Both paths pass b.o and b.p through scope.D0. The flag only decides between a
                // call to q and a call to i, which also takes a trailing 0f.
                if (b.q)
                {
                    i1_2.a_2.q(scope, c, scope.D0(b.o), scope.D0(b.p))
                } else
                {
                    scope.i(c, scope.D0(b.o), scope.D0(b.p), 0f)
                }
                return Unit
            }
            4 -> {
                val b = this.receiver as androidx.compose.foundation.layout.b1_2
                val c = this.extra as i1_2
                val scope = value as i1_2.a_2
                // This follows the same pattern as case 3, but for a b1_2, whose flag is s rather
                // than q.
                if (b.s)
                {
                    i1_2.a_2.q(scope, c, scope.D0(b.o), scope.D0(b.p))
                } else
                {
                    scope.i(c, scope.D0(b.o), scope.D0(b.p), 0f)
                }
                return Unit
            }
            5 -> {
                val b = this.receiver as androidx.compose.foundation.lazy.layout.m1_2
                val c = this.extra
                b.c.i(c)
                return androidx.compose.foundation.lazy.layout.l1_2(b, c)
            }
            6 -> {
                val b = this.receiver as androidx.compose.runtime.i1_2
                val c = this.extra as androidx.compose.foundation.interaction.i_2
                // The argument is ignored. A new t_2 with selector 1 wraps the two captured
                // values.
                return androidx.activity.compose.t_2(1, b, c)
            }
            7 -> {
                val b = this.receiver as TextLinkScope
                val c = this.extra as androidx.compose.ui.text.b_2.c_2
                val layerScope = value as j0_2
                val text = b.b
                val layoutState: w2 = b.a
                // A clip is built only when the stored text equals the text held by the current
                // layout result. This keeps link offsets from being applied to a layout of
                // different text.
                val layoutText = (layoutState.value as androidx.compose.ui.text.i0_2?)?.a?.a
                val path = if (text == layoutText)
                {
                    (layoutState.value as androidx.compose.ui.text.i0_2?)?.let {
                        val multiParagraph = it.b
                        // When TextLinkScope.c finds no range for link c in this layout, no clip
                        // is applied.
                        val cRange = TextLinkScope.c(c, it)
                        if (cRange != null)
                        {
                            val end = cRange.c
                            val start = cRange.b
                            // The path covers characters from start up to end, and the boxes come
                            // from the first and the last character of that range.
                            val rangePath = it.i(start, end)
                            val firstBox = it.b(start)
                            val lastBox = it.b(end - 1)
                            // Left is the smaller of the two box lefts only when multiParagraph.d
                            // gives the same value for start and end - 1. Otherwise left is 0f.
                            val left = if (multiParagraph.d(start) == multiParagraph.d(end - 1))
                            {
                                minOf(lastBox.a, firstBox.a)
                            } else
                            {
                                0f
                            }
                            // The path is moved by the negated left and top. For example, with
                            // left 12f and top 40f, the packed value given to k holds -12f and
                            // -40f.
                            val top = firstBox.b

                            // Packed offset (left, top) with both float sign bits flipped, i.e. negated.
                            rangePath.k(
                                ((left.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xffffffffL))
                                        xor (Long.MIN_VALUE or 0x80000000L)
                            )

                            rangePath
                        } else
                        {
                            null
                        }
                    }
                } else
                {
                    null
                }
                val shape = path?.let { r2_2(it) }
                // A text mismatch, missing layout or missing range leaves layerScope untouched.
                // Otherwise the shape is set and s(true) is called.
                if (shape != null)
                {
                    layerScope.t1(shape)
                    layerScope.s(true)
                }
                return Unit
            }
            8 -> {
                val b = this.receiver as androidx.compose.foundation.text.input.internal.n_2
                val c = value as androidx.compose.ui.text.b_2
                // Insertion runs only when b.t is false and b.u is true. The Boolean result
                // reports whether the text was handled.
                if (!b.t && b.u)
                {
                    val textFieldSelectionManager = b.s.e
                    if (textFieldSelectionManager != null)
                    {
                        val filters = listOf<androidx.compose.ui.text.input.j_2>(
                            androidx.compose.ui.text.input.l_2(),
                            androidx.compose.ui.text.input.b_2(c, 1)
                        )
                        val state = b.s
                        val processor = state.d
                        val onValueChange = state.v
                        // When a selection manager exists, the processor's f applies the two
                        // commands and yields the new value. That value goes to both the manager
                        // and onValueChange.
                        val newValue = processor.f(filters)
                        textFieldSelectionManager.a(null, newValue)
                        onValueChange.invoke(newValue)
                    } else
                    {
                        val current = b.r
                        val selection = current.b
                        // Without a manager, the text is spliced directly. The selection packs
                        // start in the high 32 bits and end in the low 32 bits, and replaceRange
                        // throws if end is before start. Example: text "abcd" with start 1 and end
                        // 3, inserting "X", gives "aXd".
                        val filter = current.a.b.replaceRange(
                            (selection shr 32).toInt(), (selection and 0xffffffffL).toInt(), c
                        ).toString()
                        // The cursor sits after the inserted text: in the example it is 1 + 1 = 2,
                        // collapsed to an empty selection.
                        val cursor = (b.r.b shr 32).toInt() + c.b.length
                        val newSelection = g5.d_2.g(cursor, cursor)
                        b.s.v.invoke(androidx.compose.ui.text.input.c0_2(4, filter, newSelection))
                    }
                    return true
                }
                return false
            }
            9 -> {
                val b = this.receiver as Ref.IntRef
                val c = this.extra as Ref.IntRef
                val match = value as MatchResult
                // b keeps only the first match's start, with -1 meaning none yet, and c keeps the
                // exclusive end of the latest match. Example: matches at 2..4 and then 9..10 leave
                // b = 2 and c = 11. Each match is replaced by the returned empty string.
                if (b.element == -1)
                {
                    b.element = match.range.first
                }
                c.element = match.range.last + 1
                return ""
            }
            10 -> {
                val b = this.receiver as androidx.compose.runtime.w_2
                val c = this.extra as androidx.collection.g0_2?
                b.t(value)
                c?.d(value)
                return Unit
            }
            11 -> {
                val b = this.receiver as androidx.compose.ui.input.pointer.s_2
                val c = this.extra as androidx.compose.ui.text.font.c0_2
                val result = value as androidx.compose.ui.text.font.d0_2
                // The check and the write both happen while holding b.a. A result whose c() is
                // true is stored under key c through d; any other result removes c through e.
                synchronized(b.a as g6.g_2) {
                    if (result.c())
                    {
                        (b.b as androidx.collection.p_2).d(c, result)
                    } else
                    {
                        (b.b as androidx.collection.p_2).e(c)
                    }
                }
                return Unit
            }
            12 -> {
                val b = this.receiver as String
                val c = this.extra as String
                val connection = value as SQLiteConnection
                // Only one step is taken, so at most one row is mapped. If several rows match,
                // only the first one returned is used.
                val stmt = connection.prepare(
                    "SELECT * FROM devices WHERE deviceId = ? AND UPPER(productSerialNo) = UPPER(?)"
                )
                var result: DeviceEntity? = null
                try
                {
                    stmt.bindText(1, b)
                    stmt.bindText(2, c)
                    // All column indexes are resolved before stepping, so a missing column throws
                    // before any row is read. The finally block still closes the statement in that
                    // case.
                    val idIndex = getColumnIndexOrThrow(stmt, "id")
                    val deviceIdIndex = getColumnIndexOrThrow(stmt, "deviceId")
                    val deviceNameIndex = getColumnIndexOrThrow(stmt, "deviceName")
                    val productSerialNoIndex = getColumnIndexOrThrow(stmt, "productSerialNo")
                    val deviceTypeIndex = getColumnIndexOrThrow(stmt, "deviceType")
                    val bleMacIndex = getColumnIndexOrThrow(stmt, "bleMac")
                    val imageIndex = getColumnIndexOrThrow(stmt, "image")
                    val userIdIndex = getColumnIndexOrThrow(stmt, "userId")
                    val extraIndex = getColumnIndexOrThrow(stmt, "extra")
                    if (stmt.step())
                    {
                        val id = stmt.getLong(idIndex)
                        val deviceId = stmt.getText(deviceIdIndex)
                        val deviceName = stmt.getText(deviceNameIndex)
                        val productSerialNo = stmt.getText(productSerialNoIndex)
                        // deviceType, bleMac and extra are read as nullable. The other text
                        // columns are read without a null check.
                        val deviceType = if (stmt.isNull(deviceTypeIndex)) null else stmt.getText(deviceTypeIndex)
                        val bleMac = if (stmt.isNull(bleMacIndex)) null else stmt.getText(bleMacIndex)
                        val image = stmt.getText(imageIndex)
                        val userId = stmt.getText(userIdIndex)
                        val extraValue = if (stmt.isNull(extraIndex)) null else stmt.getText(extraIndex)
                        result = DeviceEntity(
                            id, deviceId, deviceName, productSerialNo, deviceType, bleMac, image, userId, extraValue
                        )
                    }
                } finally
                {
                    stmt.close()
                }
                // The result is null when no row matched.
                return result
            }
            13 -> {
                val b: EnvDialogController = this.receiver as EnvDialogController
                val c = this.extra as CountryInfo
                val dialog = value as DialogSlotBase
                // The confirm action carries this controller and the country chosen in
                // ActionCallbackDispatcher case 7. The branch itself returns Unit.
                dialog.onConfirm = androidx.activity.compose.b_2(8, b, c)
                return Unit
            }
            else ->
            {
                val b = this.receiver as BleDeviceSetupViewModel
                val c = this.extra as PairingState
                val state = value as DeviceSetupUiState
                // The pairing state must be SettingUp, or the cast throws. The new state is what
                // withScreen returns for a SettingUp screen carrying that data, with b's members
                // in scope during the call.
                return with(b) {
                    state.withScreen(ScreenState.SettingUp((c as PairingState.SettingUp).data))
                }
            }
        }
    }
}
