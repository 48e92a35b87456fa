package recycler

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * A row type of an [ItemAdapterBase]: which items it shows, how its row is inflated and bound.
 * The delegates in the tree implement each step under one of three names; the other two lead to it.
 */
interface ItemDelegate {
    fun isForItem(type: Int, data: Any?): Boolean = matches(type, data)
    fun matches(position: Int, item: Any?): Boolean = isForViewType(position, item)
    fun isForViewType(position: Int, item: Any?): Boolean = isForItem(position, item)
    fun createBinding(inflater: LayoutInflater, parent: ViewGroup): ViewBinding = inflate(inflater, parent)
    fun inflate(layoutInflater: LayoutInflater, group: ViewGroup): ViewBinding = onCreateBinding(layoutInflater, group)
    fun onCreateBinding(inflater: LayoutInflater, parent: ViewGroup): ViewBinding = createBinding(inflater, parent)
    fun bind(binding: ViewBinding, data: Any?, id: Int, holder: ItemViewHolder): Unit = bindData(binding, data, id, holder)
    fun bindData(binding: ViewBinding, data: Any?, position: Int, holder: ItemViewHolder): Unit = bindHolder(binding, data, position, holder)
    fun bindHolder(binding: ViewBinding, item: Any?, position: Int, holder: ItemViewHolder): Unit = bind(binding, item, position, holder)
}

class ItemViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)

/** Tells whether two list items are the same item and whether its content changed. */
open class ListCallback<T : Any> : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem
    @android.annotation.SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem
}

/** A list adapter whose rows are drawn by the first of its [delegates] that takes the item. */
open class ItemAdapterBase<T : Any> : RecyclerView.Adapter<ItemViewHolder>() {
    val delegates: MutableList<ItemDelegate> = mutableListOf()
    var items: List<T> = emptyList()
        private set

    open fun submitList(newItems: List<T>, callback: ListCallback<T>? = null) {
        val old = items
        items = newItems.toList()
        if (callback == null) {
            notifyDataSetChanged()
            return
        }
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = items.size
            override fun areItemsTheSame(o: Int, n: Int) = callback.areItemsTheSame(old[o], items[n])
            override fun areContentsTheSame(o: Int, n: Int) = callback.areContentsTheSame(old[o], items[n])
        }).dispatchUpdatesTo(this)
    }

    fun getItem(position: Int): T = items[position]

    /** Adds a row type for items of type [I]: [bind] fills a row, then [onBind] (listeners) runs. */
    inline fun <reified I, B : ViewBinding> addBinder(
        noinline inflate: (LayoutInflater, ViewGroup, Boolean) -> B,
        noinline bind: (B, I, Int, ItemViewHolder) -> Unit,
        noinline onBind: (B, I) -> Unit,
    ) {
        delegates.add(object : ItemDelegate {
            override fun isForItem(type: Int, data: Any?) = data is I
            override fun createBinding(inflater: LayoutInflater, parent: ViewGroup) = inflate(inflater, parent, false)
            @Suppress("UNCHECKED_CAST")
            override fun bind(binding: ViewBinding, data: Any?, id: Int, holder: ItemViewHolder) {
                bind(binding as B, data as I, id, holder)
                onBind(binding, data)
            }
        })
    }

    /** A row type for items of type [I]; [block] binds a row (its listeners) with the row in scope. */
    inline fun <reified I, B : ViewBinding> itemBinder(
        @Suppress("UNUSED_PARAMETER") layoutId: Int,
        noinline inflate: (LayoutInflater, ViewGroup, Boolean) -> B,
        noinline block: BoundRow<I, B>.() -> Unit,
    ) = addBinder(inflate, { binding: B, item: I, position, _ -> BoundRow(binding, item, position).block() }) { _, _ -> }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int =
        delegates.indexOfFirst { it.isForItem(position, items[position]) }
            .also { check(it >= 0) { "no row type for ${items[position]}" } }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(delegates[viewType].createBinding(LayoutInflater.from(parent.context), parent))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        delegates[holder.itemViewType].bind(holder.binding, items[position], position, holder)
    }
}

/** The row an [ItemAdapterBase.itemBinder] block binds: its binding, item and position. */
class BoundRow<I, B : ViewBinding>(val viewBinding: B, val item: I, val position: Int)

/** A single row type: [bind] fills the row (holder, binding, item, position); every item takes it. */
class ItemBindingDelegate<B : ViewBinding, I>(
    private val factory: (LayoutInflater, ViewGroup, Boolean) -> B,
    private val binder: (ItemViewHolder, B, I, Int) -> Unit,
) : ItemDelegate {
    override fun isForItem(type: Int, data: Any?) = true
    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup): ViewBinding = factory(inflater, parent, false)
    @Suppress("UNCHECKED_CAST")
    override fun bind(binding: ViewBinding, data: Any?, id: Int, holder: ItemViewHolder) = binder(holder, binding as B, data as I, id)
}
