/*
 * Serves two item types with one class, chosen by kind. Kind 0 matches ProductGroup rows bound
 * through RelativeTextBinding, and any other value matches BleScanDevice rows bound through
 * ItemScanDeviceBinding. The caller supplies the binding factory, creation callback and binder,
 * and these must agree with kind, or the casts in bind fail.
 */
package com.dratanex.iot.connect.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import recycler.ItemDelegate
import recycler.ItemViewHolder
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.model.ProductGroup
import kotlin.Function3
import kotlin.Function4
import kotlin.jvm.functions.Function1
import androidx.viewbinding.ViewBinding
import app.ui.binding.ItemScanDeviceBinding
import app.ui.binding.RelativeTextBinding

class TypedItemDelegate<TBinding : ViewBinding>(
    val bindingFactory: Function3<LayoutInflater, ViewGroup, Boolean, TBinding>,
    val onBindingCreated: Function1<*, *>,
    val binder: Function4<Any?, Any?, Any?, Any?, Any?>,
    val kind: Int
) : ItemDelegate {
    override fun matches(
        position: Int,
        item: Any?
    ): Boolean =
        when (kind) {
            0 -> item is ProductGroup
            else -> item is BleScanDevice
        }

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewBinding {
        // onBindingCreated runs once for each new binding, before any bind call on it, so one-time
        // view setup belongs there rather than in binder.
        val binding = bindingFactory(inflater, parent, false)
        @Suppress("UNCHECKED_CAST")
        val callback = onBindingCreated as (Any?) -> Any?
        callback.invoke(binding)
        return binding
    }

    override fun bind(
        binding: ViewBinding,
        item: Any?,
        position: Int,
        holder: ItemViewHolder
    ) {
        when (kind) {
            0 -> {
                binder.invoke(holder, binding as RelativeTextBinding, item as ProductGroup, position)
            }

            else -> {
                binder.invoke(holder, binding as ItemScanDeviceBinding, item as BleScanDevice, position)
            }
        }
    }
}
