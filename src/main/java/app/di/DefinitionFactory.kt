/*
 * Runs one of many bodies behind a single two-argument call, picked by an integer index fixed at
 * construction. Indices 0–3 and 16–22 cast the arguments to a Koin Scope and ParametersHolder and
 * build a new object, resolving each constructor argument with scope.get() by its declared
 * parameter type; the holder is never read. Index 15 compares its arguments, 14 reads a named map
 * entry, and 4–13 pass their arguments to private helpers that return lists or single values. Each
 * branch casts before it does any work, so a wrong argument type throws ClassCastException.
 */
package app.di

import androidx.compose.foundation.pager.b_2
import androidx.compose.foundation.w1_2
import androidx.compose.ui.text.b0_2
import androidx.compose.ui.text.j0_2
import androidx.compose.ui.text.k0_2
import androidx.compose.ui.text.z_2
import com.facebook.react.bridge.DynamicFromMap
import com.facebook.react.bridge.ReadableMap
import com.dratanex.care.repo.AuthRepositoryImpl
import com.dratanex.care.repo.config.PolicyProviderImpl
import com.dratanex.care.repo.di.SessionConfig
import com.dratanex.care.repo.impl.DevicePropertiesRepositoryImpl
import com.dratanex.care.repo.local.DeviceLocalDataSource
import com.dratanex.care.repo.remote.RTCXDeviceListRemoteDataSource
import com.dratanex.care.repo.usecase.RTCXUseCase
import com.dratanex.iot.connect.manager.PowerBankDataManager
import com.dratanex.iot.connect.viewModel.DevicesViewModel
import com.dratanex.iot.connect.viewModel.LoginViewModel
import com.dratanex.iot.connect.viewModel.ScanDeviceViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import q0.l_2

/**
 * The single constructor argument is resolved from the scope; ps is unused here, as in every
 * Scope-based helper.
 */
private fun def0_powerBank(scope: Scope, ps: ParametersHolder): Any = PowerBankDataManager(scope.get())

/**
 * Each get() is typed by the matching constructor parameter, so all four dependencies must be
 * defined in the Koin graph or creation fails.
 */
private fun def1_scanVM(scope: Scope, ps: ParametersHolder): Any =
    ScanDeviceViewModel(
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get()
    )

/**
 * Six dependencies are resolved in constructor-parameter order.
 */
private fun def2_devicesVM(scope: Scope, ps: ParametersHolder): Any =
    DevicesViewModel(
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get()
    )

/**
 * Three dependencies are resolved in constructor-parameter order.
 */
private fun def3_loginVM(scope: Scope, ps: ParametersHolder): Any =
    LoginViewModel(
        scope.get(),
        scope.get(),
        scope.get()
    )

private fun def4_getInt(scope: l_2, ps: w1_2): Int = ps.a.intValue

/**
 * The middle element is clamped to [-0.5, 0.5]: 0.8f becomes 0.5f and -0.7f becomes -0.5f, while
 * the first and third elements pass through unchanged.
 */
private fun def5_imageSemantics(scope: l_2, ps: b_2): Any = listOf(
    ps.l(),
    ps.m().coerceIn(-0.5f, 0.5f),
    ps.o()
)

// Skips to the end of the group when the composition can be skipped.
private fun def6_sdkNavGraph(scope: androidx.compose.runtime.i_2, ps: Int) {
    // Passes the low bit of ps and whether its two low bits differ from 2: for ps = 2 these are 0
    // and false, and for ps = 3 they are 1 and true. J() runs only when r returns false.
    if (!scope.r(ps and 1, ps and 3 != 2)) scope.J()
}

private fun def7_ApproachWithCustomExecutionScope(scope: l_2, ps: m1.k_2): Any = arrayListOf(ps.a, ps.b)

private fun def8_unwrapDp(scope: l_2, ps: m1.a_2): Any = ps.a

private fun def9_unwrapSp(scope: l_2, ps: m1.g_2): Any = ps.a

/**
 * ps.a is stored as is, and only ps.b goes through z_2.a, so element order matters to whoever
 * reads the list back.
 */
private fun def10_span(scope: l_2, ps: androidx.compose.ui.text.g_2.a_2): Any = arrayListOf(
    ps.a,
    z_2.a(ps.b, z_2.j, scope)
)

