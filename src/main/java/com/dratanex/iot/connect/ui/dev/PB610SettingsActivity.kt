/*
 * Shows and edits the settings of a PB610 power bank, identified by a MAC address from the intent
 * or the BLE manager, and closes at once when neither supplies one. onCreate inflates the binding
 * and starts the view model's data observers only on a first create. It then wires the views,
 * clicks and observers, and two lifecycle-bound collectors push uiState into the row texts and the
 * connection flag into row enablement. Row handlers act only when their row is at full alpha and
 * hand confirmed choices to suspend view-model calls, whose Boolean result picks a success or
 * failure toast.
 */
package com.dratanex.iot.connect.ui.dev

import android.view.View
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.utils.applyInsetPadding
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.iot.connect.ui.MainActivity
import com.dratanex.iot.connect.viewModel.PB610SettingsViewModel
import com.dratanex.iot.connect.viewModel.PB610UiState
import com.dratanex.uikit.dialog.CommonDialogFragment
import com.dratanex.uikit.dialog.DialogSlotBase
import com.dratanex.uikit.dialog.UActionItem
import com.dratanex.uikit.dialog.UActionSheet
import com.dratanex.uikit.dialog.UInputDialog
import app.ui.binding.ActivityPb610SettingsBinding
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.ParametersHolder
import navigation.navigateTo
import route.DeviceRoute

/**
 * PB610 设置页面。
 */
class PB610SettingsActivity : PB610BaseActivity() {

    private val viewModel: PB610SettingsViewModel by viewModel { MqttSubscribeOrSettingsParams(this, 1).invoke() as ParametersHolder }

    private lateinit var binding: ActivityPb610SettingsBinding

    /**
     * Set once in onCreate and read only there; it stays false until then.
     */
    private var isFirstCreate = false

    // 顶栏标题可见状态缓存，避免重复刷新
    private var cachedVisible: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // No retained instance means a new view model store, as on a fresh start or after process
        // death, rather than a configuration change. The view model outlives configuration changes,
        // so observers started once keep running and are not started twice.
        isFirstCreate = lastNonConfigurationInstance == null

        binding = ActivityPb610SettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        installInsetsListener(binding.topBar.clTopBar)

        // Without a MAC the page toasts and asks to finish, but finish() only schedules the close,
        // so the setup calls below still run on this pass.
        if (getDeviceMac() != null) {
            // 仅首次创建时启动数据观察者，重建时不再重复启动。
            if (isFirstCreate) {
                viewModel.startDataObservers()
            }
        } else {
            showToast(getString(R.string.str120000000000058), false)
            finish()
        }

        bindPB610ToastTheme(viewModel)

        initView()
        setupClickListeners()
        initObserver()

