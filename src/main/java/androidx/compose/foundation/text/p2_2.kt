/*
 * Bundles several unrelated deferred actions behind one LambdaBinding. The kind code chosen at
 * construction picks a branch of invoke, which casts first and second back to the types that
 * branch needs. The branches open a link annotation through a handler, collect context-menu data
 * through a callback, locate a value in a composition's slot table, forward to device and
 * view-model helpers, and wrap lazily loaded disk caches into buffered caches.
 */
package androidx.compose.foundation.text

import binding.LambdaBinding
import com.facebook.common.internal.ImmutableMap
import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttSdkAdapter
import com.dratanex.device.mqtt.adapter.ugiot.adapter.`UgMqttSdkAdapter$callback$1`
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.iot.connect.viewModel.DeviceUiEffect
import com.dratanex.iot.connect.viewModel.MainViewModel
import com.dratanex.ugmqtt.app.UgMqttAppDeviceSubscribeResult
import diskcache.DiskCacheGroup
import diskcache.DiskCacheGroupFactory

import kotlin.Lazy
import kotlin.jvm.internal.Ref

/**
 * first and second are stored untyped, and each kind expects specific types, so a mismatched pair
 * fails with ClassCastException only when invoke runs, not at construction.
 */
class p2_2(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : LambdaBinding {
    /**
     * Fixes kind to 0 and keeps only range and uriHandler; scope is not stored anywhere.
     */
    constructor(
        scope: TextLinkScope,
        range: androidx.compose.ui.text.b_2.c_2<*>,
        uriHandler: androidx.compose.ui.platform.p1_2
    ) : this(
        kind = 0,
        first = range,
        second = uriHandler
    )

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val range = first as androidx.compose.ui.text.b_2.c_2<*>
                val uriHandler = second as androidx.compose.ui.platform.p1_2
                val urlAnnotation = range.a as androidx.compose.ui.text.g_2
                when {
                    // Only the g_2.b_2 variant of the annotation reaches the handler; any other
                    // variant does nothing, and the branch returns Unit either way.
                    urlAnnotation is androidx.compose.ui.text.g_2.b_2 -> {
                        try {
                            // An IllegalArgumentException thrown by the handler is swallowed, so a
                            // link it rejects does nothing instead of crashing.
                            uriHandler.a(urlAnnotation.a)
                        } catch (e: IllegalArgumentException) {
                            null
                        }
                    }

                    else -> null
                }
                Unit
            }

            1 -> {
                val menuSource = first as androidx.compose.foundation.text.contextmenu.internal.d_2
                val provider = second as androidx.compose.foundation.text.contextmenu.provider.e_2
                val listener = menuSource.f
                val dataBuilder = androidx.activity.f_2(provider, 3)
                // The callback passed to d must store into resultRef before d returns; if it has
                // not, the branch throws UninitializedPropertyAccessException instead of returning
                // null.
                val resultRef = Ref.ObjectRef<Any?>()
                menuSource.e.d("dataBuilder", listener, androidx.compose.animation.core.c_2(1, resultRef, dataBuilder))
                val result = resultRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property result has not been initialized")
                result
            }

            2 -> {
                val composition = (first as androidx.compose.runtime.tooling.g_2).a
                val slotTable = composition.c
                // Each reader opened in this branch is closed in a finally block, so a search or
                // lookup that throws still releases it.
                val reader = slotTable.H0()
                var searchResult: androidx.compose.runtime.tooling.m_2? = null
                try {
                    // Find the first group, or slot within a group, that holds the requested value.
                    var group = 0
                    search@ while (group < slotTable.b) {
                        if (reader.l(group)) {
                            val node = reader.n(group)
                            // Matches by identity, either directly or after unwrapping a k2_2
                            // through a(). The first match ends the whole search, and a null slot
                            // records that the group's node itself matched.
                            if (node === second || (node as? androidx.compose.runtime.k2_2)?.a() === second) {
                                searchResult = androidx.compose.runtime.tooling.m_2(group, null)
                                break@search
                            }
                        }
                        val groups = reader.b
                        val slotStart = androidx.compose.runtime.composer.gapbuffer.j_2.c(group, groups)
                        val next = group + 1
                        // Slot count is the groups entry at next*5+4 minus this group's start, or
                        // reader.e minus the start for the last group; for example, start 7 with a
                        // next entry of 19 gives 12 slots to scan.
                        val slotCount = (if (next < reader.c) groups[next * 5 + 4] else reader.e) - slotStart
                        for (slot in 0 until slotCount) {
                            val value = reader.h(group, slot)
                            if (value === second || (value as? androidx.compose.runtime.k2_2)?.a() === second) {
                                searchResult = androidx.compose.runtime.tooling.m_2(group, slot)
                                break@search
                            }
                        }
                        group = next
                    }
                } finally {
                    reader.c()
                }
                // A second reader turns the found group and slot into a location list, and
                // composition.o0() is appended after it; no match yields an empty list.
                val data = if (searchResult != null) {
                    val reader2 = slotTable.H0()
                    val location = try {
                        androidx.compose.runtime.tooling.c_2.c(reader2, searchResult.a, searchResult.b)
                    } finally {
                        reader2.c()
                    }
                    location + composition.o0()
                } else {
                    emptyList()
                }
                androidx.compose.runtime.tooling.a_2(data, composition.C)
            }

            // Kinds 3 to 6 only cast their pair and delegate to the named helper or constructor.
            3 -> `UgMqttSdkAdapter$callback$1`.forwardDeviceSubscribeResult(first as UgMqttAppDeviceSubscribeResult, second as UgMqttSdkAdapter)
            4 -> PowerBankBleManager.getCommandService(first as PowerBankBleManager, second as String)
            5 -> DeviceUiEffect.AuthFailed(first as String, second as String)
            6 -> MainViewModel.createTabFlow(first as androidx.lifecycle.r0_2, second as MainViewModel)
            else -> {
                val caches = first as DiskCacheGroup
                val factory = second as DiskCacheGroupFactory
                val executorSupplier = factory.executorSupplier
                val poolFactory = factory.poolFactory
                // Reading value forces the lazy map of file caches if it has not been built yet.
                val map = (caches.fileCaches as Lazy<Map<Any?, com.facebook.cache.disk.f_2>>).value
                // Keys are kept as they are; every buffered cache shares the factory's pooled byte
                // factory, stream pool, read and write executors and stats tracker.
                val bufferedCaches = map.mapValues { (_, fileCache) ->
                    com.facebook.imagepipeline.cache.f_2(
                        fileCache,
                        poolFactory.getPooledByteBufferFactory(factory.memoryChunkType),
                        poolFactory.getPooledByteStreams(),
                        executorSupplier.forLocalStorageRead(),
                        executorSupplier.forLocalStorageWrite(),
                        factory.statsTracker
                    )
                }
                // The result is an immutable copy, so later changes to bufferedCaches are not seen
                // by callers.
                ImmutableMap.copyOf(bufferedCaches)
            }
        }
    }
}
