/*
 * Shows the exception log of one device, identified by a MAC address passed in the intent.
 * onCreate inflates the layout and builds a Koin view model keyed on that MAC. initView then sets
 * up the adapter and its text providers. On a fresh start, one coroutine checks the connection and
 * requests the first page of history. A second coroutine collects exceptionHistoryFlow and
 * switches between the empty state and the list. initView must run before both coroutines because
 * each of them touches the lateinit adapter.
 */
package com.dratanex.iot.connect.ui.dev

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dratanex.care.domain.model.SystemExceptionType
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.utils.applyInsetPadding
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.adapter.ExceptionRecordAdapter
import com.dratanex.iot.connect.viewModel.PB610DeviceLogRecodeViewModel
import app.ui.binding.ActivityPb610LogRecordBinding
import logging.AppLogger
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

private const val TAG = "PB610LogRecordActivity"

/**
 * 日志记录页面
 */
class PB610LogRecordActivity : PB610BaseActivity() {

    private lateinit var binding: ActivityPb610LogRecordBinding
    private lateinit var viewModel: PB610DeviceLogRecodeViewModel
    private lateinit var logRecordAdapter: ExceptionRecordAdapter
    /**
     * True only when there is no saved state, so the history query runs once and is not repeated
     * when the activity is recreated; the flow collector still redraws in either case.
     */
    private var isFirstLaunch = false

    // 已有的异常id列表
    private var exceptionIds: List<Int> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 判断是否是首次启动
        isFirstLaunch = savedInstanceState == null

        // 初始化 ViewBinding
        binding = ActivityPb610LogRecordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        installInsetsListener(binding.topBar.container)
        
        // 从intent中获取已有的异常id列表
        exceptionIds = intent.getIntegerArrayListExtra("extra_current_exception_ids") ?: emptyList()

        // 初始化 ViewModel（Koin 注入）
        val macAddress = intent.getStringExtra("extra_device_mac")
        // The view model cannot be built without a MAC. The page shows a toast and closes, and the
        // return keeps the rest of onCreate from using the uninitialized lateinit viewModel.
        if (macAddress == null) {
            showToast(
                this, getString(R.string.str120000000000057),
                false
            )
            finish()
            return
        } else {
            viewModel = getViewModel<PB610DeviceLogRecodeViewModel>(
                parameters = { parametersOf(macAddress) }
            )
            bindPB610ToastTheme(viewModel)
        }

        // 初始化 UI
        initView()

        // 查询日志列表
        if (isFirstLaunch) {
            // queryLogList catches its own exceptions, so this handler is reached by failures from
            // checkConnected; it then shows the empty state and clears the adapter.
            lifecycleScope.launchCoroutine {
                try {
                    viewModel.checkConnected() // 确保连接
                    queryLogList()
                } catch (e: Exception) {
                    showToast(
                        this@PB610LogRecordActivity, getString(R.string.str120000000000075),
                        false
                    )
                    AppLogger.error(TAG, "查询日志失败", throwable = null)
                    binding.llEmptyState.visibility = View.VISIBLE
                    binding.rvLogList.visibility = View.GONE
                    // 清空列表
                    logRecordAdapter.items.clear()
                    logRecordAdapter.notifyDataSetChanged()
                }
            }
        }

        // 监听日志列表变化
        lifecycleScope.launchCoroutine {
            // Each emission replaces the whole display: showEmpty decides which view is visible,
            // and records fills the list otherwise.
            viewModel.exceptionHistoryFlow.collect { uiState ->
                AppLogger.info(TAG, "收到历史记录数据基座，记录数: ${uiState.records.size}")
                if (uiState.showEmpty) {
                    // 展示空状态
                    binding.llEmptyState.visibility = View.VISIBLE
                    binding.rvLogList.visibility = View.GONE
                    // 清空列表
                    logRecordAdapter.items.clear()
                    logRecordAdapter.notifyDataSetChanged()
                } else {
                    // 展示列表
                    binding.llEmptyState.visibility = View.GONE
                    binding.rvLogList.visibility = View.VISIBLE
                    logRecordAdapter.setItems(uiState.records)
                }
            }
        }

        // Runs only after the MAC check has passed and viewModel has been assigned, since the flow
        // comes from it.
        startBleDisconnectObserver(viewModel.connectionStateFlow)
        // 应用 padding：顶部 + 底部，水平不需要
        binding.root.applyInsetPadding(false, true)
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        // 设置标题
        binding.topBar.titleText.setText(getString(R.string.str100000000000189))

        // 返回按钮
        binding.topBar.backButton.setOnClickListener(PB610BaseNavClickListener(this, 0))

        // 设置 RecyclerView
        logRecordAdapter = ExceptionRecordAdapter(this).apply {
            this.resolvedIds = emptyList<Int>()
        }
        // IDs from the intent extra, or an empty list when the extra is absent.
        logRecordAdapter.resolvedIds = exceptionIds
        // Each provider maps an item to text through a helper function object and casts the result
        // to String; a non-String result would throw ClassCastException.
        logRecordAdapter.solutionProvider = { item ->
            // 根据异常类型返回对应的解决方案文本
            MultiActionFunction(this, 3).invoke(item) as String
        }
        logRecordAdapter.titleProvider = { item ->
            ExceptionTextOrWallpaperFunction(this, 0).invoke(item) as String
        }
        logRecordAdapter.descriptionProvider = { item ->
            PB610ActionLambda(this, 2).invoke(item) as String
        }
        binding.rvLogList.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        binding.rvLogList.adapter = logRecordAdapter
    }

    /**
     * 查询日志列表
     */
    private suspend fun queryLogList() {
        try {
            // Only page 0 is requested. The call's return value is not used, and the list is drawn
            // by the exceptionHistoryFlow collector in onCreate.
            val page: Byte = 0
            AppLogger.info(TAG, "开始查询日志列表，页码: $page")
            viewModel.getExceptionHistory(page)
        } catch (e: Exception) {
            AppLogger.error(TAG, "查询日志列表失败", throwable = null)
            showToast(
                this, getString(R.string.str120000000000076),
                false
            )
        }
    }

    /**
     * Closes the page; the View parameter gives it a click-handler signature.
     */
    fun onBackClicked(view: View) {
        finish()
    }

}
