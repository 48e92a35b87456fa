/*
 * Shows a list of UActionItem rows in a dialog, in one of three selection modes, with an optional
 * text row above the list and an optional search box whose input is debounced and handed to
 * searchPresenter. newInstance stores the items, mode and flags as fragment arguments, alongside
 * the dialog's own arguments. onContentViewCreated reads those arguments, seeds the selection and
 * attaches SheetAdapter. Each row click updates selectedKeys and selectedItems together, then
 * calls submitRows, which rebuilds the row list and lets ListAdapter diff it. show connects the
 * dialog's confirm to report instantChoice, or else the earliest selected item.
 */
package com.dratanex.uikit.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dratanex.iot.connect.R
import androidx.viewbinding.ViewBindings
import com.dratanex.uikit.widget.UListItemView
import com.dratanex.uikit.widget.UStateInputView
import util.DimensionUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UActionSheet : UCustomDialog() {

    private lateinit var listView: RecyclerView

    private lateinit var adapter: SheetAdapter

    /**
     * Gets each debounced search keyword through its pagerState; while this or pagerState is null,
     * typing in the search box has no effect.
     */
    var searchPresenter: DialogPagerSlot? = null
    /**
     * The pending debounce coroutine; each keystroke cancels it and replaces it.
     */
    private var searchJob: Job? = null

    /**
     * Becomes true only once the search box is enabled, and submitRows checks for list growth only
     * while it is true.
     */
    private var searchShown = false

    private var savedOffset = 0
    /**
     * The item count recorded the last time the panel was found at its target height; submitRows
     * treats only a larger count as growth.
     */
    private var lastItemCount = 0

    private lateinit var rootLayout : LinearLayout ;

    private var items: List<UActionItem> = emptyList()
    private var mode: Mode = Mode.SINGLE
    private var selectOnItemClick: Boolean = true
    private var content: CharSequence? = null
    /**
     * Ids of the selected rows, in the order they were added. In MULTIPLE mode no path adds a
     * selectAll id, because both seeding and clicks use only the selectable items.
     */
    private val selectedKeys = linkedSetOf<String>()
    /**
     * Mirrors selectedKeys as id to item; show's onConfirm reads its first value, which is the
     * earliest inserted.
     */
    val selectedItems = linkedMapOf<String, UActionItem>()
    /**
     * Set only by a click in INSTANT mode; onConfirm prefers it over selectedItems.
     */
    var instantChoice: UActionItem? = null

    override fun getDialogWidth(): Int {
        return DimensionUtils.getDimensionPixelSize(requireContext(), R.dimen.dp_560)
    }

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast requires the content layout's root to be a LinearLayout, or it throws
        // ClassCastException.
        val root = view as LinearLayout
        val rv = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rv_list)
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(R.id.rv_list)}"
            )
        val search = ViewBindings.findChildViewById<UStateInputView>(view, R.id.state_input_search)
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(R.id.state_input_search)}"
            )

        // Without arguments nothing is bound and the adapter is never created, so later setItems
        // calls only store the list.
        val arg = arguments ?: return

        val parsedItems = BundleCompat.getParcelableArrayList(arg, ARG_ITEMS, UActionItem::class.java)
        items = parsedItems ?: emptyList()
        // An unknown or missing name makes valueOf throw, which falls back to SINGLE; for example,
        // "FOO" gives SINGLE.
        mode = runCatching { Mode.valueOf(arg.getString(ARG_MODE, Mode.SINGLE.name) ?: "") }
            .getOrDefault(Mode.SINGLE)
        selectOnItemClick = arg.getBoolean(ARG_SELECT_ON_ITEM_CLICK, true)

        content = getArgumentText(ARG_CONTENT, ARG_CONTENT_RES, arg)

        // Cleared first so a recreated view does not keep selections from an earlier view.
        selectedKeys.clear()
        selectedItems.clear()
        val initialSelectedIds = when (mode) {
            Mode.SINGLE, Mode.INSTANT -> {
                // Only the first flagged item survives: if B and C are both marked selected, the
                // list is [B].
                items.mapNotNull { if (it.selected) it.itemId else null }.take(1)
            }

            Mode.MULTIPLE -> {
                val selectableItems = items.filter { !it.selectAll }
                // 全选项已选中时，选中全部可选项
                if (items.any { it.selectAll && it.selected }) {
                    // Example: items S (selectAll, selected), A and B give [A, B], so
                    // isAllSelected is true and S renders checked.
                    selectableItems.map { it.itemId }
                } else {
                    selectableItems.mapNotNull { if (it.selected) it.itemId else null }
                }
            }
        }
        selectedKeys.addAll(initialSelectedIds)
        // Fills selectedItems from the seeded keys, so confirming without any click still reports
        // the initial choice.
        restoreSelection(items)

        adapter = SheetAdapter()
        rootLayout = root;
        listView = rv
        listView.layoutManager = LinearLayoutManager(requireContext())
        listView.adapter = adapter
        // searchShown is still false here, so this first pass never runs the growth check.
        submitRows(animate = false)

        val searchEnabled = arg.getBoolean(ARG_SEARCH_SHOW, false)
        search.visibility = if (searchEnabled) View.VISIBLE else View.GONE
        if (searchEnabled) {
            val hint = getArgumentText(ARG_SEARCH_HINT, ARG_SEARCH_HINT_RES, arg) ?: ""
            search.setHint(hint)
            search.setOnTextChangedListener { text ->
                debounceSearchKeyChanged(text.toString())
            }
            searchShown = true
            // Posted so that it runs after the view's queued work. With searchShown now true and
            // lastItemCount 0, any non-empty list counts as grown and goes through the
            // panel-height check.
            rootLayout.post {
                submitRows(animate = false)
            }
        }
    }

    /**
     * Example: typing "a" then "b" within 200 ms cancels the job for "a", so pagerState gets only
     * "ab".
     */
    private fun debounceSearchKeyChanged(keyword: String) {
        // debounce上一次的搜索
        this.searchJob?.cancel()
        this.searchJob = lifecycleScope.launch {
            delay(200)
            searchPresenter?.pagerState?.invoke(keyword)
            // Drops the reference after delivery, so a finished job is not cancelled again.
            searchJob = null
        }
    }


    /** Replaces the rows (a list that changes while the sheet is open, as the environment sheet's). */
    fun setItems(items: List<UActionItem>) {
        this.items = items
        // Before the adapter exists only the field changes, and onContentViewCreated then replaces
        // items with the argument list.
        if (::adapter.isInitialized) submitRows(false)
    }

    private fun submitRows(animate: Boolean) {
        val rows = buildList {
            // A text row goes first, but only when the content is non-empty.
            content?.takeIf { it.isNotEmpty() }?.let {
                add(SheetRow.Content(it))
            }
            for (index in items.indices) {
                val item = items[index]
                // In MULTIPLE mode the selectAll row shows the overall state, not its own key.
                val selected = if (mode == Mode.MULTIPLE && item.selectAll) {
                    isAllSelected()
                } else {
                    selectedKeys.contains(item.itemId)
                }
                // Every row except the last shows a divider.
                add(SheetRow.Item(item, selected, index != items.lastIndex))
            }
        }
        // 搜索后列表变长：面板已达最大高度时记录条数，否则将根布局恢复为自适应高度
        val itemCountChanged = searchShown && items.size > lastItemCount
        val scrollToTop = if (itemCountChanged) {
            val targetHeight = getDialogWidth()
            // A target of zero or less always takes the wrap-and-scroll path.
            if (targetHeight <= 0 || !(binding.panel.height == targetHeight)) {
                if (rootLayout.layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    rootLayout.layoutParams = rootLayout.layoutParams.apply {
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                }
                true
            } else {
                lastItemCount = items.size
                false
            }
        } else false
        // ListAdapter runs this callback after the new list is committed, so the scroll acts on
        // the updated rows.
        adapter.submitList(rows, ScrollToTopRunnable(scrollToTop = scrollToTop, listView = listView))
    }

    /**
     * Holds the decision made in submitRows and applies it once the list is committed; when the
     * flag is false, run does nothing.
     */
    private class ScrollToTopRunnable(private val scrollToTop: Boolean, private val listView: RecyclerView) : Runnable {
        override fun run() {
            if (scrollToTop) {
                listView.scrollToPosition(0)
            }
        }
    }

    private fun selectableItems(): List<UActionItem> {
        return items.filter { !it.selectAll }
    }

    /**
     * Returns false when there are no selectable items. With selectable A and B, keys {A} gives
     * false and {A, B} gives true.
     */
    private fun isAllSelected(): Boolean {
        val selectableItems = selectableItems()
        return selectableItems.isNotEmpty() && selectableItems.all { selectedKeys.contains(it.itemId) }
    }

    /**
     * Adds an entry to selectedItems for each item whose id is already in selectedKeys, except
     * selectAll rows in MULTIPLE mode, so those rows are never reported.
     */
    private fun restoreSelection(items: List<UActionItem>) {
        items.forEach { item ->
            val keepSelected = selectedKeys.contains(item.itemId) && !(mode == Mode.MULTIPLE && item.selectAll)
            if (keepSelected) {
                selectedItems[item.itemId] = item
            }
        }
    }

    /**
     * Cancels pending search work and resets the search and height state, so a recreated view
     * starts again at lastItemCount 0.
     */
    override fun onDestroyView() {
        searchJob?.cancel()
        searchJob = null
        searchShown = false
        savedOffset = 0
        lastItemCount = 0

        binding.panel.translationY = 0f
        // Removes any insets listener on binding.root, so it does not outlive this view.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, null)
        super.onDestroyView()
    }

    /**
     * Both row types are data classes, so ItemDiffCallback's equality check covers every field,
     * including selected and dividerVisible.
     */
    private sealed class SheetRow {
        data class Content(val text: CharSequence) : SheetRow()
        data class Item(
            val item: UActionItem,
            val selected: Boolean,
            val dividerVisible: Boolean
        ) : SheetRow()
    }

    private inner class SheetAdapter :
        ListAdapter<SheetRow, RecyclerView.ViewHolder>(
            ItemDiffCallback
        ) {
        /**
         * Type 0 is the text row and type 1 is an item row; onCreateViewHolder branches on the
         * same numbers.
         */
        override fun getItemViewType(position: Int): Int {
            return when (getItem(position)) {
                is SheetRow.Content -> 0
                is SheetRow.Item -> 1
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> {
                    // Builds the text row in code: centred, with secondary colour, locale text
                    // direction and padding of 16 horizontally and 8 vertically.
                    val textView = TextView(parent.context).apply {
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT
                        )
                        setTextAppearance(R.style.text_body_1_regular)
                        setTextColor(DimensionUtils.getColor(R.color.color_font_secondary, this))
                        textDirection = View.TEXT_DIRECTION_LOCALE
                        gravity = Gravity.CENTER
                        setPadding(
                            DimensionUtils.getDimensionPixelSize(R.dimen.dp_16, this),
                            DimensionUtils.getDimensionPixelSize(R.dimen.dp_8, this),
                            DimensionUtils.getDimensionPixelSize(R.dimen.dp_16, this),
                            DimensionUtils.getDimensionPixelSize(R.dimen.dp_8, this)
                        )
                    }
                    TextViewHolder(textView)
                }

                else -> {
                    val itemView = UListItemView(parent.context).apply {
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT
                        )
                    }
                    ItemViewHolder(itemView)
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val row = getItem(position)) {
                is SheetRow.Content -> (holder as TextViewHolder).let {
                    it.textView.text = row.text
                    // Passes the text to enableLinkMovement as well, so any links in the content
                    // row can respond to taps.
                    enableLinkMovement(it.textView, row.text)
                }

                is SheetRow.Item -> (holder as ItemViewHolder).listItem.apply {
                    val item = row.item
                    title = item.text
                    setIconRes(item.iconRes)
                    // Every row uses the radio drawable; checked or unchecked is shown only
                    // through isSelected.
                    setRightIconRes(R.drawable.uikit_radio_button)
                    setRightIconTint(null)
                    dividerShow = row.dividerVisible
                    isSelected = row.selected
                    // The listener is set again on each bind and uses this row's item, so a
                    // recycled view never acts on an old item.
                    setOnClickListener {
                        val sheet = this@UActionSheet
                        when (sheet.mode) {
                            // In SINGLE mode the selection is replaced and the rows redrawn; the
                            // sheet stays open until it is confirmed.
                            Mode.SINGLE -> {
                                sheet.selectedKeys.clear()
                                sheet.selectedItems.clear()
                                sheet.selectedKeys.add(item.itemId)
                                sheet.selectedItems[item.itemId] = item
                                sheet.submitRows(animate = false)
                            }

                            Mode.MULTIPLE -> {
                                if (item.selectAll) {
                                    // Example: selectable A and B with keys {A}. isAllSelected is
                                    // false, so A and B are both added; a second tap finds all
                                    // selected and removes both.
                                    val shouldSelectAll = !sheet.isAllSelected()
                                    sheet.selectableItems().forEach { selectableItem ->
                                        if (shouldSelectAll) {
                                            sheet.selectedKeys.add(selectableItem.itemId)
                                            sheet.selectedItems[selectableItem.itemId] = selectableItem
                                        } else {
                                            sheet.selectedKeys.remove(selectableItem.itemId)
                                            sheet.selectedItems.remove(selectableItem.itemId)
                                        }
                                    }
                                } else {
                                    // The return value of add tells the two cases apart: false
                                    // means the id was already there, so the tap deselects it.
                                    val added = sheet.selectedKeys.add(item.itemId)
                                    if (added) {
                                        sheet.selectedItems[item.itemId] = item
                                    } else {
                                        sheet.selectedKeys.remove(item.itemId)
                                        sheet.selectedItems.remove(item.itemId)
                                    }
                                }
                                sheet.submitRows(animate = false)
                            }

                            // INSTANT mode records the tapped item and sends IdleState whether or
                            // not the selection is updated.
                            Mode.INSTANT -> {
                                sheet.instantChoice = item
                                if (sheet.selectOnItemClick) {
                                    sheet.selectedKeys.clear()
                                    sheet.selectedItems.clear()
                                    sheet.selectedKeys.add(item.itemId)
                                    sheet.selectedItems[item.itemId] = item
                                }
                                sheet.sendResult(DialogState.IdleState())
                                // The mode is INSTANT inside this branch, so the first test is
                                // false and the sheet closes exactly when selectOnItemClick is
                                // true.
                                if (sheet.mode != Mode.INSTANT || sheet.selectOnItemClick) {
                                    sheet.dismiss()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private inner class TextViewHolder(val textView: TextView) :
        RecyclerView.ViewHolder(textView)

    private inner class ItemViewHolder(val listItem: UListItemView) :
        RecyclerView.ViewHolder(listItem)

    /**
     * Matches rows for ListAdapter: item rows are the same row when their itemId matches.
     */
    private object ItemDiffCallback : DiffUtil.ItemCallback<SheetRow>() {
        override fun areItemsTheSame(oldItem: SheetRow, newItem: SheetRow): Boolean {
            return when {
                // There is at most one text row, so any two text rows are treated as the same row.
                oldItem is SheetRow.Content && newItem is SheetRow.Content -> true
                oldItem is SheetRow.Item && newItem is SheetRow.Item -> {
                    oldItem.item.itemId == newItem.item.itemId
                }
                else -> false
            }
        }

        override fun areContentsTheSame(oldItem: SheetRow, newItem: SheetRow): Boolean {
            // Data class equality means a change in selected or dividerVisible rebinds the row.
            return oldItem == newItem
        }
    }

    /**
     * SINGLE keeps one choice until confirm, MULTIPLE toggles a set and supports a selectAll row,
     * and INSTANT reacts to a single tap.
     */
    enum class Mode {
        SINGLE,
        MULTIPLE,
        INSTANT
    }

    /** Shows the sheet; [block] sets onItemClick, which gets the item tapped (the instant choice) or, confirmed, the one selected. */
    fun show(fm: androidx.fragment.app.FragmentManager, block: ItemClickSlot.() -> Unit) {
        val slot = ItemClickSlot().apply(block)
        showInternal(fm, handler = DialogSlotBase<Any>().apply {
            // When instantChoice is null and nothing is selected, onItemClick is not called.
            onConfirm = { (instantChoice ?: selectedItems.values.firstOrNull())?.let(slot.onItemClick) }
            onDismiss = { slot.onDismiss() }
        })
    }

    /** The item-click callback of [show]. */
    class ItemClickSlot {
        /**
         * Both callbacks default to doing nothing, so block may set only the ones it needs.
         */
        var onItemClick: (UActionItem) -> Unit = {}
        var onDismiss: () -> Unit = {}
    }

    companion object Factory2 {
        private const val ARG_ITEMS = "arg_action_sheet_items"
        private const val ARG_CONTENT = "arg_action_sheet_content"
        private const val ARG_CONTENT_RES = "arg_action_sheet_content_res"
        private const val ARG_SEARCH_SHOW = "arg_action_sheet_search_show"
        private const val ARG_SEARCH_HINT = "arg_action_sheet_search_hint"
        private const val ARG_SEARCH_HINT_RES = "arg_action_sheet_search_hint_res"
        private const val ARG_MODE = "arg_action_sheet_mode"
        private const val ARG_SELECT_ON_ITEM_CLICK = "arg_action_sheet_select_on_item_click"

        /**
         * mode has no default, so every caller has to pick one; in INSTANT mode no positive text
         * is passed to the dialog.
         */
        fun newInstance(
            items: List<UActionItem>,
            title: String? = null,
            @StringRes
            titleRes: Int = 0,
            searchShow: Boolean = false,
            @StringRes
            searchHintRes: Int = 0,
            cancelable: Boolean = false,
            subtitle: String? = null,
            subtitleRes: Int = 0,
            mode: Mode,
            selectOnItemClick: Boolean = true,
            canceledOnTouchOutside: Boolean = true,
        ): UActionSheet = UActionSheet().apply {
            // 即时模式不显示副标题
            // The subtitle is the confirm button's text; outside taps follow cancelable in
            // UCustomDialog, so canceledOnTouchOutside has no argument of its own there.
            putDialogArguments(
                this,
                contentLayout = R.layout.uikit_dialog_action_sheet,
                title = title,
                titleRes = titleRes,
                cancelable = cancelable,
                positiveText = if (mode == Mode.INSTANT) null else subtitle,
                positiveTextRes = if (mode == Mode.INSTANT) 0 else subtitleRes,
            )
            // Inside apply, arguments resolves to the fragment's arguments. It is read before this
            // assignment, so it still holds whatever putDialogArguments stored.
            this.arguments = bundleOf(
                ARG_ITEMS to ArrayList(items),
                ARG_CONTENT to null,
                ARG_CONTENT_RES to 0,
                ARG_SEARCH_SHOW to searchShow,
                ARG_SEARCH_HINT to null,
                ARG_SEARCH_HINT_RES to searchHintRes,
                ARG_MODE to mode.name,
                ARG_SELECT_ON_ITEM_CLICK to selectOnItemClick
            ).apply {
                // putAll runs last, so on a key clash the dialog arguments overwrite the sheet's
                // own values.
                putAll(arguments)
            }
        }
    }
}
