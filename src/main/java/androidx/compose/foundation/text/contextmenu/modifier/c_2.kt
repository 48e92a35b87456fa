/*
 * Runs one of eighteen numbered callback bodies, chosen by a, against the captured value b and the
 * invoke argument, with a fallback for any other number. Cases range from context-menu node calls
 * and snapshot watch-set tracking to device matching, UI callbacks and Koin module setup. Each
 * case casts b unchecked and most cast arg too, so an instance built with a case number and a
 * value of the wrong type throws ClassCastException only when invoked. Bodies that only act return
 * Unit; the rest return a string, a boolean or a delegated result.
 */
package androidx.compose.foundation.text.contextmenu.modifier

import android.content.Context
import android.os.Bundle
import androidx.collection.g0_2
import androidx.collection.n0_2
import androidx.compose.animation.core.i0_2
import androidx.compose.material3.j0_2
import androidx.compose.runtime.p2_2
import androidx.compose.runtime.x1_2
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.text.font.c0_2
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.defaults.DefaultTurboModuleManagerDelegate
import com.swmansion.rnscreens.a0_2
import com.swmansion.rnscreens.v_2
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.model.HomeDevice
import com.dratanex.care.domain.repo.BaseRefreshingRepository
import com.dratanex.care.domain.repo.BleRepository
import com.dratanex.care.domain.repo.DevicePropertiesRepository
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.DeviceSessionRepository
import com.dratanex.care.domain.repo.FileUploadRepository
import com.dratanex.care.domain.repo.MqttSessionRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.care.domain.repo.RTCXDeviceListDataSource
import com.dratanex.care.domain.repo.RTCXDeviceRepository
import com.dratanex.care.domain.repo.RTCXRepository
import com.dratanex.care.domain.repo.UserRepository
import com.dratanex.care.repo.BleRepositoryImpl
import com.dratanex.care.repo.device.datasource.RTCXDevicePropertiesDataSource
import com.dratanex.care.repo.device.setup.BaseDevicSetupImpl
import com.dratanex.care.repo.di.RepositoryModule
import com.dratanex.care.repo.file.FileUploadRepositoryImpl
import com.dratanex.care.repo.impl.DevicePropertiesRepositoryImpl
import com.dratanex.care.repo.impl.DeviceRepositoryImpl
import com.dratanex.care.repo.impl.ProductRepositoryImpl
import com.dratanex.care.repo.impl.RTCXDeviceRepositoryImpl
import com.dratanex.care.repo.impl.RTCXDeviceRepositoryVirtualImpl
import com.dratanex.care.repo.impl.RTCXRepositoryImpl
import com.dratanex.care.repo.impl.RTCXRepositoryVirtualImpl
import com.dratanex.care.repo.impl.UserRepositoryImpl
import com.dratanex.care.repo.local.DeviceLocalDataSource
import com.dratanex.care.repo.local.MockDeviceLocalDataSource
import com.dratanex.care.repo.local.ProductLocalDataSource
import com.dratanex.care.repo.mqtt.FakeMqttSessionRepositoryImpl
import com.dratanex.care.repo.remote.DeviceRemoteDataSource
import com.dratanex.care.repo.remote.DeviceRemoteVirtualDataSource
import com.dratanex.care.repo.remote.ProductRemoteDataSource
import com.dratanex.care.repo.remote.RTCXDeviceDetailRemoteDataSource
import com.dratanex.care.repo.remote.RTCXDeviceListRemoteDataSource
import com.dratanex.care.repo.remote.UserRemoteDataSource
import com.dratanex.care.repo.usecase.BleUseCase
import com.dratanex.care.repo.usecase.HomeDeviceListUseCase
import com.dratanex.care.repo.usecase.RTCXUseCase
import com.dratanex.device.di.DeviceModule
import com.dratanex.device.mqtt.MqttDeviceSessionRepository
import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.device.usb.UsbDeviceManager
import com.dratanex.iot.connect.bridge.WebViewLoadStateController
import com.dratanex.iot.connect.producttest.BleScanDeviceDialog
import com.dratanex.iot.connect.startup.KoinInitializer
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity
import com.dratanex.iot.connect.ui.fragment.home.DevicesFragment
import com.dratanex.rnmodule.communication.UGRNBluetoothBridge
import com.dratanex.rnmodule.communication.UGRNNavigationBridge
import descriptor.Descriptor
import factory.BindingFactory
import factory.ComponentFactory
import factory.DependencyFactory
import factory.InstanceFactory
import factory.ObjectFactory
import factory.ProviderFactory
import factory.ServiceFactory
import format.ValueFormat
import kotlin.jvm.internal.Ref
import label.Labeled
import menu.MenuScope
import model.ProductModel
import org.koin.core.KoinApplication
import org.koin.core.module.Module
import org.koin.dsl.ScopeDSL
import org.koin.plugin.module.dsl.bind
import org.koin.plugin.module.dsl.buildScoped
import org.koin.plugin.module.dsl.buildSingle
import properties.DevicePropertiesSource
import provider.DeviceModuleProvider
import selector.DeviceRepositoryProvider
import selector.LocalSourceProvider
import selector.RemoteSourceProvider
import selector.RepositoryProvider
import source.LocalDeviceSource
import source.RemoteDeviceSource
import toggle.ToggleNode
import usecase.ScopedUseCase

