/*
 * Presents an environment picker as a UActionSheet and keeps it in step with EnvViewModel. show()
 * clears the keyword, builds rows from the current uiState, then starts two lifecycle collectors:
 * uiState changes rebuild the rows and the itemId lookup map, while a SwitchSuccess effect closes
 * the sheet. Row taps resolve through that map to selectEnv, and dismissing the sheet cancels both
 * collectors.
 */
package com.dratanex.iot.connect.ui.dialog

import com.dratanex.common.ext.collectInLifecycle
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.viewModel.EnvUiEffect
import com.dratanex.iot.connect.viewModel.EnvViewModel
import com.dratanex.uikit.dialog.UActionItem
import com.dratanex.uikit.dialog.UActionSheet
import env.CountryInfo2
import prefs.AppSettings
import kotlinx.coroutines.Job
import org.koin.core.context.GlobalContext
import java.util.Locale

/**
 * Activity 级环境选择管理器。
 *
 * 通过 UActionSheet 展示环境列表，并跟随 EnvViewModel 的 uiState 原地刷新条目；
 * 收到切换成功的 effect 后关闭 Sheet。
 */
class EnvDialogController(
    private val activity: BaseActivity,
    private val viewModel: EnvViewModel,
    /**
     * 按当前语言判断条目是否显示 [CountryInfo2.country]，否则显示 [CountryInfo2.countryEn]。
     */
    private val useLocalName: (language: String) -> Boolean,
) {
    /**
     * 展示环境选择 BottomSheet：
     * - uiState 变化时重建条目并刷新 sheet；
     * - 切换成功时关闭 sheet。
     */
    fun show() {
        // The language is resolved once per show(), from AppSettings with the device locale as
        // fallback, so every rebuild while the sheet is open reuses the same value.
        val lang =
            GlobalContext.get().get<AppSettings>().getCurrentLanguageOrDefault(Locale.getDefault().language)

        // 打开 sheet 前清空关键字
        viewModel.updateKeyword("")
        // 条目 id（country）→ 完整 CountryInfo2
        var envByItemId = viewModel.uiStateValue.envList.associateBy { it.country }
        // Declared before the sheet exists so the onDismiss lambda can capture them and cancel
        // whatever collectors were assigned.
        var uiStateJob: Job? = null
        var effectJob: Job? = null
        val sheet = UActionSheet.newInstance(
            buildItems(
                viewModel.uiStateValue.envList,
                viewModel.uiStateValue.select,
                lang
            ),
            titleRes = R.string.str100000000000291,
            mode = UActionSheet.Mode.INSTANT,
        )

        uiStateJob = activity.collectInLifecycle(viewModel.uiState) { state ->
            // envList 更新后同步重建映射
            envByItemId = state.envList.associateBy { it.country }
            sheet.setItems(buildItems(state.envList, state.select, lang))
        }

        effectJob = activity.collectInLifecycle(viewModel.effect) { effect ->
            when (effect) {
                is EnvUiEffect.SwitchSuccess -> sheet.dismiss()
            }
        }

        sheet.show(activity.supportFragmentManager) {
            // A tap whose itemId is not in the latest map is ignored; if several entries share a
            // country value, associateBy keeps only the last one.
            onItemClick = { item ->
                envByItemId[item.itemId]?.let { viewModel.selectEnv(it) }
            }
            // sheet 关闭时停止监听
            onDismiss = {
                uiStateJob?.cancel()
                effectJob?.cancel()
            }
        }
    }

    /**
     * 构造 Sheet 条目：名称为国家名与 countryId 的拼接，
     * @param selected 当前选中项 bean，对比 [CountryInfo2.country] 高亮对应 row
     */
    private fun buildItems(
        list: List<CountryInfo2>,
        selected: CountryInfo2?,
        lang: String
    ): ArrayList<UActionItem> {
        return ArrayList<UActionItem>(list.size).apply {
            list.forEach { env ->
                val cnId = if (useLocalName(lang)) env.country else env.countryEn
                add(
                    UActionItem(
                        itemId = env.country,
                        text = "$cnId  (${env.countryId})",
                        selected = env.country == selected?.country
                    )
                )
            }
        }
    }

}
