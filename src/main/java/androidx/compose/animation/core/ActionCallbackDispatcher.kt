/*
 * Runs one of eleven unrelated single-argument handlers, chosen by the caseId given at
 * construction. The receiver and extra fields hold the two captured values, and each handler casts
 * them back to its own types. The invoked argument is the only input that changes per call, and
 * each branch returns either a computed value or Unit. Some branches install further callbacks:
 * case 7 passes CallbackDispatcher case 13 to a dialog, and case 8 builds a c_2 with selector 9.
 */
package androidx.compose.animation.core

import androidx.compose.foundation.text.TextLinkScope
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.ui.layout.i1_2
import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import app.auth.AuthManager
import com.dratanex.care.domain.model.HomeDevice
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.dialog.EnvDialogController
import com.dratanex.iot.connect.ui.fragment.home.DevicesFragment
import com.dratanex.iot.connect.viewModel.EnvUiState
import com.dratanex.iot.connect.viewModel.MineUiState
import com.dratanex.iot.connect.viewModel.MineViewModel
import com.dratanex.uikit.dialog.CommonDialogFragment
import com.dratanex.uikit.dialog.DialogSlotBase
import com.dratanex.uikit.dialog.UActionItem
import country.CountryInfo
import app.session.AuthToken
import kotlin.jvm.internal.Ref

/** A unified dispatcher for several single-argument callbacks, selected by [caseId]. */
class ActionCallbackDispatcher(val caseId: Int, val receiver: Any?, val extra: Any?) : (Any?) -> Any?
{
    // The last argument only selects this overload; it is not stored.
    constructor(
        b: () -> Any?,
        c: TextFieldSelectionState,
        ignoredState: androidx.compose.foundation.text.input.internal.l0_2
    ) : this(4, b, c)