        binding.root.applyInsetPadding(false, true)
    }

    private fun initView() {
        binding.topBar.tvTitle.text = getString(R.string.str100000000000013)
        // Hides the top-bar title until the scroll position says otherwise.
        setSectionVisible(false)

        // 返回
        binding.topBar.ivBack.setOnClickListener(ViewClickDispatcher(this, 2))

        // 页面大标题滚出可视区域后显示顶栏标题
        binding.scrollView.setOnScrollChangeListener(PB610SettingsScrollListener(this))

        // Posted so it runs after layout, when tvPageTitle.bottom is measured. A restored scroll
        // position is honoured: scrollY 400 against a title bottom of 120 shows the title at once,
        // while scrollY 0 keeps it hidden.
        binding.scrollView.post {
            setSectionVisible(binding.scrollView.scrollY >= binding.tvPageTitle.bottom)
        }

        // Renders the current state once, right away, so the rows are filled before the STARTED
        // collectors below deliver anything.
        updateUiState(viewModel.uiState.value)
    }

    private fun setupClickListeners() {
        // 设备名称
        binding.llDeviceName.setOnClickListener(PB610BaseNavClickListener(this, 2))

        // 电池信息
        binding.llBatteryInfo.setOnClickListener(PB610MultiTargetClickListener(this, 2))

        // 设备语言
        binding.llDeviceLanguage.setOnClickListener(PB610OpenClickListener(this, 2))

        // 日志记录
        binding.llLogRecord.setOnClickListener(PB610SettingsClickListener(this, 4))

        // 恢复出厂设置
        binding.llFactoryReset.setOnClickListener(PB610ActionClickListener(this, 2))

        // 删除设备：弹出确认弹框
        binding.btnDeleteDevice.setOnClickListener {
            showDeleteDeviceConfirmDialog()
        }
    }

    fun onSetupClick0(view: View) {
        // Opens the rename dialog with no connection check; the name row is not one of the rows
        // that updateItemsEnabled dims.
        showEditDeviceNameDialog()
    }

    fun onSetupClick1(view: View) {
        // Full alpha stands for the connected state set by updateItemsEnabled (1.0 when connected,
        // 0.3 when not), so this is a second guard next to isEnabled.
        if (binding.llBatteryInfo.alpha == 1.0f) {
            // The MAC is read again at click time; without one the route is not opened and the
            // no-device toast shows instead.
            val mac = getDeviceMac()
            if (mac != null) {
                navigateTo(DeviceRoute.PowerInfo) { PB610ActionLambda(mac, 1).invoke(this) }
            } else {
                showToast(getString(R.string.str120000000000058), false)
            }
        }
    }

    fun onSetupClick2(view: View) {
        if (binding.llDeviceLanguage.alpha == 1.0f) {
            showDeviceLanguageDialog()
        }
    }

    fun onSettingsOptionClick(view: View) {
        if (binding.llLogRecord.alpha == 1.0f) {
            val mac = getDeviceMac()
            if (mac != null) {
                val currentExceptionIds = emptyList<String>()
                navigateTo(DeviceRoute.ExceptionList) {
                    putParams("extra_device_mac", mac)
                    putParams("extra_current_exception_ids", ArrayList(currentExceptionIds))
                }
            } else {
                showToast(getString(R.string.str120000000000058), false)
            }
        }
    }

    fun onSetupClick4(view: View) {
        if (binding.llFactoryReset.alpha == 1.0f) {
            // The confirm dialog is shown from a coroutine on lifecycleScope, so that coroutine is
            // cancelled with the activity.
            lifecycleScope.launchCoroutine {
                showFactoryResetConfirmDialog()
            }
        }
    }

    private fun initObserver() {
        startBleDisconnectObserver(viewModel.connectionStateFlow)

        lifecycleScope.launchCoroutine {
            // repeatOnLifecycle cancels collection below STARTED and restarts it on return.
            // Because uiState is a StateFlow, each restart first delivers the latest value, so the
            // rows catch up with changes made while the page was stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { uiState ->
                    updateUiState(uiState)
                }
            }
        }

        // A separate coroutine is needed because the uiState collect above does not return while
        // STARTED, so code after it in the same block would never run.
        lifecycleScope.launchCoroutine {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.connectionStateFlow.collect { connected ->
                    updateItemsEnabled(connected)
                }
            }
        }
    }

    /** 未连接时置灰并禁用需要设备通信的列表项 */
    private fun updateItemsEnabled(enabled: Boolean) {
        // Only the four rows that talk to the device dim to 0.3 and stop taking clicks; the name,
        // model and serial rows are left as they are.
        val alpha = if (enabled) 1.0f else 0.3f
        binding.llBatteryInfo.alpha = alpha
        binding.llBatteryInfo.isClickable = enabled
        binding.llBatteryInfo.isEnabled = enabled
        binding.llDeviceLanguage.alpha = alpha
        binding.llDeviceLanguage.isClickable = enabled
        binding.llDeviceLanguage.isEnabled = enabled
        binding.llLogRecord.alpha = alpha
        binding.llLogRecord.isClickable = enabled
        binding.llLogRecord.isEnabled = enabled
        binding.llFactoryReset.alpha = alpha
        binding.llFactoryReset.isClickable = enabled
        binding.llFactoryReset.isEnabled = enabled
    }

    private fun showEditDeviceNameDialog() {
        // The dialog is prefilled from the uiState value read when it opens.
        val currentName = viewModel.uiState.value.deviceName
        // lengthRange 2..30 is the accepted name length, and the same 2 and 30 fill the error
        // text's placeholders, so changing one without the other shows a wrong hint.
        val dialog = UInputDialog.Factory2.create(
            title = getString(R.string.str100000000000046),
            text = currentName,
            hint = getString(R.string.str100000000000014),
            errorText = getString(
                R.string.str120000000000101,
                getString(R.string.str120000000000100),
                2, 30,
            ),
            lengthRange = 2..30,
            message = getString(R.string.str100000000000315),
        )
        dialog.showInternal(supportFragmentManager, "UInputDialog", this, DialogSlotBase<Any>().apply {
            // inputText is read when confirm fires, not when the dialog is built, so it holds what
            // the user typed.
            onConfirm = {
                val newName = dialog.inputText
                EditDeviceNameFunction(this@PB610SettingsActivity).invoke(newName)
            }
        })
    }

    /** Saves the name typed in the rename dialog (EditDeviceNameFunction); a refused save toasts. */
    suspend fun renameDevice(newName: String) {
        // Only a refused save shows a toast; success shows nothing here.
        if (!viewModel.saveDeviceName(newName)) {
            showToast(getString(R.string.str120000000000077), false)
        }
    }

    private fun showDeviceLanguageDialog() {
        // A null language counts as 0, so the Chinese item is preselected; a code other than 0 or
        // 2 leaves both items unselected.
        val languageCode: Byte = viewModel.uiState.value.deviceLanguage ?: 0
        val items = listOf(
            UActionItem(
                itemId = "chinese",
                text = getString(R.string.str100000000000188),
                selected = languageCode.toInt() == 0,
            ),
            UActionItem(
                itemId = "english",
                text = getString(R.string.str100000000000118),
                selected = languageCode.toInt() == 2,
            ),
        )
        // SINGLE mode allows one pick, and the clicked item is passed on as a one-element list.
        val sheet = UActionSheet.newInstance(
            items = items,
            title = getString(R.string.str100000000000182),
            subtitle = getString(R.string.str100000000000040),
            mode = UActionSheet.Mode.SINGLE,
        )
        sheet.show(supportFragmentManager) {
            onItemClick = { item -> PB610ActionLambda(this@PB610SettingsActivity, 0).invoke(listOf(item)) }
        }
    }

    /** Writes the language picked in the sheet (PB610ActionLambda: 2 English, else 0 Chinese); a refusal toasts. */
    suspend fun setDeviceLanguage(code: Byte) {
        // On success nothing is shown here, and the row text changes only if uiState later carries
        // a new deviceLanguageTextRes.
        if (!viewModel.setDeviceLanguage(code)) {
            showToast(getString(R.string.str100000000000006), false)
        }
    }

    private fun showFactoryResetConfirmDialog() {
        val dialog = CommonDialogFragment.create(
            title = getString(R.string.str100000000000009),
            content = getString(R.string.str120000000000078),
            primaryText = getString(R.string.str100000000000010),
            secondaryText = getString(R.string.str100000000000037),
        )
        dialog.show(supportFragmentManager, viewLifecycleOwner = this) { PB610DialogLambda(this@PB610SettingsActivity, 2).invoke(this) }
    }

    /** The factory-reset dialog's confirm (PB610ScreenSettingsAdapterAction kind 0). */
    fun onFactoryResetConfirmed() {
        lifecycleScope.launchCoroutine {
            // Local stored data is cleared only on success, after the success toast; on failure it
            // is kept and the page stays open.
            if (viewModel.factoryReset()) {
                wasConnected = false
                showToast(getString(R.string.str100000000000015), true)
                viewModel.clearDeviceStorageData()
            } else {
                showToast(getString(R.string.str100000000000186), false)
            }
        }
    }

    private fun showDeleteDeviceConfirmDialog() {
        val dialog = CommonDialogFragment.create(
            title = getString(R.string.str100000000000012),
            content = getString(R.string.str100000000000181),
            primaryText = getString(R.string.str100000000000044),
            secondaryText = getString(R.string.str100000000000037),
        )
        dialog.show(supportFragmentManager, viewLifecycleOwner = this) { PB610CallbackLambda(this@PB610SettingsActivity, 2).invoke(this) }
    }

    /** The delete dialog's confirm (PB610CallbackLambda kind 2). */
    fun onDeleteConfirmed() {
        lifecycleScope.launchCoroutine {
            // On success the entry screen is opened before finish(), so the user lands there; a
            // failed delete keeps the page open with an error toast.
            if (viewModel.deleteDevice()) {
                showToast(getString(R.string.str100000000000011), true)
                MainActivity.openEntryScreen(this@PB610SettingsActivity)
                finish()
            } else {
                showToast(getString(R.string.str100000000000070), false)
            }
        }
    }

    fun onSettingsItemClick(view: View) {
        // Closes the page; nothing is saved here.
        finish()
    }

    /**
     * Delegates to the inherited showToast with this activity as context; isSuccess is true only
     * for the success messages.
     */
    private fun showToast(message: String, isSuccess: Boolean) = showToast(this, message, isSuccess)

    /** 优先取 Intent 传入的 MAC，否则取当前连接设备的 MAC */
    fun getDeviceMac(): String? {
        // The intent extra wins even when another device is connected. The result is null only
        // when both sources are empty, which every caller treats as no device.
        return intent.getStringExtra("extra_device_mac")
            ?: get<PowerBankBleManager>().currentDeviceMac
    }

    /**
     * 将 UI 状态绑定到列表项的 rightText。
     */
    fun updateUiState(uiState: PB610UiState) {
        // Each call rewrites all four rows from the full state, so repeated calls just overwrite
        // them with the current text.
        binding.llDeviceName.setRightText(uiState.deviceName)
        binding.llDeviceModel.setRightText(uiState.deviceModelText)
        // A null text resource shows "--" rather than an empty cell.
        binding.llDeviceLanguage.setRightText(
            uiState.deviceLanguageTextRes?.let { getString(it) } ?: "--"
        )
        binding.llSerialNumber.setRightText(uiState.serialNumber)
    }

    /** 控制顶栏标题可见性（仅在值变化时更新） */
    fun setSectionVisible(visible: Boolean) {
        // cachedVisible starts null, so the first call always sets visibility. After that, scroll
        // events that stay on the same side of the title bottom return here without touching the
        // view.
        if (cachedVisible == visible) return
        cachedVisible = visible

        binding.topBar.tvTitle.visibility = if (visible) android.view.View.VISIBLE else android.view.View.GONE
    }
}
