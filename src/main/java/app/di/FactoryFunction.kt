/*
 * Supplies two-argument callbacks chosen by kind: dependency-injection factories that build view
 * models, use cases, repositories and data sources from a Koin Scope and ParametersHolder,
 * equality predicates over UI state, field readers and a fold step over a coroutine context. Each
 * branch casts p1 and p2 to its own types, so a caller must pair a kind with matching arguments.
 * Factory branches resolve constructor arguments through Scope.get with no qualifier and no
 * parameters, so each dependency must already be defined. Unknown kinds return Unit.
 */
package app.di

import androidx.compose.foundation.lazy.grid.o0_2
import androidx.compose.runtime.i_2
import androidx.compose.ui.text.font.q_2
import com.facebook.react.bridge.DynamicFromMap
import com.facebook.react.bridge.ReadableMap
import com.dratanex.care.repo.AppConfigRepositoryImpl
import com.dratanex.care.repo.RememberWifiRepositoryImpl
import com.dratanex.care.repo.impl.RTCXDeviceRepositoryVirtualImpl
import com.dratanex.care.repo.remote.DeviceRemoteDataSource
import com.dratanex.care.repo.remote.UserRemoteDataSource
import com.dratanex.care.repo.session.UserSessionManager
import com.dratanex.care.repo.usecase.BindUseCase
import com.dratanex.iot.connect.ui.demo.mockContent
import com.dratanex.iot.connect.ui.dev.bind.BleDeviceSetupActivity
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity
import com.dratanex.iot.connect.viewModel.CancelWithdrawViewModel
import com.dratanex.iot.connect.viewModel.DeviceSetupUiState
import com.dratanex.iot.connect.viewModel.ForgotPasswordViewModel
import com.dratanex.iot.connect.viewModel.PB610SettingsViewModel
import com.dratanex.iot.connect.viewModel.ScanDeviceUiState
import com.dratanex.iot.connect.viewModel.pipeline.BleDeviceSetupPipelineViewModel
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.internal.x_2
import kotlinx.coroutines.q1_2
import org.koin.androidx.fragment.koin.KoinApplicationExtKt
import org.koin.core.error.DefinitionParameterException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.ext.getFullName

class FactoryFunction : Function2<Any?, Any?, Any?> {
    val kind: Int
    constructor(tag: Byte, kind: Int) {
        this.kind = kind
    }
    /**
     * The single-Int constructor always produces kind 11.
     */
    constructor(i: Int) : this(0.toByte(), 11)
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            // The String comes from the definition parameters rather than the scope; when none is
            // supplied, the call throws DefinitionParameterException naming the type's full name.
            0 -> PB610SettingsViewModel(
                (p1 as Scope).get(null, null),
                (p2 as ParametersHolder).getOrNull<String>(String::class)
                    ?: throw DefinitionParameterException(
                        "No value found for type '" + String::class.getFullName() + "'"
                    ),
                (p1 as Scope).get(null, null),
                (p1 as Scope).get(null, null)
            )
            1 -> BleDeviceSetupPipelineViewModel(
                (p1 as Scope).get(null, null),
                (p1 as Scope).get(null, null),
                (p1 as Scope).get(null, null),
                (p1 as Scope).get(null, null),
                (p1 as Scope).get(null, null)
            )
            2 -> CancelWithdrawViewModel(
                (p1 as Scope).get(null, null)
            )
            3 -> ForgotPasswordViewModel(
                (p1 as Scope).get(null, null)
            )
            // Both branches ignore p1 and return two values read from p2 as a two-element list.
            4 -> listOf((p2 as o0_2).g(), (p2 as o0_2).h())
            5 -> {
                val position = (p2 as androidx.compose.foundation.lazy.staggeredgrid.l_2).c
                listOf(position.b, position.d)
            }
            6 -> (p2 as q_2).a
            7 -> (p2 as m1.f_2.b_2).a
            8 -> DynamicFromMap.b(p1 as ReadableMap, p2 as String)
            9 -> DynamicFromMap.h(p1 as ReadableMap, p2 as String)
            // Structural equality through equals, so two nulls compare equal.
            10 -> (p1 == p2)
            11 -> {
                mockContent(p1 as i_2, f9.a_2.J(1))
                Unit
            }
            12 -> {
                // Branches 12 to 14 return true when the compared fields are equal; changes in any
                // other field of the state leave the result unaffected.
                val oldInfo = p1 as DeviceSetupUiState
                val newInfo = p2 as DeviceSetupUiState
                val refreshClickInfo = BleDeviceSetupActivity.DUMMY_INDEX
                // Equal when neither the screen nor the guide data changed.
                oldInfo.screen == newInfo.screen &&
                        oldInfo.guideDisplayData == newInfo.guideDisplayData
            }
            13 -> {
                val oldInfo = p1 as ScanDeviceUiState
                val newInfo = p2 as ScanDeviceUiState
                val refreshClickInfo = ScanDeviceActivity.refreshClickInfo
                oldInfo.productGroupList == newInfo.productGroupList
            }
            14 -> {
                val oldInfo = p1 as ScanDeviceUiState
                val newInfo = p2 as ScanDeviceUiState
                val refreshClickInfo = ScanDeviceActivity.refreshClickInfo
                oldInfo.screenState == newInfo.screenState
            }
            15 -> KoinApplicationExtKt.a(p1 as Scope, p2 as ParametersHolder)
            16 -> CombinedContext.c(p1 as String, p2 as CoroutineContext.Element)
            17 -> {
                val folded = p1 as x_2
                val element = p2 as CoroutineContext.Element
                // Only elements of type q1_2 are recorded; u0 is called with folded.a, and its
                // return value and the element itself go into the same slot of b and c.
                if (element is q1_2<*>) {
                    val newElement = element as q1_2<Any?>
                    val oldState = newElement.u0(folded.a)
                    // b is written at d before the post-increment below, so both arrays share the
                    // index: starting at d = 0, the old state lands in b[0], the element in c[0],
                    // and d becomes 1. Writing past the arrays' length throws
                    // ArrayIndexOutOfBoundsException.
                    folded.b[folded.d] = oldState
                    folded.c[folded.d++] = newElement
                }
                // Returning the same accumulator lets the fold hand it to the next element;
                // elements of other types leave it unchanged.
                folded
            }
            18 -> BindUseCase(
                (p1 as Scope).get(null, null),
                (p1 as Scope).get(null, null),
                (p1 as Scope).get(null, null)
            )
            // Kinds 19 to 24 take no dependencies, ignore both arguments and build a new instance
            // on each call.
            19 -> RememberWifiRepositoryImpl()
            20 -> AppConfigRepositoryImpl()
            21 -> DeviceRemoteDataSource()
            22 -> UserRemoteDataSource()
            23 -> RTCXDeviceRepositoryVirtualImpl()
            24 -> UserSessionManager()
            else -> Unit
        }
    }
}
