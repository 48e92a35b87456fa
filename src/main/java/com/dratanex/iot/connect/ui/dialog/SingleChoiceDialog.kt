/*
 * Shows a non-cancelable dialog with a title, a RecyclerView of SingleChoiceOption rows and three
 * buttons. It reports the outcome through sendResult as a DialogState and then dismisses.
 * SingleChoiceAdapter keeps the index of the one checked row, and the positive button asks it for
 * that row's option.
 */
package com.dratanex.iot.connect.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratanex.iot.connect.R
import com.dratanex.uikit.dialog.BaseDialogFragment
import com.dratanex.uikit.dialog.DialogState
import app.ui.binding.DialogSingleChoiceBinding
import databinding.SingleChoiceItemBinding

class SingleChoiceDialog : BaseDialogFragment<DialogSingleChoiceBinding, SingleChoiceOption>() {

    override val layoutRes: Int
        get() = R.layout.dialog_single_choice
    override val canceledOnTouchOutside: Boolean
        get() = false
    override val gravity: Int
        get() = 0
    override val cancelable: Boolean
        get() = false

    override fun createBinding(view: View): DialogSingleChoiceBinding = DialogSingleChoiceBinding.bind(view)

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        // 页面显示内容
        with(binding) {
            tvTitle.text = null
            rvOptions.apply {
                // Throws if mAdapter was not assigned before setupViews runs.
                adapter = mAdapter!!
                layoutManager = LinearLayoutManager(requireContext())
            }
            // Each of the three buttons reports a different state: close sends LoadingState,
            // positive sends DataState with the checked option, and negative sends EmptyState.
            ivClose.setOnClickListener {
                sendResult(DialogState.LoadingState())
                dismiss()
            }
            btnPositive.setOnClickListener {
                // With nothing checked, getSelectedItem returns null, so no result is sent and the
                // dialog just closes.
                mAdapter!!.getSelectedItem()?.let { sendResult(DialogState.DataState(it)) }
                dismiss()
            }
            btnNegative.setOnClickListener {
                sendResult(DialogState.EmptyState())
                dismiss()
            }
        }
    }

    var mAdapter: SingleChoiceAdapter? = null

    // 自定义Adapter，处理选中逻辑
    class SingleChoiceAdapter(
        private val data: List<SingleChoiceOption>
    ) : RecyclerView.Adapter<SingleChoiceAdapter.ItemHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {

            // Inflate 自定义布局
            val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_single_choice, parent, false)
            return ItemHolder(SingleChoiceItemBinding.bind(itemView).root)
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            // 绑定数据
            val item = data[position]
            // The holder keeps no binding, so bind is called on its itemView on every rebind.
            val itemBinding = SingleChoiceItemBinding.bind(holder.itemView)

            itemBinding.tvOptionText.text = item.text

            // 更新选中状态（ImageView 显隐）
            itemBinding.ivCheckMark.visibility = if (position == selectedPosition) View.VISIBLE else View.GONE

            // 点击事件
            holder.itemView.setOnClickListener {
                // Reading adapterPosition at click time, rather than the position captured at
                // bind, keeps the index right after rows move. NO_POSITION means the holder is no
                // longer tied to a data row.
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener

                val oldPosition = selectedPosition
                val newPosition = holder.adapterPosition

                // 已选中项无需处理
                if (newPosition == oldPosition) return@setOnClickListener

                // 取消之前的选择
                if (oldPosition != -1) {
                    // Rebinding both rows updates their check marks. With row 2 checked, tapping
                    // row 5 rebinds row 2 with GONE and row 5 with VISIBLE.
                    notifyItemChanged(oldPosition)
                }

                // 设置新的选中
                selectedPosition = newPosition
                notifyItemChanged(newPosition)
            }
        }

        override fun getItemCount() = data.size

        /**
         * getOrNull turns the -1 "none" index into null.
         */
        fun getSelectedItem(): SingleChoiceOption? = data.getOrNull(selectedPosition)

        /**
         * -1 means no row is checked. Tapping the checked row again does not clear it.
         */
        private var selectedPosition: Int = -1

        class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
