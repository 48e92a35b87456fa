/*
 * Zero-argument function that runs one of many fixed operations on a single stored target, chosen
 * by an integer kind, and returns that operation's result or Unit. Each branch casts target to the
 * type it needs, so a target of the wrong type throws ClassCastException. Any exception thrown
 * inside a branch propagates to the caller of invoke. The constructor takes target before kind.
 * Kinds 0 to 27 each have a branch; every other value treats target as a ModuleHost and returns a
 * one-element array holding its definition's module.
 */
package androidx.activity

import android.app.Service
import androidx.compose.foundation.IntValueState
import androidx.compose.foundation.text.TextOffsetPair
import androidx.compose.foundation.text.input.internal.TextFieldDecoratorModifierNode
import androidx.compose.runtime.MutableValueState
import androidx.compose.runtime.Recomposer
import androidx.compose.ui.node.CompositionLocalLookup
import androidx.compose.ui.node.NodeLayouts
import androidx.compose.ui.node.NodeOwners
import androidx.compose.ui.platform.LocalPlatformConfiguration
import androidx.compose.ui.platform.PlatformConfiguration
import com.facebook.react.bridge.ReadableNativeArray
import com.dratanex.care.repo.device.setup.BaseDevicSetupImpl
import com.dratanex.device.ble.BleDeviceHandle
import com.dratanex.iot.connect.base.BindingActivity
import com.dratanex.iot.connect.manager.PowerBankBleDeviceSession
import com.dratanex.iot.connect.ui.dev.MQTTTestActivity
import com.dratanex.iot.connect.ui.dev.bind.BleDeviceSetupActivity
import com.dratanex.iot.connect.viewModel.pipeline.BleDeviceSetupPipelineViewModel
import com.dratanex.network.client.NetworkClient
import com.dratanex.rnmodule.bridge.ImagePickerUiCapability
import com.dratanex.rnmodule.communication.UGRNNavigationBridge
import com.dratanex.rnmodule.rn.ReactNativeActivity
import databinding.ConnectActivityBinding
import host.ModuleHost
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import org.koin.android.scope.createServiceScope
import org.koin.compose.resolveKoin
import org.koin.core.KoinApplication
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

class ThrowingSupplier : Function0 {

	val kind: Int

	val target: Any?

	constructor(target: Any?, kind: Int) {
		this.kind = kind
		this.target = target
	}