// Several function bodies share this class: [a] selects the body, [b] holds the captured value.
class c_2(@JvmField val b: Any?, @JvmField val a: Int) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? {
        // Values of a outside 0..17 reach the else branch, which expects b to be a Descriptor and
        // arg an Int index.
        return when (a) {
            0 -> {
                val node = b as d_2
                val scope = arg as MenuScope
                // q is read at call time, so a function that b_2.c stores in the node later takes
                // over without rebuilding this callback; the second argument is what
                // androidx.compose.ui.node.d_2.a returns for this node and
                // AndroidCompositionLocals_androidKt.b.
                node.q.invoke(scope, androidx.compose.ui.node.d_2.a(node, AndroidCompositionLocals_androidKt.b))
                Unit
            }
            1 -> {
                val manager = b as p2_2
                // The !! throws NullPointerException when f has not been set before the first
                // object is recorded.
                val channel = manager.f!!
                // f is read a second time; if it no longer equals the first read, the
                // multiple-subscriptions message is passed to x1_2.b.
                if (manager.f != channel) {
                    x1_2.b("Requested a SingleSubscriptionSnapshotFlowManager to manage multiple subscriptions")
                }
                val watchSet = manager.e
                val soleWatched = manager.c
                // Watched objects start in c and move into a set only when a second one arrives:
                // first A gives c = A; then B creates e = {A, B} and clears c; then C goes into e.
                // The expected state has at most one of c and e set.
                if (watchSet == null) {
                    if (soleWatched == null) {
                        manager.c = arg
                    } else {
                        // A fresh set from n0_2.a receives both the former sole object and arg,
                        // and clearing c afterwards leaves e as the only holder of tracked
                        // objects.
                        val newSet: g0_2<Any?> = n0_2.a()
                        newSet.d(soleWatched)
                        newSet.d(arg)
                        manager.e = newSet
                        manager.c = null
                    }
                } else {
                    // Reaching here with c still set means both fields were populated, which the
                    // message reports; arg is still passed to the existing set's d.
                    if (soleWatched != null) {
                        x1_2.b("workingSoleWatchedObject must be null when workingWatchSet is non-null")
                    }
                    watchSet.d(arg)
                }
                Unit
            }
            2 -> {
                val resolver = b as androidx.compose.ui.text.font.j_2
                val request = arg as c0_2
                // The request is rebuilt with null as its first constructor argument and its b, c,
                // d and e copied, then handed to resolver.b; the case returns the value of that
                // result.
                resolver.b(c0_2(null, request.b, request.c, request.d, request.e)).value
            }
            3 -> {
                val counter = b as Ref.IntRef
                // counter is shared across calls and post-incremented, so items get consecutive
                // numbers: with element 0 and a label "Power" the result is "0:Power" and element
                // becomes 1.
                val item = arg as Labeled
                "${counter.element++}:${item.label()}"
            }
            // Returns whatever DefaultTurboModuleManagerDelegate.Builder.b yields for the captured
            // function and the React context.
            4 -> DefaultTurboModuleManagerDelegate.Builder.b(b as Function1<*, *>, arg as ReactApplicationContext)
            5 -> {
                val screens = b as v_2
                val wrapper = (arg as a0_2)
                // True when wrapper is absent from screens.a or present in screens.i; a wrapper in
                // a but not in i gives false.
                !screens.a.contains(wrapper) || screens.i.contains(wrapper)
            }
            6 -> {
                val impl = b as BaseDevicSetupImpl
                val device = arg as BleScanDevice
                // A scanned device matches only if it has a serial number and the setup device's
                // serial maps to a ProductModel other than Unrecognized; then the two serials must
                // be equal. Example: both "A1" with A1 recognized gives true, and a scanned device
                // with no serial gives false.
                if (device.productInfo?.serialNo != null &&
                    ProductModel.fromSerialNo(impl.setupDevice.productInfo?.serialNo) !is ProductModel.Unrecognized
                ) {
                    device.productInfo?.serialNo == impl.setupDevice.productInfo?.serialNo
                } else {
                    false
                }
            }
            7 -> {
                val bundle = b as Bundle
                val key = arg as String
                // Passes key, "=" and ValueFormat.describe of the bundle entry to j0_2.a; a key
                // missing from the bundle hands describe a null value.
                j0_2.a(key, "=", ValueFormat.describe(bundle.get(key)))
            }
            8 -> {
                (b as WebViewLoadStateController).onStateChanged(arg as String)
                Unit
            }
            // arg is ignored; any value dismisses the dialog.
            9 -> {
                (b as BleScanDeviceDialog).dismiss()
                Unit
            }
            // Returns the result of KoinInitializer.configureKoin for the captured context and the
            // given KoinApplication.
            10 -> KoinInitializer.configureKoin(b as Context, arg as KoinApplication)
            11 -> {
                val activity = b as ScanDeviceActivity
                val device = arg as BleScanDevice
                // While isNavigating is true the device is dropped, not queued, so scan results or
                // taps arriving during navigation do not call toDevice again.
                if (!activity.isNavigating) {
                    activity.viewModel.toDevice(device)
                }
                Unit
            }
            12 -> {
                val fragment = b as DevicesFragment
                fragment.onDeviceSelected(arg as HomeDevice)
                // Returns true whatever onDeviceSelected does, as long as it returns without
                // throwing.
                true
            }
            13 -> UGRNBluetoothBridge.onEnabledResult(b as UGRNBluetoothBridge, arg as Boolean)
            14 -> UGRNNavigationBridge.writeParams(b as Map<*, *>, arg as WritableMap)
            15 -> {
                val node = b as ToggleNode
                val enabled = arg as Boolean
                val request = node.request
                // Without a pending request the toggle is refused: false is returned and neither
                // enabled nor the node is touched.
                if (request == null) {
                    false
                } else {
                    // onRequest sees the request before its enabled field changes; request is then
                    // read again from the node, so if the callback cleared it the assignment is
                    // skipped.
                    node.onRequest?.invoke(request)
                    node.request?.enabled = enabled
                    androidx.compose.ui.node.f_2.f(node).U()
                    androidx.compose.ui.node.f_2.f(node).T()
                    androidx.compose.ui.node.m_2.a(node)
                    true
                }
            }
            16 -> {
                val module = b as RepositoryModule
                val dsl = arg as ScopeDSL
                // Each buildScoped registers a class in this scope with the given factory, and
                // each bind makes the same definition resolvable as that type too;
                // BleRepositoryImpl, for instance, also answers lookups for BleRepository and
                // DeviceSessionRepository.
                dsl.buildScoped(BleRepositoryImpl::class, null, InstanceFactory(0.toByte(), 12))
                    .bind(BleRepository::class)
                    .bind(DeviceSessionRepository::class)
                dsl.buildScoped(RTCXDevicePropertiesDataSource::class, null, BindingFactory(0.toByte(), 19))
                    .bind(DevicePropertiesSource::class)
                dsl.buildScoped(FileUploadRepositoryImpl::class, null, ObjectFactory(17))
                    .bind(FileUploadRepository::class)
                dsl.buildScoped(DevicePropertiesRepositoryImpl::class, null, ComponentFactory(21))
                    .bind(DevicePropertiesRepository::class)
                    .bind(DevicePropertiesSource.Listener::class)
                dsl.buildScoped(DeviceRepositoryImpl::class, null, ServiceFactory(21))
                    .bind(DeviceRepository::class)
                    .bind(BaseRefreshingRepository::class)
                dsl.buildScoped(RTCXDeviceRepositoryImpl::class, null, ProviderFactory(23))
                    .bind(RTCXDeviceRepository::class)
                dsl.buildScoped(ProductRepositoryImpl::class, null, BindingFactory(0.toByte(), 20))
                    .bind(BaseRefreshingRepository::class)
                    .bind(ProductRepository::class)
                // RTCXDeviceRepository is bound by RTCXDeviceRepositoryImpl above as well;
                // likewise RTCXRepository, LocalDeviceSource, RemoteDeviceSource,
                // DeviceSessionRepository, BaseRefreshingRepository and ScopedUseCase each get
                // more than one binding here, so adding or removing a bind can change which
                // definition a lookup by that type finds.
                dsl.buildScoped(RTCXDeviceRepositoryVirtualImpl::class, null, DependencyFactory(0.toByte(), 23))
                    .bind(RTCXDeviceRepository::class)
                dsl.buildScoped(RTCXRepositoryImpl::class, null, InstanceFactory(0.toByte(), 16))
                    .bind(RTCXRepository::class)
                dsl.buildScoped(RTCXRepositoryVirtualImpl::class, null, ObjectFactory(18))
                    .bind(RTCXRepository::class)
                dsl.buildScoped(UserRepositoryImpl::class, null, ObjectFactory(14))
                    .bind(UserRepository::class)
                dsl.buildScoped(DeviceLocalDataSource::class, null, ComponentFactory(18))
                    .bind(LocalDeviceSource::class)
                dsl.buildScoped(MockDeviceLocalDataSource::class, null, ServiceFactory(19))
                    .bind(LocalDeviceSource::class)
                // ProductLocalDataSource has no bind, so it is reachable only by its own class;
                // the same holds for ProductRemoteDataSource, RTCXDeviceDetailRemoteDataSource and
                // UserRemoteDataSource below.
                dsl.buildScoped(ProductLocalDataSource::class, null, ProviderFactory(21))

                dsl.buildScoped(FakeMqttSessionRepositoryImpl::class, null, BindingFactory(0.toByte(), 18))
                    .bind(DeviceSessionRepository::class)
                    .bind(MqttSessionRepository::class)
                dsl.buildScoped(DeviceRemoteDataSource::class, null, DependencyFactory(0.toByte(), 21))
                    .bind(RemoteDeviceSource::class)
                dsl.buildScoped(DeviceRemoteVirtualDataSource::class, null, InstanceFactory(0.toByte(), 13))
                    .bind(RemoteDeviceSource::class)
                dsl.buildScoped(ProductRemoteDataSource::class, null, ObjectFactory(15))

                dsl.buildScoped(RTCXDeviceListRemoteDataSource::class, null, ComponentFactory(19))
                    .bind(RTCXDeviceListDataSource::class)
                dsl.buildScoped(RTCXDeviceDetailRemoteDataSource::class, null, ProviderFactory(22))

                dsl.buildScoped(UserRemoteDataSource::class, null, DependencyFactory(0.toByte(), 22))

                dsl.buildScoped(BleUseCase::class, null, InstanceFactory(0.toByte(), 14))
                    .bind(ScopedUseCase::class)
                dsl.buildScoped(HomeDeviceListUseCase::class, null, ObjectFactory(16))
                    .bind(ScopedUseCase::class)
                dsl.buildScoped(RTCXUseCase::class, null, ComponentFactory(20))
                    .bind(ScopedUseCase::class)
                // RTCXRepository, RTCXDeviceRepository, RemoteDeviceSource and LocalDeviceSource
                // are also registered as primary definitions, each built by a provider holding the
                // module and an index.
                dsl.buildScoped(RTCXRepository::class, null, RepositoryProvider(module, 2))
                dsl.buildScoped(RTCXDeviceRepository::class, null, DeviceRepositoryProvider(module, 1))
                dsl.buildScoped(RemoteDeviceSource::class, null, RemoteSourceProvider(module, 1))
                dsl.buildScoped(LocalDeviceSource::class, null, LocalSourceProvider(module, 1))
                Unit
            }
            17 -> {
                val module = b as DeviceModule
                val koinModule = arg as Module
                // Unlike case 16, these go straight onto the Module through buildSingle rather
                // than into a ScopeDSL, and none gets an extra bind.
                koinModule.buildSingle(MqttDeviceSessionRepository::class, null, BindingFactory(0.toByte(), 22))
                koinModule.buildSingle(UsbDeviceManager::class, null, i0_2(module, 4))
                koinModule.buildSingle(MqttAppManager::class, null, DeviceModuleProvider(module, 2))
                Unit
            }
            else -> {
                // Formats an element as its name and its descriptor's name: elementName "mode"
                // with an element descriptor named "Mode" gives "mode: Mode".
                val index = arg as Int
                val descriptor = b as Descriptor
                "${descriptor.elementName(index)}: ${descriptor.elementDescriptor(index).name()}"
            }
        }
    }
}
