package com.dratanex.iot.connect.ui.user

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.commonui.lang.SupportedLanguage
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.adapter.SingleSelectAdapter
import com.dratanex.iot.connect.base.BaseCommonScrollActionActivity
import com.dratanex.iot.connect.data.SingleSelectItem
import com.dratanex.iot.connect.databinding.ActivityLanguageSettingBinding
import com.dratanex.iot.connect.viewModel.LanguageSetVM
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.GlobalContext

import java.util.Locale

class LanguageSetActivity : BaseCommonScrollActionActivity<ActivityLanguageSettingBinding>() {
    val viewModel by viewModel<LanguageSetVM>()
    private lateinit var adapter: SingleSelectAdapter
    lateinit var languageList: ArrayList<SingleSelectItem>

    override fun createSubBinding(): ActivityLanguageSettingBinding {
        val binding = ActivityLanguageSettingBinding.inflate(layoutInflater)
        return binding
    }

    override fun initData() {

    }

    override fun initContent(savedInstanceState: Bundle?) {
        title = getString(R.string.str100000000000255)

        languageList = SupportedLanguage.entries.map { language ->
            SingleSelectItem(
                // Each language's own name, read in that language (joined here from the merged
                // ComposeHelper.getLocalizedString).
                name = createConfigurationContext(Configuration(resources.configuration).also { config ->
                    config.setLocale(language.locale)
                }).getString(language.nativeNameResId),
                des = getString(language.nameResId),
                code = language.code
            )
        } as ArrayList<SingleSelectItem>

        // Only on first creation; on recreation the view model already holds the earlier choice,
        // so it is not reset.
        if (savedInstanceState == null) {
            // 初始化选中位置
            if (SupportedLanguage.fromCode(currentLanguage) == null) {
                val systemLanguage = java.util.Locale.getDefault().language
                // 如果保存的语言和系统语言都不支持，使用默认的英语
                if (SupportedLanguage.fromCode(systemLanguage) == null) {
                    currentLanguage = "en"
                }
            }
            val selectedCode = SupportedLanguage.fromCode(currentLanguage)?.code
            // If no entry matches the resolved code, the English entry is selected; if that is
            // also absent the position stays -1.
            viewModel.position = languageList.indexOfFirst { it.code == selectedCode }
                .takeIf { it >= 0 } ?: languageList.indexOfFirst { it.code == "en" }
            viewModel.initPosition = viewModel.position
        }

        // Marks the selected item before the adapter is built, so the first render shows it
        // checked.
        updateSelection()

        adapter = SingleSelectAdapter(languageList, onItemSelected = { position ->
            viewModel.position = position
            updateSelection()
        }, selectedPositionProvider = { viewModel.position })
        val recyclerView = getSubBinding().rvLanguage
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        val confirmText = getString(R.string.str100000000000039)
        setBotBtn(0, click = {
            val selectedLang = languageList.getOrNull(viewModel.position)
            selectedLang?.let { language ->
                currentLanguage = language.code
                setResult(Activity.RESULT_OK, Intent().apply {
                    // The caller reads the chosen language code under "SET_LANGUAGE".
                    putExtra("SET_LANGUAGE", language.code)
                })
            }
            setEnvInfo()
            finish()
        }, text = confirmText)
    }

    private fun updateSelection() {
        languageList.forEachIndexed { index, item ->
            item.isSelected = index == viewModel.position
        }
    }

    // 当前环境未设置国家时，按系统地区选择环境
    private fun setEnvInfo() {
        lifecycleScope.launch {
            val envSource = GlobalContext.get().get<EnvRepository>()
            // Only when no environment is selected or its country is null or empty; an existing
            // country is never replaced.
            if (null == envSource.select.value || envSource.select.value?.country.isNullOrEmpty()) {
                val locale = Locale.getDefault()
                // For a default locale of en_US this passes "United States" and "US".
                val displayCountry = locale.displayCountry
                val country = locale.country
                envSource.findAndApplyEnvByLocale(displayCountry, country)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