	override fun invoke(): Any? {
		return when (kind) {
			0 -> HostActivity.resolve(target as HostActivity)
			// True only when the int state is strictly positive, so 0 and negative values give
			// false.
			1 -> (target as IntValueState).state.intValue > 0
			// The two current values are compared strictly, so equal values give false.
			2 -> (target as TextOffsetPair).first.currentValue() < (target as TextOffsetPair).second.currentValue()
			3 -> (target as androidx.compose.foundation.text.contextmenu.provider.ContextMenuProviderNode).currentMenuState()
			4 -> (target as resource.CloseableHandle).close()
			5 -> {
				val node = NodeLayouts.requireLayoutNode(
					target as androidx.compose.foundation.text.input.internal.TextInputNode
				)
				// A detached node is skipped, so relayout is only requested for nodes still
				// attached to an owner.
				if (!node.isDetached) {
					NodeOwners.requireOwner(node).requestRelayout(node)
				}
				Unit
			}
			6 -> {
				(target as TextFieldDecoratorModifierNode).platformConfiguration = CompositionLocalLookup.currentValueOf(
					target as TextFieldDecoratorModifierNode,
					LocalPlatformConfiguration
				) as PlatformConfiguration
				Unit
			}
			7 -> (target as Recomposer).requestStop()
			8 -> {
				val observer = target as androidx.compose.runtime.snapshots.StateObserver
				// Delivers pending changes, then repeats while drainChanges reports more, so
				// changes that arrive during delivery are also sent.
				do {
					synchronized(observer.lock) {
						// The flag guards against reentry: if notifications are already being
						// sent, this pass delivers nothing and only the drain check runs.
						if (!observer.sendingNotifications) {
							observer.sendingNotifications = true
							try {
								val scopeMaps = observer.scopeMaps
								val content = scopeMaps.content
								val size = scopeMaps.size
								for (index in 0 until size) {
									val scopeMap = content[index] as androidx.compose.runtime.snapshots.StateObserver.ScopeMap
									val invalidated = scopeMap.invalidated
									val onChanged = scopeMap.onChanged
									val elements = invalidated.elements
									val metadata = invalidated.metadata

									// Walks the set's metadata groups and passes every occupied slot to onChanged.
									val lastGroup = metadata.size - 2
									if (lastGroup >= 0) {
										var group = 0
										while (true) {
											var slot = metadata[group]
											if ((slot.inv() shl 7 and slot and -9187201950435737472L) != -9187201950435737472L) {
												// Each group holds eight slots, and the last group
												// is read as seven. For group 0 with lastGroup 2, (0
												// - 2).inv() is 1 and ushr 31 gives 0, so 8 slots
												// are read. At group 2 the difference is 0, inv is
												// -1 and ushr 31 gives 1, so 7 are read.
												val slotCount = 8 - (group - lastGroup).inv().ushr(31)
												for (slotIndex in 0 until slotCount) {
													// A low byte under 128 marks an occupied slot, whose
													// element index is the group times eight plus the
													// slot index.
													if ((slot and 255L) < 128L) {
														onChanged.invoke(elements[(group shl 3) + slotIndex])
													}
													slot = slot shr 8
												}
												// A group shorter than eight is the last one, so the
												// walk ends there.
												if (slotCount != 8) {
													break
												}
											}
											if (group == lastGroup) {
												break
											}
											group++
										}
									}
									// Clearing after delivery keeps the same elements from being
									// reported again on the next pass.
									invalidated.clear()
								}
							} finally {
								observer.sendingNotifications = false
							}
						}
					}
				} while (observer.drainChanges())
				Unit
			}
			9 -> {
				val list = (target as androidx.compose.ui.text.ParagraphGroup).paragraphs
				val iterator = list.iterator()
				// An empty paragraph list yields null, and the result is then 0.0f.
				val widestEntry: androidx.compose.ui.text.ParagraphEntry? = if (iterator.hasNext()) {
					var widest = iterator.next()
					var maxWidth = widest.paragraph.layout.intrinsicWidth()
					while (iterator.hasNext()) {
						val candidate = iterator.next()
						val width = candidate.paragraph.layout.intrinsicWidth()
						// The strict comparison keeps the first of equal widths; for widths 3, 7
						// and 5 the result is 7.
						if (maxWidth.compareTo(width) < 0) {
							widest = candidate
							maxWidth = width
						}
					}
					widest
				} else {
					null
				}
				if (widestEntry != null) widestEntry.paragraph.layout.intrinsicWidth() else 0.0f
			}
			10 -> (target as Service).createServiceScope()
			11 -> {
				val classLoader = (target as extensions.ExtensionsClassLoader).classLoader
				// A missing class or method throws from loadClass or getDeclaredMethod, and
				// nothing here catches it. Otherwise the result is true only for a public method
				// whose return type is exactly the WindowExtensions class.
				val getWindowExtensionsMethod: Method =
					classLoader.loadClass("androidx.window.extensions.WindowExtensionsProvider")
						.getDeclaredMethod("getWindowExtensions")
				val extensionsClass = classLoader.loadClass("androidx.window.extensions.WindowExtensions")
				getWindowExtensionsMethod.returnType == extensionsClass
						&& Modifier.isPublic(getWindowExtensionsMethod.modifiers)
			}
			12 -> ReadableNativeArray.loadArray(target as ReadableNativeArray)
			13 -> (target as BaseDevicSetupImpl).setupState()
			14 -> (target as BleDeviceHandle).state
			15 -> {
				val obj = (target as BindingActivity).obtainBinding() as ConnectActivityBinding
				return obj.contentView
			}
			16 -> (target as PowerBankBleDeviceSession).isConnected()
			17 -> {
				(target as MQTTTestActivity).logBuilder.setLength(0)
				(target as MQTTTestActivity).logText.setText("")
			}
			18 -> parametersOf(target as String)
			19 -> parametersOf(
				(target as BleDeviceSetupActivity).pipelineViewModelDelegate.value as BleDeviceSetupPipelineViewModel
			) as Any
			20 -> (target as MutableValueState).setValue(false) as Any
			// A null token source or a null token gives an empty string.
			21 -> (target as NetworkClient).tokenSource?.token ?: ""
			22 -> ImagePickerUiCapability.openPicker(target as ImagePickerUiCapability)
			23 -> UGRNNavigationBridge.bridgeFor(target as ReactNativeActivity)
			24 -> (target as KoinApplication).resolveKoin() as Any
			25 -> {
				val obj = target as worker.DeferredCall
				return obj.handler.handle(obj.argument)
			}
			26 -> Scope.resolveInstance(target as Scope)
			27 -> {
				val value = (target as saveable.SaveableHolder).value
				// An unset value throws IllegalArgumentException instead of being saved.
				return if (value != null) {
					(target as saveable.SaveableHolder).saver.save(target as saveable.SaveableHolder, value)
				} else throw IllegalArgumentException("Value should be initialized")
			}
			else -> arrayOf((target as ModuleHost).definition.module)
		}
	}

}
