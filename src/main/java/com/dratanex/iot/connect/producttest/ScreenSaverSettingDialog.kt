/*
 * A dialog fragment that collects screen-saver settings: an on/off switch, 12- or 24-hour time,
 * one of six clock styles and a wallpaper number. onCreateView inflates the view binding, and
 * onViewCreated wires the six clock buttons and the confirm and cancel buttons. Each listener
 * hands off to a static companion function that takes the dialog as its first argument. The
 * selected clock style is kept in selectedClockStyle, which selectClockStyle sets and the confirm
 * handler reads. The binding is valid only between onCreateView and onDestroyView.
 */
package com.dratanex.iot.connect.producttest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.ui.binding.ScreenSaverSettingBinding
import com.dratanex.care.domain.model.BaseBean
import com.dratanex.common.utils.MessageUtils
import com.dratanex.iot.connect.R

class ScreenSaverSettingDialog : DialogFragment() {

    private var _binding: ScreenSaverSettingBinding? = null
    /**
     * Throws if read while _binding is null, that is, before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    // 时钟样式按钮列表
    private lateinit var clockStyleButtons: List<TextView>
    // 当前选中的时钟样式（默认第一个样式）
    private var selectedClockStyle = 0

    // 屏保配置数据类
    data class ScreenSaverConfig(
        val switchValue: Int,    // 开关值（1=开启，0=关闭）
        val timeStyle: Int,      // 12/24小时制
        val clockStyle: Int,     // 时钟样式（0-5）
        val wallpaper: Int       // 壁纸ID
    ) : BaseBean

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment machinery attaches the returned root view
        // itself.
        _binding = ScreenSaverSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference keeps the binding from holding the destroyed view while the
        // fragment instance lives on.
        _binding = null
    }

    override fun onStart() {
        // The width is set in onStart because the dialog window exists by then; on a
        // 1080-pixel-wide screen it becomes 972 pixels, with height wrapping the content.
        super.onStart()
        // 设置弹窗宽度（屏幕宽度的90%）
        dialog?.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.9).toInt(),
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化时钟样式按钮列表
        clockStyleButtons = listOf(
            binding.btnClock0,
            binding.btnClock1,
            binding.btnClock2,
            binding.btnClock3,
            binding.btnClock4,
            binding.btnClock5
        )

        // 为每个时钟样式按钮设置点击事件
        clockStyleButtons.forEachIndexed { clockTemp, button ->
            button.setOnClickListener {
                // clockTemp is the button's position in clockStyleButtons, so clicking the third
                // button selects style 2.
                clockStyleClickBody(this, clockTemp, it)
            }
        }

        // 初始选中第一个样式
        selectClockStyle(0)

        // 设置按钮事件
        setupButtons()
    }

    /**
     * 选中指定索引的时钟样式
     * @param index 样式索引（0-5）
     */
    private fun selectClockStyle(index: Int) {
        // This index is later copied into the config's clockStyle on confirm.
        selectedClockStyle = index

        // 更新按钮样式
        clockStyleButtons.forEachIndexed { indexsTemp, button ->
            if (indexsTemp == index) {
                // 选中状态：绿色背景 + 白色文字
                button.setBackgroundResource(R.drawable.bg_btn_green)
                // Passing null as the theme resolves the color without theme attributes.
                button.setTextColor(resources.getColor(R.color.white, null))
            } else {
                // 未选中状态：灰色描边背景 + 黑色文字
                button.setBackgroundResource(R.drawable.bg_btn_gray_outline)
                button.setTextColor(resources.getColor(R.color.black, null))
            }
        }

        // 更新选中样式预览
        binding.tvSelectedClock.text = "当前选择：样式$index"
    }

    /**
     * 设置按钮事件
     */
    private fun setupButtons() {
        binding.btnConfirm.setOnClickListener {
            confirmClickBody(this, it)
        }

        binding.btnCancel.setOnClickListener {
            cancelClickBody(this, it)
        }
    }

    companion object {

/** 确认按钮点击逻辑 */
        @JvmStatic
        fun confirmClickBody(dialog: ScreenSaverSettingDialog, view: View) {

                // 1. 处理单选按钮（开关/时间格式）
                val switchValue = dialog.binding.rbSwitchOn.isChecked.let { if (it) 1 else 0 } // 1=开启，0=关闭
                // Each radio state maps to 1 or 0, so an unchecked 24-hour button yields 0
                // (12-hour).
                val timeStyle = dialog.binding.rbTime24h.isChecked.let { if (it) 1 else 0 }     // 1=24小时制，0=12小时制

                // 2. 获取壁纸内容
                val wallpaperStr = dialog.binding.etWallpaper.text.toString()
            // Non-numeric or empty text parses to null and falls back to 255. For example, "abc"
            // becomes 255 and passes the check, while "300" fails it.
            val intOrNull = wallpaperStr.toIntOrNull()
            val wallpaper = intOrNull ?: 255
            if (wallpaper <0 || wallpaper > 255)
            {
                // On an out-of-range value the message is shown and the function returns early, so
                // the dialog stays open for correction.
                MessageUtils.show(0,60,dialog.context,"壁纸ID必须在0-255之间" )
                return
            }

                // 3. 获取当前选中的时钟样式
                val clockStyle = dialog.selectedClockStyle // 索引值（0-5）

                // 4. 封装配置对象
                val config = ScreenSaverConfig(
                    switchValue = switchValue,
                    timeStyle = timeStyle,
                    clockStyle = clockStyle,
                    wallpaper = wallpaper
                )

                // The dialog is dismissed only after the wallpaper value has passed the range
                // check.
                dialog.dismiss() // 确认后关闭弹窗
            }
        @JvmStatic
        fun cancelClickBody(dialog: ScreenSaverSettingDialog, view: View) {
                dialog.dismiss()
            }
        @JvmStatic
        fun clockStyleClickBody(dialog: ScreenSaverSettingDialog, i: Int, view: View) {
                // Restyles every clock button so that only the clicked one appears selected.
                dialog.selectClockStyle(i)
            }

    }
        }
