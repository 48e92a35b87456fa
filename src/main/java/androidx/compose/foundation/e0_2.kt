/*
 * Packs many unrelated small lambdas into one Function1. The constructor stores a captured object
 * b and a case number a, and invoke casts b and its argument to the types that case expects, then
 * runs that case's body. The cases share no state beyond the captured object, so a caller picks a
 * behaviour only by choosing a. A wrong pairing of a with b or with the argument fails with a
 * ClassCastException at the first cast. Any a outside 0 to 18 falls to the last branch.
 */
package androidx.compose.foundation

import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.layout.InsetsConsumingModifierNode
import androidx.compose.runtime.Recomposer
import androidx.compose.ui.node.TraversableNode
import app.auth.AuthManager
import ble.BleConnectionManager
import card.CardInfo
import com.dratanex.care.domain.model.ProductGroup
import com.dratanex.care.domain.repo.AppSyncRepository
import com.dratanex.care.domain.repo.BaseRefreshingRepository
import com.dratanex.care.domain.repo.BleSessionRepository
import com.dratanex.care.domain.repo.DevicePropertyRepository
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.care.domain.repo.FileUploadRepository
import com.dratanex.care.domain.repo.MarkerRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.care.domain.repo.ProfileRepository
import com.dratanex.care.domain.repo.WifiListRepository
import com.dratanex.care.repo.AppConfigRepositoryImpl
import com.dratanex.care.repo.AuthRepositoryImpl
import com.dratanex.care.repo.HomeRepository
import com.dratanex.care.repo.RememberWifiRepositoryImpl
import com.dratanex.care.repo.config.AppPreferencesImpl
import com.dratanex.care.repo.config.DevicePreferencesImpl
import com.dratanex.care.repo.config.PolicyProviderImpl
import com.dratanex.care.repo.device.BindRepositoryImpl
import com.dratanex.care.repo.device.BleDeviceScannerImpl
import com.dratanex.care.repo.device.DrataNexDeviceScanner
import com.dratanex.care.repo.device.datasource.RTXCDeviceConnectManager
import com.dratanex.care.repo.device.setup.factory.DeviceSetupFactoryImpl
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.care.repo.di.RepositoryModule
import com.dratanex.care.repo.di.SessionConfig
import com.dratanex.care.repo.impl.DeviceRepositoryImpl
import com.dratanex.care.repo.impl.EnvRepositoryImpl
import com.dratanex.care.repo.local.AssetDataSource
import com.dratanex.care.repo.session.LogoutCoordinator
import com.dratanex.care.repo.session.UserSessionManager
import com.dratanex.care.repo.usecase.BindUseCase
import com.dratanex.care.repo.usecase.BleUseCase
import com.dratanex.care.repo.usecase.HomeDeviceListUseCase
import com.dratanex.care.repo.usecase.RTCXUseCase
import com.dratanex.core.DratanexRnActivity
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity
import com.dratanex.iot.connect.ui.fragment.home.DevicesFragment
import com.dratanex.permission.BlePermissionChecker
import com.dratanex.uikit.dialog.BaseDialogFragment
import com.dratanex.uikit.dialog.DialogState
import com.dratanex.uikit.dialog.SharedFlowViewModel
import config.AppPreferences
import prefs.CompanyInfoProvider
import prefs.WallpaperStore
import definitions.AppConfigDefinitions
import definitions.AuthDefinitions
import definitions.BindDefinitions
import definitions.DevicePreferencesDefinitions
import definitions.HomeDefinitions
import definitions.PreferencesDefinitions
import definitions.ScannerDefinitions
import device.BindRepository
import device.DeviceScanner
import holder.ValueHolder
import kotlinx.coroutines.CancellableContinuationImpl
import model.HeldValue
import org.koin.core.module.Module
import org.koin.plugin.module.dsl.bind
import org.koin.plugin.module.dsl.buildFactory
import org.koin.plugin.module.dsl.buildSingle
import org.koin.plugin.module.dsl.scope
import org.koin.plugin.module.dsl.typeQualifier
import pointer.PointerPosition
import providers.DevicePropertyProviders
import providers.DeviceProviders
import providers.HomeDeviceListProviders
import providers.ProductProviders
import providers.ProfileProviders
import providers.RtcxProviders
import response.DeviceResponse
import saveable.StateHolder
import saveable.StateRegistry
import app.storage.StoreProvider
import textnode.SubstitutionTextNode
import textnode.TextLayoutNode
import app.viewmodel2.ScopedViewModel
import widget.ViewWrapper