private fun def11_shape(scope: l_2, ps: j0_2): Any {
    // The same z_2.i value processes all four fields, which are stored in the order a, b, c, d.
    val saver = z_2.i
    return arrayListOf(
        z_2.a(ps.a, saver, scope),
        z_2.a(ps.b, saver, scope),
        z_2.a(ps.c, saver, scope),
        z_2.a(ps.d, saver, scope)
    )
}

/**
 * ps.a is wrapped in m1.m_2.a_2 before processing, and ps.b is stored raw as the second element.
 */
private fun def12_tx(scope: l_2, ps: m1.m_2): Any = arrayListOf(
    z_2.a(m1.m_2.a_2(ps.a), b0_2.e, scope),
    ps.b
)

/**
 * ps.b is wrapped in k0_2 before it is processed with z_2.p.
 */
private fun def13_textRange(scope: l_2, ps: androidx.compose.ui.text.input.c0_2): Any = arrayListOf(
    z_2.a(ps.a, z_2.a_5, scope),
    z_2.a(k0_2(ps.b), z_2.p, scope)
)

private fun def14_prop(map: ReadableMap, name: String): Any? = DynamicFromMap.f(map, name)

/** Creates Koin definitions and Compose saver values, selected by [index]. */
class DefinitionFactory(val index: Int) :
    Function2<Any?, Any?, Any?> {
    // index is not checked at construction, so an unknown value only shows up as a Unit result.
    override fun invoke(p1: Any?, p2: Any?): Any? = when (index) {
        // In indices 16–22 the casts still run, so wrong argument types throw even where scope is
        // never used.
        22 -> {
            val scope: Scope = p1 as Scope
            val ps: ParametersHolder = p2 as ParametersHolder
            SessionConfig()
        }

        21 -> {
            val scope: Scope = p1 as Scope
            val ps: ParametersHolder = p2 as ParametersHolder
            DevicePropertiesRepositoryImpl(scope.get())
        }

        20 -> {
            val scope: Scope = p1 as Scope
            val ps: ParametersHolder = p2 as ParametersHolder
            RTCXUseCase(
                scope.get(),
                scope.get(),
                scope.get()
            )
        }

        19 -> {
            val scope: Scope = p1 as Scope
            val ps: ParametersHolder = p2 as ParametersHolder
            RTCXDeviceListRemoteDataSource()
        }

        18 -> {
            val scope: Scope = p1 as Scope
            val ps: ParametersHolder = p2 as ParametersHolder
            DeviceLocalDataSource()
        }

        17 -> {
            val scope: Scope = p1 as Scope
            val ps: ParametersHolder = p2 as ParametersHolder
            PolicyProviderImpl()
        }

        16 -> {
            val scope: Scope = p1 as Scope
            val ps: ParametersHolder = p2 as ParametersHolder
            AuthRepositoryImpl()
        }

        // Uses equals(), so two nulls compare as true.
        15 -> p1 == p2
        // Throws ClassCastException unless p2 is a String.
        14 -> def14_prop(p1 as ReadableMap, p2 as String)
        13 -> def13_textRange(p1 as l_2, p2 as androidx.compose.ui.text.input.c0_2)
        12 -> def12_tx(p1 as l_2, p2 as m1.m_2)
        11 -> def11_shape(p1 as l_2, p2 as j0_2)
        10 -> def10_span(p1 as l_2, p2 as androidx.compose.ui.text.g_2.a_2)
        9 -> def9_unwrapSp(p1 as l_2, p2 as m1.g_2)
        8 -> def8_unwrapDp(p1 as l_2, p2 as m1.a_2)
        7 -> def7_ApproachWithCustomExecutionScope(p1 as l_2, p2 as m1.k_2)
        // This branch returns Unit because the helper returns nothing.
        6 -> def6_sdkNavGraph(
            p1 as androidx.compose.runtime.i_2,
            p2 as Int
        )

        5 -> def5_imageSemantics(p1 as l_2, p2 as b_2)
        4 -> def4_getInt(p1 as l_2, p2 as w1_2)
        3 -> def3_loginVM(p1 as Scope, p2 as ParametersHolder)
        2 -> def2_devicesVM(p1 as Scope, p2 as ParametersHolder)
        1 -> def1_scanVM(p1 as Scope, p2 as ParametersHolder)
        0 -> def0_powerBank(p1 as Scope, p2 as ParametersHolder)
        // Exception handler that ignores its context and error.
        else -> Unit
    }
}
