package recycler

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** A row type of an [ItemAdapterBase]: which items it shows, how its row is inflated and bound. */
interface ItemDelegate {
    fun isForItem(type: Int, data: Any?): Boolean
    fun createBinding(inflater: LayoutInflater, parent: ViewGroup): ViewBinding
    fun bind(binding: ViewBinding, data: Any?, id: Int, holder: ItemViewHolder)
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