/** Shared function object: [a] selects which callback [invoke] runs against [b]. */
class e0_2(
    @JvmField val b: Any?,
    @JvmField val a: Int
) : Function1<Any?, Any?> {

    /**
     * The return type depends on the case: Unit for most handlers, a Boolean for the save checks
     * and the text cases, a traversal action for case 2, and a Float for the last branch.
     */
    override fun invoke(value: Any?): Any? {
        return when (a) {
            0 -> {
                val node = b as CombinedClickableNode
                val event = value as PointerPosition
                // The handler in w runs only while the node's flag v is true; otherwise nothing
                // happens, and Unit is still returned.
                if (node.v) node.w.invoke()
                Unit
            }
            1 -> {
                val node = b as androidx.compose.foundation.draganddrop.a_2
                val drawScope = value as androidx.compose.ui.graphics.drawscope.b_2
                // The !! throws a NullPointerException if the node holds no layer when this draw
                // callback runs.
                val layer = node.a!!
                androidx.compose.ui.graphics.layer.a_2.a(drawScope, layer)
                Unit
            }
            2 -> {
                val node = b as InsetsConsumingModifierNode
                val consumer = value as androidx.compose.ui.node.b1_2
                val insetsNode = consumer as InsetsConsumingModifierNode
                val p = node.p
                // p is pushed to the visited descendant only when it differs, so o2 runs only on a
                // real change. Returning SkipSubtreeAndContinueTraversal stops the walk below that
                // descendant, so only the nearest matching node on each branch is updated.
                if (insetsNode.o != p) {
                    insetsNode.o = p
                    insetsNode.o2()
                }
                TraversableNode.Companion.TraverseDescendantsAction.SkipSubtreeAndContinueTraversal
            }
            3 -> {
                val node = b as androidx.compose.foundation.lazy.grid.k0_2
                // Returns whatever c yields for the integer argument.
                node.c(value as Int)
            }
            4 -> {
                val node = b as androidx.compose.foundation.lazy.layout.c0_2.a_2
                val scope = value as androidx.compose.runtime.c0_2
                androidx.compose.foundation.lazy.layout.b0_2(node)
            }
            5 -> {
                // A null registry places no limit on saving, so every value is reported as
                // saveable; otherwise the registry decides.
                val resolved = b as StateRegistry?
                if (resolved != null) resolved.canSave(value) else true
            }
            6 -> {
                val node = b as androidx.compose.foundation.text.v1_2
                val text = value as PointerPosition
                // Forwards the packed pointer position to b, together with a constant taken from
                // the selection package.
                node.b(text.packed, androidx.compose.foundation.text.selection.v_2.a_2.a)
                Unit
            }
            7 -> {
                val node = b as androidx.compose.foundation.text.input.internal.n_2
                val text = value as androidx.compose.ui.text.b_2
                // Calls q2 with the node's fields s, t and u and the value's b, then always
                // reports true.
                androidx.compose.foundation.text.input.internal.n_2.q2(node.s, text.b, node.t, node.u)
                true
            }
            8 -> {
                // Runs when the recomposer's effect job completes; cause is null on normal
                // completion, and the exception built next wraps it.
                val recomposer = b as Recomposer
                val cause = value as Throwable?
                val effectCancelled = kotlinx.coroutines.w0_2.a("Recomposer effect job completed", cause)
                var pendingEffectCont: CancellableContinuationImpl<Unit>? = null
                // All state changes happen under the lock c. The waiting continuation is only
                // captured inside the lock and is resumed after it, so resumed code never runs
                // while c is held.
                synchronized(recomposer.c) {
                    val job = recomposer.d
                    // With a running job d, the state moves to ShuttingDown. If s is false, the
                    // job is cancelled with the exception; otherwise the continuation r is taken
                    // for later resumption. In both cases r is cleared and a completion handler
                    // built from cause is attached to the job.
                    if (job != null) {
                        recomposer.v.setValue(Recomposer.State.ShuttingDown)
                        if (!recomposer.s) {
                            job.a(effectCancelled)
                        } else {
                            val cont = recomposer.r
                            if (cont != null) {
                                pendingEffectCont = cont
                            }
                        }
                        recomposer.r = null
                        job.I(o_2(3, recomposer, cause))
                    } else {
                        recomposer.e = effectCancelled
                        recomposer.v.setValue(Recomposer.State.ShutDown)
                    }
                }
                val cont = pendingEffectCont
                if (cont != null) {
                    // Resumes the captured continuation with Unit once the lock is released.
                    cont.resumeWith(kotlin.Result.success(Unit))
                }
                Unit
            }
            9 -> {
                // Delegates to the repository's static handler, passing the captured callback and
                // the response.
                DeviceRepositoryImpl.handleResponse(b as Function1<*, *>, value as DeviceResponse)
            }
            10 -> {
                val activity = b as DratanexRnActivity
                val callback = value as OnBackPressedCallback
                val reserved = DratanexRnActivity.reserved
                val fragment = activity.fragment
                // The fragment's engine gets the back press first. When there is no fragment or
                // engine, or the engine returns false, the activity finishes.
                val handled = fragment?.engine?.onBackPressed() ?: false
                if (!handled) {
                    activity.finish()
                }
                Unit
            }
            11 -> {
                val activity = b as ScanDeviceActivity
                val group = value as ProductGroup
                val refreshClickInfo = ScanDeviceActivity.refreshClickInfo
                // Passes the chosen product group to the activity's view model.
                activity.getViewModel().toProductGroup(group)
                Unit
            }
            12 -> {
                val fragment = b as DevicesFragment
                val cardInfo = value as CardInfo
                // Only devices flagged as needing Bluetooth permission are checked. When the
                // permission is missing, the request is shown with 0 as its second argument and no
                // navigation happens. When the permission is granted, or no permission is needed,
                // the device details open.
                if (cardInfo.homeDevice.requestBlePermission) {
                    val activity = fragment.requireActivity()
                    if (!BlePermissionChecker.isGranted(activity)) {
                        fragment.showRequestBluetoothPermission(cardInfo.homeDevice, 0)
                    } else {
                        fragment.gotoDeviceDetails(cardInfo.homeDevice)
                    }
                } else {
                    fragment.gotoDeviceDetails(cardInfo.homeDevice)
                }
                Unit
            }
            13 -> {
                val dialog = b as BaseDialogFragment<*>
                val state = value as DialogState
                val flow = dialog.viewModel.value as SharedFlowViewModel
                // Hands the dialog state to the view model's shared flow through a, then logs both
                // the state and the value a returned.
                val result = flow.sharedFlow.a(state)
                Log.d("BaseDialogFragment", "updateTestFlow: value:$state result:$result")
                Unit
            }
            14 -> {
                val node = b as TextLayoutNode
                val list = value as MutableList<Any?>
                // With no cached layout result, nothing is added to the list and the case returns
                // false.
                val pair = node.layoutCache().layoutResult
                if (pair != null) {
                    val styleRuns = pair.a
                    // The colour comes from the node's colour producer when one is present;
                    // otherwise z_2.g is used.
                    val defaultColor = node.colorProducer?.a() ?: androidx.compose.ui.graphics.z_2.g
                    // Copies the node's style with that colour; every other argument is passed as
                    // a fixed value.
                    val newStyle = androidx.compose.ui.text.l0_2.e(
                        node.style, defaultColor, 0L, null, null, null,
                        0L, null, 0, 0L, 16777214
                    )
                    // Rebuilds the cached layout input with the new style, keeping all of its
                    // other fields.
                    val newStyleRuns = androidx.compose.ui.text.h0_2(
                        styleRuns.a, newStyle, styleRuns.c, styleRuns.d, styleRuns.e,
                        styleRuns.f, styleRuns.g, styleRuns.h_2, styleRuns.i, styleRuns.j
                    )
                    val text = pair.b
                    val start = pair.c
                    val result = androidx.compose.ui.text.i0_2(newStyleRuns, text, start)
                    // The new result is appended to the caller's list. The value returned from
                    // invoke is only whether a cached layout existed.
                    list.add(result)
                    result
                } else {
                    null
                }
                pair != null
            }
            15 -> {
                val node = b as SubstitutionTextNode
                val enabled = value as Boolean
                val cache = node.substitution
                // Without substitution state, the call returns false and changes nothing.
                if (cache == null) {
                    false
                } else {
                    cache.showingSubstitution = enabled
                    // After showingSubstitution is set, U and T are called on the node's layout
                    // node and m_2.a on the node itself; the case then reports true.
                    androidx.compose.ui.node.f_2.f(node).U()
                    androidx.compose.ui.node.f_2.f(node).T()
                    androidx.compose.ui.node.m_2.a(node)
                    true
                }
            }
            16 -> {
                val node = b as ValueHolder
                // The cast is non-null, so a null or non-HeldValue argument throws instead of
                // being stored.
                node.current = value as HeldValue
                Unit
            }
            17 -> {
                // Registers the repository layer's definitions in the given Koin module. Each
                // buildSingle or buildFactory result feeds the a_2.d call of the next outer call,
                // so every nested chain runs innermost first.
                val repositoryModule = b as RepositoryModule
                val module = value as Module
                val reflectionFactory = kotlin.jvm.internal.m_2.a
                // Innermost first, this chain registers AppConfigRepositoryImpl, then
                // AuthRepositoryImpl, then HomeRepository, each next to the interface class passed
                // beside it.
                module.buildFactory(
                    kotlin.reflect.jvm.internal.impl.builtins.a_2.d(reflectionFactory, MarkerRepository::class.java, module.buildSingle(
                        kotlin.reflect.jvm.internal.impl.builtins.a_2.d(reflectionFactory, AppSyncRepository::class.java, module.buildSingle(
                            AppConfigRepositoryImpl::class, null, AppConfigDefinitions(0.toByte(), 20)
                        ), AuthRepositoryImpl::class.java), null, AuthDefinitions(16)
                    ), HomeRepository::class.java), null, HomeDefinitions(0.toByte(), 16)
                )
                // Innermost first, this chain handles RememberWifiRepositoryImpl, then
                // AppPreferencesImpl (also bound to AppPreferences), DevicePreferencesImpl,
                // PolicyProviderImpl, BindRepositoryImpl and BleDeviceScannerImpl, and finally the
                // outermost scanner class.
                module.buildSingle(
                    kotlin.reflect.jvm.internal.impl.builtins.a_2.d(reflectionFactory, DeviceScanner::class.java, module.buildFactory(
                        kotlin.reflect.jvm.internal.impl.builtins.a_2.d(reflectionFactory, BindRepository::class.java, module.buildFactory(
                            kotlin.reflect.jvm.internal.impl.builtins.a_2.d(reflectionFactory, CompanyInfoProvider::class.java, module.buildSingle(
                                kotlin.reflect.jvm.internal.impl.builtins.a_2.d(reflectionFactory, WallpaperStore::class.java, module.buildSingle(
                                    kotlin.reflect.jvm.internal.impl.builtins.a_2.d(reflectionFactory, StoreProvider::class.java,
                                        module.buildSingle(
                                            kotlin.reflect.jvm.internal.impl.builtins.a_2.d(reflectionFactory, WifiListRepository::class.java, module.buildFactory(
                                                RememberWifiRepositoryImpl::class, null, AppConfigDefinitions(0.toByte(), 19)
                                            ), AppPreferencesImpl::class.java), null, PreferencesDefinitions(0.toByte(), 11)
                                        ).bind(AppPreferences::class),
                                        DevicePreferencesImpl::class.java), null, DevicePreferencesDefinitions(13)
                                ), PolicyProviderImpl::class.java), null, AuthDefinitions(17)
                            ), BindRepositoryImpl::class.java), null, BindDefinitions(18)
                        ), BleDeviceScannerImpl::class.java), null, ScannerDefinitions(20)
                    ), DrataNexDeviceScanner::class.java), null, HomeDefinitions(0.toByte(), 17)
                )
                module.buildSingle(RTXCDeviceConnectManager::class, null, BindDefinitions(20))
                // DeviceSetupFactoryImpl is registered first; its result feeds the SessionConfig
                // registration, which is paired with BleConnectionManager.
                module.buildSingle(
                    kotlin.reflect.jvm.internal.impl.builtins.a_2.d(reflectionFactory, BleConnectionManager::class.java, module.buildFactory(
                        DeviceSetupFactoryImpl::class, null, PreferencesDefinitions(0.toByte(), 15)
                    ), SessionConfig::class.java), null, AuthDefinitions(22)
                )
                // EnvRepositoryImpl is also bound to BaseRefreshingRepository before its result
                // feeds the AssetDataSource registration.
                module.buildSingle(
                    kotlin.reflect.jvm.internal.impl.builtins.a_2.d(reflectionFactory, EnvRepository::class.java,
                        module.buildSingle(EnvRepositoryImpl::class, null, BindDefinitions(22))
                            .bind(BaseRefreshingRepository::class),
                        AssetDataSource::class.java), null, ScannerDefinitions(24)
                )
                module.buildSingle(LogoutCoordinator::class, null, HomeDefinitions(0.toByte(), 21))
                // UserSessionManager is registered first and bound to AuthManager. The chain then
                // continues outward through BindUseCase to ProductRepository, which is built by
                // ProductProviders with index 0.
                module.buildFactory(
                    kotlin.reflect.jvm.internal.impl.builtins.a_2.d(reflectionFactory, ScopedViewModel::class.java, module.buildFactory(
                        kotlin.reflect.jvm.internal.impl.builtins.a_2.d(reflectionFactory, StoreProvider::class.java,
                            module.buildSingle(UserSessionManager::class, null, AppConfigDefinitions(0.toByte(), 24))
                                .bind(AuthManager::class),
                            BindUseCase::class.java), null, AppConfigDefinitions(0.toByte(), 18)
                    ), ProductRepository::class.java), null, ProductProviders(repositoryModule, 0)
                )
                // The remaining types come from provider classes holding repositoryModule. Each
                // provider class is used again with index 1 for a second type; for example,
                // ProductProviders 0 serves ProductRepository and ProductProviders 1 serves
                // BleSessionRepository.
                module.buildFactory(DeviceRepository::class, null, DeviceProviders(repositoryModule, 0))
                module.buildFactory(DevicePropertyRepository::class, null, DevicePropertyProviders(repositoryModule, 0))
                module.buildFactory(HomeDeviceListUseCase::class, null, HomeDeviceListProviders(repositoryModule, 0))
                module.buildFactory(RTCXUseCase::class, null, RtcxProviders(repositoryModule, 0))
                module.buildFactory(ProfileRepository::class, null, ProfileProviders(repositoryModule, 0))
                module.buildFactory(BleSessionRepository::class, null, ProductProviders(repositoryModule, 1))
                module.buildFactory(BleUseCase::class, null, DeviceProviders(repositoryModule, 1))
                module.buildFactory(FileUploadRepository::class, null, DevicePropertyProviders(repositoryModule, 1))
                // Declares the scope keyed by RepoSessionScope; its definitions come from c_2,
                // built with repositoryModule and 16.
                module.scope(
                    typeQualifier(RepoSessionScope::class),
                    androidx.compose.foundation.text.contextmenu.modifier.c_2(repositoryModule, 16)
                )
                Unit
            }
            18 -> {
                // Same rule as case 5, but the registry is read from the holder, so a holder
                // without a registry lets every value be saved.
                val registry = (b as StateHolder).registry
                if (registry != null) registry.canSave(value) else true
            }
            else -> {
                // Every a not matched above lands here and returns the wrapped view's height in
                // pixels as a Float. The argument must still be a Number, or the cast fails.
                val composeWrapper = b as ViewWrapper
                val screenY = value as Number
                composeWrapper.view.height.toFloat()
            }
        }
    }
}