    /**
     * Every branch casts receiver, extra and value without checking them. If caseId and the stored
     * values disagree, the call throws ClassCastException instead of being handled.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any?
    {
        // Any caseId outside 0 through 9 reaches the else branch, which still casts its values, so
        // an unknown id throws unless the stored values happen to fit that branch.
        when (this.caseId)
        {
            0 -> {
                val b = this.receiver as Transition<*>
                val c = this.extra as Transition.a_2
                return `TransitionKt$a`(b, c)
            }
            1 -> {
                val b = this.receiver as androidx.compose.foundation.lazy.grid.k0_2
                val c = this.extra as androidx.compose.foundation.lazy.grid.v_2
                // The argument is an Int given to b.b, which yields a start index and a list of
                // sizes. Each size becomes one pair: a running index starting at span.a, paired
                // with c.a applied to a running offset and the size. Example: with start 5 and
                // sizes 2, 1, 3, the indexes are 5, 6, 7 and the offsets are 0, 2, 3.
                val span = b.b(value as Int)
                val start = span.a
                val nextItemsPerWidth = span.b
                // The capacity equals the list size because exactly one pair is added per entry.
                val result = ArrayList<Pair<Int, n1.a_2>>(nextItemsPerWidth.size)
                var intervalStart = 0
                var intervalIndex = start
                nextItemsPerWidth.forEach { size ->
                    val currentSize = size.a.toInt()
                    result.add(intervalIndex to c.a(intervalStart, currentSize).let { n1.a_2(it) })
                    intervalIndex++
                    intervalStart += currentSize
                }
                return result
            }
            2 -> {
                val b = this.receiver as TextLinkScope?
                val c = this.extra as ((Any?) -> Any?)?
                val layoutResult = value as androidx.compose.ui.text.i0_2
                // A null scope skips the state write, but the optional callback still receives the
                // layout result.
                if (b != null)
                {
                    b.a.value = layoutResult
                }
                c?.invoke(layoutResult)
                return Unit
            }
            3 -> {
                val b = this.receiver as List<*>
                val c = this.extra as androidx.compose.foundation.text.o1_2
                val scope = value as i1_2.a_2
                // A null result from z_2.f places nothing and still returns Unit.
                androidx.compose.foundation.text.z_2.f(
                    b,
                    c.a
                )?.forEach { item ->
                    val (placeable, parentData) = item as Pair<*, *>
                    // An entry without a position function is placed at 0L. Otherwise the a field
                    // of the returned n1.j_2 gives the position.
                    val position = parentData as (() -> Any?)?
                    i1_2.a_2.n(
                        scope,
                        placeable as i1_2,
                        if (position != null) (position.invoke() as n1.j_2).a else 0L
                    )
                }
                return Unit
            }
            4 -> {
                // The argument is ignored. The stored function runs and the result is always Unit.
                val b = this.receiver as () -> Any?
                val c = this.extra as TextFieldSelectionState
                b.invoke()
                c.javaClass
                return Unit
            }
            5 -> {
                val b = this.receiver as () -> Any?
                val c = this.extra as (() -> Any?)?
                val handle = value as b0.g_2
                b.invoke()
                // The first function always runs first. The handle is closed when there is no
                // second function or it returns null, and stays open only when it returns false.
                if (c?.invoke() as Boolean? ?: true)
                {
                    handle.close()
                }
                return Unit
            }
            6 -> {
                val b = this.receiver as String
                val c = this.extra as String
                val connection = value as SQLiteConnection
                // The row must match deviceId exactly and productSerialNo without regard to case.
                // The receiver binds to the first placeholder and extra to the second.
                val stmt = connection.prepare(
                    "DELETE FROM devices WHERE deviceId = ? AND UPPER(productSerialNo) = UPPER(?)"
                )
                try
                {
                    stmt.bindText(1, b)
                    stmt.bindText(2, c)
                    stmt.step()
                    // The count is read from the connection after the single step, so 0 means no
                    // row matched.
                    return getTotalChangedRows(connection)
                } finally
                {
                    // The finally block closes the statement even when binding or stepping throws.
                    stmt.close()
                }
            }
            7 -> {
                val b = this.receiver as EnvDialogController
                val c = this.extra as Ref.ObjectRef<*>
                val selectedItems = value as List<*>
                // Only the first selected item is used. An empty list, or a null first entry, does
                // nothing.
                val selected = selectedItems.firstOrNull() as UActionItem?
                if (selected != null)
                {
                    // The item's itemId is looked up in the map held by the ref. A missing key
                    // ends the call without a dialog.
                    val country = (c.element as Map<*, *>)[selected.itemId]
                    if (country != null)
                    {
                        val countryInfo = country as CountryInfo
                        // Choosing the country that is already selected returns without asking for
                        // confirmation.
                        if (countryInfo.country == (b.viewModel.getUiStateValue() as EnvUiState)
                                .select?.country
                        )
                        {
                            return Unit
                        }
                        // No dialog is shown on an activity that is finishing or already
                        // destroyed.
                        if (b.activity.isFinishing || b.activity.isDestroyed)
                        {
                            return Unit
                        }

                        // The trailing numbers are default-argument masks.
                        val dialog = CommonDialogFragment.Companion.create(
                            null, R.string.str100000000000272,
                            null, R.string.str100000000000273,
                            null, R.string.str100000000000040,
                            null, R.string.str100000000000037,
                            false, null, 4189053
                        )
                        val supportFragmentManager = b.activity.supportFragmentManager
                        // The dialog slot is handled by CallbackDispatcher case 13, which sets
                        // onConfirm using this controller and the chosen country.
                        CommonDialogFragment.show(
                            dialog,
                            supportFragmentManager,
                            b.activity,
                            CallbackDispatcher(13, b, countryInfo),
                            10
                        )
                    }
                }
                return Unit
            }
            8 -> {
                val c = this.receiver as DevicesFragment
                val a = this.extra as HomeDevice
                val dialog = value as DialogSlotBase
                // The confirm action gets the fragment and device only when the slot is handed
                // over, not when this dispatcher is built.
                dialog.onConfirm = c_2(9, c, a)
                return Unit
            }
            9 -> {
                val c = this.receiver as AuthManager
                val a = this.extra as AuthToken
                // The result of updateUiState is returned unchanged, so callers receive the new
                // state.
                return MineViewModel.updateUiState(c, a, value as MineUiState)
            }
            else ->
            {
                val b = this.receiver as mg.d_2
                val c = this.extra as androidx.fragment.app.g_2
                // The argument is unused. Only c is removed from b.c.
                b.c.removeCallbacks(c)
                return Unit
            }
        }
    }
}
