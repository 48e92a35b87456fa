/*
 * Shows the user's bound devices on the home tab, either as a vertical list or as a swipeable
 * pager of large cards with a page indicator, following the view model's view-mode flow. Each
 * emission of DevicesViewModel.cardInfoList is cached in deviceCardList and then fed to both
 * adapters, the header text and the indicator. A second collector combines the list with viewMode
 * and decides which container is visible, carrying the current position across a switch. Taps open
 * detail screens or start a Bluetooth connection, which can pass through a permission prompt, a
 * Bluetooth-enable prompt and PB610 auth-failure handling. Two fields carry state across these
 * async steps: pendingConnectCard holds the card while a prompt is open, and
 * autoConnectInProgressMacs marks automatic PB610 connects so their auth failures stay silent.
 */
package com.dratanex.iot.connect.ui.fragment.home

import app.auth.AuthManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import ble.manager.BleManager
import devicecard.DeviceItem
import com.dratanex.care.domain.model.HomeDevice
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.common.ext.collectEffectInLifecycle
import com.dratanex.common.ext.collectInLifecycle
import com.dratanex.commonui.utils.Permission
import com.dratanex.commonui.utils.requestPermissions
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.adapter.DeviceBigCardAdapter
import com.dratanex.iot.connect.adapter.DeviceListAdapter
import com.dratanex.iot.connect.data.ViewMode
import com.dratanex.iot.connect.rn.AppRnPageLauncher
import com.dratanex.iot.connect.ui.fragment.BaseBindingFragment
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.iot.connect.viewModel.DeviceUiEffect
import com.dratanex.iot.connect.viewModel.DevicesViewModel
import com.dratanex.iot.connect.viewModel.HomeViewModel
import com.dratanex.permission.PermissionCheck
import com.dratanex.permission.PermissionResult
import com.dratanex.rnmodule.data.BluetoothConnectionState
import com.dratanex.rnmodule.data.DeviceInitInfoData
import com.dratanex.rnmodule.data.ExtraParams
import com.dratanex.rnmodule.data.NativeInitialPropsData
import com.dratanex.rnmodule.data.UserInitInfoData
import com.dratanex.uikit.dialog.CommonDialogFragment
import com.dratanex.uikit.dialog.UActionItem
import com.dratanex.uikit.dialog.UActionSheet
import deviceinfo.DeviceInfo2
import extra.DeviceExtraCloud
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import logging.AppLogger as Logger
import navigation.navigate
import navigation.navigateTo
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.GlobalContext
import prefs.AppSettings
import route.DeviceRoute
import routes.Route
import viewbinding.FragmentHomeDevicesBinding

/**
 * 设备列表 Fragment
 * 支持宫格视图(GRID)和大卡片视图(BIG_CARD)切换
 */
class DevicesFragment : BaseBindingFragment<FragmentHomeDevicesBinding>() {

    /**
     * Tag for every Logger call in this fragment.
     */
    internal val logTag = "DevicesFragment"

    /**
     * Scoped to this fragment by Koin; homeViewModel below is shared with the activity.
     */
    val viewModel: DevicesViewModel by viewModel()

    // 使用 Activity 作用域的 HomeViewModel
    private val homeViewModel: HomeViewModel by activityViewModel()


    // 记录当前设备卡片列表以获取设备名称 — 只在主线程读写
    private var deviceCardList: List<DeviceItem> = emptyList()

    /**
     * Ids of the last emitted card list, rebuilt on every cardInfoList emission.
     */
    private var lastDeviceIds: Set<String> = emptySet()

    // 自动连接中的 PB610 设备 mac，用于鉴权失败时跳过提示
    private val autoConnectInProgressMacs = LinkedHashSet<String>()

    // 请求开启蓝牙的回调
    private val bluetoothEnableLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), EnableBluetoothCallback(this)
    )

    /**
     * Used by gotoDeviceDetails to look up product name and serial by productSerialNo.
     */
    private val productRepository: ProductRepository by inject()
    /**
     * Handles PB610 connect, connected check and disconnect by MAC, apart from
     * viewModel.connectBle.
     */
    private val powerBankBleManager: PowerBankBleManager by inject()

    // DeviceListAdapter（宫格视图）
    private var deviceListAdapter: DeviceListAdapter? = null

    // DeviceBigCardAdapter（大卡片视图）
    private var deviceBigCardAdapter: DeviceBigCardAdapter? = null

    /**
     * Kept as a field so the same instance registered on vpDevices can be referenced later.
     */
    private var pageChangeCallback: DevicesPageChangeCallback? = null

    // 当前视图模式 — 只在主线程读写
    private var currentViewMode: ViewMode? = null

    // ViewPager2 指示条轨道宽度（用于计算指示块平移范围）— 只在主线程读写
    private var indicatorThumbWidth: Int = 0
    /**
     * Page count last passed to updateIndicatorTrackState; updateIndicatorThumb needs more than 1
     * to divide by totalPageCount - 1.
     */
    private var totalPageCount: Int = 0

    // 用于权限流程中保存目标卡片信息 — 只在主线程读写
    internal var pendingConnectCard: DeviceItem? = null

    /**
     * attachToParent is false because the fragment manager adds the returned root itself.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentHomeDevicesBinding.inflate(inflater, container, false)

    /**
     * Runs on each return to the tab, so the settings flags and remote info are re-applied every
     * time rather than once.
     */
    override fun onResume() {
        super.onResume()
        // Re-done on resume because the bottom navigation height may differ from the first
        // measurement.
        adjustRecyclerViewPadding()
        val languageManager = GlobalContext.get().get<AppSettings>()
        // Visitor mode is the inverse of the login state read from AuthManager at this moment.
        languageManager.setVisitorMode(!GlobalContext.get().get<AuthManager>().isUserLogin)
        languageManager.setBleOta(false)
        languageManager.setEarPage(false)
        // Refreshes shared home information and the view model's dynamic images on every resume.
        homeViewModel.getDratanexInformation()
        viewModel.refreshDynamicImages()
    }

    /**
     * Builds both adapters once per view; the list and the pager stay attached, and only their
     * visibility changes with the mode.
     */
    override fun initViews() {
        // 初始化 DeviceListAdapter（宫格视图）
        deviceListAdapter = DeviceListAdapter(DeviceActionHandler(this, 0)) { homeDevice ->
            showMoreMenu(homeDevice)
        }

        // The list adapter is laid out with a LinearLayoutManager, one card per row.
        binding.rvDevices.layoutManager = LinearLayoutManager(requireActivity())
        binding.rvDevices.adapter = deviceListAdapter
        // 禁用 change 动画
        (binding.rvDevices.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        // 初始化 DeviceBigCardAdapter（大卡片视图）
        deviceBigCardAdapter = DeviceBigCardAdapter(
            onDeviceClick = { _, device ->
                if (device != null) {
                    // A new DeviceActionHandler is built per click with argument 0; a null device
                    // from the pager is ignored.
                    DeviceActionHandler(this, 0).invoke(device)
                }
            },
            onAddClick = { navigateTo(Route.AddDevice) },
            onEmptyClick = { navigateTo(Route.AddDevice) },
            onConnectClick = { cardInfo -> connectDevice(cardInfo, showFailureToast = true) },
            onSecondaryClick = { homeDevice ->
                viewLifecycleOwner.lifecycleScope.launch {
                    // Unbinding suspends, so it runs in the view lifecycle scope and is cancelled
                    // if the view is destroyed.
                    viewModel.unbindDevice(homeDevice.device.deviceId)
                }
            },
            onItemMoreClick = { cardInfo ->
                showMoreMenu(cardInfo.homeDevice)
            }
        )

        // vpDevices is a ViewPager2; its child 0 is the internal RecyclerView, which is why the
        // cast below works.
        binding.vpDevices.adapter = deviceBigCardAdapter

        // 禁用 ViewPager2 内部 RecyclerView 的 change 动画
        (binding.vpDevices.getChildAt(0) as? RecyclerView)
            ?.let { (it.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false }

        // Created after the pager has its adapter so page callbacks can refer to real cards.
        pageChangeCallback = DevicesPageChangeCallback(this)

        // The non-null assertion is sound because the field was assigned on the line above.
        binding.vpDevices.registerOnPageChangeCallback(pageChangeCallback!!)

        // Also called in onResume; the post inside waits for the navigation bar to be measured.
        adjustRecyclerViewPadding()

        binding.tvDevicesName.setOnClickListener {
            // Tapping the title refreshes without a pull gesture, so there is no refresh indicator
            // to finish.
            triggerRefresh(false)
        }

        // A pull refresh passes true so triggerRefresh ends the refresh indicator in both
        // outcomes.
        binding.refreshLayout.setOnRefreshListener {
            triggerRefresh(true)
        }

        // 添加设备按钮点击
        binding.ivAddDevice.setOnClickListener {
            // Opens the add-device page.
            navigateTo(Route.AddDevice)
        }

        // The empty-state tap goes through DevicesClickListener.
        binding.llEmptyDevice.setOnClickListener(DevicesClickListener())

        // 视图切换按钮点击
        binding.ivToggleView.setOnClickListener {
            // Only flips the mode in the view model; the combined collector below applies the
            // visual change.
            viewModel.toggleViewMode()
        }

        // Uses the fragment lifecycle scope, not the view's, so observation outlives a view
        // recreation.
        lifecycleScope.launch {
            viewModel.observeBluetoothState()
        }
    }

    /**
     * Order matters: effects and flows are hooked up before viewModel.init can emit, and init
     * waits for home data.
     */
    override fun initData() {
        // Subscribes this fragment to the view model's message events.
        observeMessageEvents(viewModel)

        // 初始化 HomeViewModel（加载产品、固件等基础数据）
        lifecycleScope.launch(Dispatchers.IO) {
            // initData returns a Result; viewModel.init runs only on success, otherwise a toast is
            // shown and the device list is not initialised here.
            homeViewModel.initData()
                .onSuccess {
                    viewModel.init()
                }
                .onFailure {
                    showToastShort(getString(R.string.str120000000000026))
                }
        }

        // Single sink for list data: it updates the cache that the helper methods read before
        // calling any of them, so they see the new list.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.cardInfoList.collect { devices ->
                deviceCardList = devices
                // Ids are taken from each card's deviceId; duplicate ids collapse into one entry
                // of the set.
                lastDeviceIds = devices.map { it.deviceId }.toSet()
                // Both adapters get every list, so whichever becomes visible after a mode switch
                // is already current.
                deviceListAdapter?.submitList(devices)
                deviceBigCardAdapter?.submitList(devices)
                binding.llEmptyDevice.visibility = if (devices.isEmpty()) View.VISIBLE else View.GONE
                adjustEmptyDevicePosition()
                updateGridText()
                updateBoldText()
                // Uses the pager position even in list mode; updateCardNameForPosition returns
                // early outside BIG_CARD.
                val position = binding.vpDevices.currentItem
                updateCardNameForPosition(position)
                // With 0 or 1 devices this hides the indicator and returns before touching its
                // sizes.
                updateIndicatorTrackState(devices.size, position)
            }
        }

        // viewMode 与 cardInfoList 合并为单一管线，原子化模式切换
        collectInLifecycle(
            combine(viewModel.viewMode, viewModel.cardInfoList) { mode, list -> mode to list }
        ) { (viewMode, devices) ->
            val prevMode = currentViewMode
            // Saved before branching so the GRID branch can tell whether it came from BIG_CARD.
            currentViewMode = viewMode
            // Combine also fires on every list change, so the title transition runs only when the
            // mode really changed.
            if (prevMode != viewMode) {
                val transition = AutoTransition()
                // A 100 ms AutoTransition restricted to tvDevicesName animates only the title
                // change, not the whole root.
                transition.setDuration(100L)
                transition.addTarget(binding.tvDevicesName)
                TransitionManager.beginDelayedTransition(binding.root, transition)
            }

            when (viewMode) {
                ViewMode.GRID -> {
                    // Only a switch from BIG_CARD restores the scroll position; a first GRID
                    // emission or a list update keeps the current scroll.
                    val wasBigCard = prevMode == ViewMode.BIG_CARD
                    // Read before the pager is hidden; it is the card last shown in big-card mode.
                    val lastVisitedPos = binding.vpDevices.currentItem

                    binding.rvDevices.visibility = View.VISIBLE
                    binding.vpDevices.visibility = View.GONE
                    // INVISIBLE rather than GONE, so the indicator keeps its space in the layout.
                    binding.flPageIndicator.visibility = View.INVISIBLE
                    // Reads viewModel.viewMode.value, which matches the mode of this emission, so
                    // the overlay appears for a non-empty list.
                    adjustEmptyDevicePosition()
                    binding.ivToggleView.setImageResource(R.drawable.slideshow_view)
                    updateGridText()

                    if (wasBigCard) {
                        val lm = binding.rvDevices.layoutManager as? LinearLayoutManager
                        val adapter = deviceListAdapter
                        if (lm != null && adapter != null) {
                            val deviceCount = adapter.items.size
                            // Skips restoring when the pager index is past the list, e.g. after a
                            // device was removed.
                            if (lastVisitedPos >= 0 && lastVisitedPos < deviceCount) {
                                // Offset 0 puts the card seen in the pager at the top of the list.
                                lm.scrollToPositionWithOffset(lastVisitedPos, 0)
                                // Runs after layout. If the last item is visible, the gap below it
                                // is scrolled away so the list ends at its bottom padding.
                                binding.rvDevices.post {
                                    // view is null once the fragment's view is destroyed before
                                    // the posted block runs. Example: height 2000, paddingBottom
                                    // 200, last item bottom 1500 gives gap 300; scrollBy(0, -300)
                                    // moves the content down so the item ends at 1800.
                                    if (view != null && lm.findLastVisibleItemPosition() == deviceCount - 1) {
                                        val last = lm.findViewByPosition(deviceCount - 1) ?: return@post
                                        val gap = binding.rvDevices.height - binding.rvDevices.paddingBottom - last.bottom
                                        if (gap > 0) binding.rvDevices.scrollBy(0, -gap)
                                    }
                                }
                            }
                        }
                    }
                    updateBoldText()
                    // List mode always allows pull refresh.
                    binding.refreshLayout.setEnableRefresh(true)
                }
                ViewMode.BIG_CARD -> {
                    binding.rvDevices.visibility = View.GONE
                    binding.vpDevices.visibility = View.VISIBLE
                    binding.flPageIndicator.visibility = View.VISIBLE
                    // The bottom overlay belongs to list mode only.
                    binding.viewBottomOverlay.visibility = View.GONE
                    binding.ivToggleView.setImageResource(R.drawable.list_check_2)

                    // A negative value means no stored position, and the pager stays on its
                    // current page.
                    val lastPos = viewModel.consumeLastVisitedDevicePosition()
                    if (lastPos >= 0) {
                        // false jumps without a smooth scroll, so no page animation plays when the
                        // mode appears.
                        binding.vpDevices.setCurrentItem(lastPos, false)
                    }

                    val currentPos = binding.vpDevices.currentItem
                    updateCardNameForPosition(currentPos)
                    // Uses the cached deviceCardList, which the other collector has already
                    // updated for list emissions.
                    updateIndicatorTrackState(deviceCardList.size, currentPos)
                    updateBoldText()
                    binding.refreshLayout.setEnableOverScrollDrag(true)
                    // In big-card mode pull refresh is enabled only when there are no devices;
                    // over-scroll drag stays on either way.
                    binding.refreshLayout.setEnableRefresh(devices.isEmpty())
                }
            }
        }

        // 处理一次性 UI 事件（Effect）
        collectEffectInLifecycle(viewModel.effect) { effect ->
            when (effect) {
                is DeviceUiEffect.UnbindFailed -> {
                    // Only the toast is shown here; the list itself comes from the cardInfoList
                    // flow.
                    showToastShort(getString(R.string.str100000000000051))
                }
                is DeviceUiEffect.UnbindSuccess -> Unit
                is DeviceUiEffect.AutoConnectDevice -> {
                    val card = effect.cardInfo
                    // Devices that need BLE permission are skipped silently when it is missing; an
                    // automatic connect never opens a permission prompt.
                    val requestBlePermission = card.homeDevice.requestBlePermission
                    if (requestBlePermission) {
                        val hasBluetoothPerm = PermissionCheck.hasBlePermission(requireActivity())
                        if (!hasBluetoothPerm) {
                            Logger.d(logTag, "AutoConnectDevice 跳过：蓝牙相关权限未授予, deviceId=${card.deviceId}")
                            return@collectEffectInLifecycle
                        }
                    }
                    // An automatic connect also never asks to turn Bluetooth on; it is skipped
                    // when Bluetooth is off.
                    if (!BleManager.Holder.instance.isBluetoothEnabled()) {
                        Logger.d(logTag, "AutoConnectDevice 跳过：蓝牙未开启, deviceId=${card.deviceId}")
                    } else {
                        // 记录自动连接中的 mac，鉴权失败时不再弹提示
                        val bleMac = (card.homeDevice as? HomeDevice.BLEPB610Device)?.device?.bleMac
                        if (bleMac != null) {
                            // The mac is added before connecting, so an AuthFailed that arrives
                            // during the connect is recognised as automatic.
                            autoConnectInProgressMacs.add(bleMac)
                        }
                        // Permission was already checked above, so this reaches connectDevice
                        // directly; with the flag false connectDevice keeps the mac marked.
                        connectDeviceWithPermission(card, showFailureToast = false)
                    }
                }
                is DeviceUiEffect.AuthFailed -> {
                    // remove returns true only for a mac marked by an automatic connect, and it
                    // clears the mark so the next failure for that mac shows the dialog.
                    if (autoConnectInProgressMacs.remove(effect.mac)) {
                        Logger.d(logTag, "AuthFailed: 自动连接鉴权失败，跳过提示, mac=${effect.mac}")
                    } else {
                        // Guards onConfirm so repeated confirm callbacks start at most one
                        // reconnect.
                        var handled = false
                        // The dialog cannot be cancelled, so it closes only through its buttons.
                        val dialog = CommonDialogFragment.create(
                            titleRes = R.string.str100000000000007,
                            content = getString(R.string.str120000000000051, effect.deviceName),
                            primaryTextRes = R.string.str100000000000198,
                            secondaryTextRes = R.string.str100000000000116,
                            cancelable = false
                        )
                        // Shown on the activity's fragment manager and tied to this view's
                        // lifecycle.
                        val supportFragmentManager = requireActivity().supportFragmentManager
                        dialog.show(supportFragmentManager, viewLifecycleOwner = viewLifecycleOwner) { onConfirm = {
                            if (!handled) {
                                handled = true
                                // Looks up the current card by MAC at confirm time; if the device
                                // is gone from the list, nothing happens.
                                deviceCardList.firstOrNull {
                                    (it.homeDevice as? HomeDevice.BLEPB610Device)?.device?.bleMac == effect.mac
                                }?.let { connectDevice(it, showFailureToast = true) }
                            }
                        } }
                    }
                }
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // 内部方法
    // ═══════════════════════════════════════════════════════════════════

    internal fun connectDevice(cardInfo: DeviceItem, showFailureToast: Boolean) {
        // Called for user taps (flag true) and automatic connects (flag false); the flag also
        // decides whether the auto-connect mark is cleared.
        val homeDevice = cardInfo.homeDevice
        Logger.d(
            logTag,
            "connectDevice: deviceId=${cardInfo.deviceId}, type=${homeDevice::class.simpleName}, showFailureToast=$showFailureToast"
        )
        // Only PB610 devices need a MAC up front; other types go to viewModel.connectBle with
        // their device object.
        if (homeDevice is HomeDevice.BLEPB610Device) {
            val mac = homeDevice.device.bleMac
            if (mac == null) {
                // A PB610 without a MAC cannot connect; the toast is shown even for automatic
                // connects.
                showToastShort(getString(R.string.str120000000000019))
                return
            }
            if (showFailureToast) {
                // A user-started connect clears the automatic mark, so an auth failure from this
                // attempt shows the dialog.
                autoConnectInProgressMacs.remove(mac)
            }
        }
        if (!BleManager.Holder.instance.isBluetoothEnabled()) {
            Logger.d(logTag, "connectDevice: 蓝牙未开启，请求开启")
            // Holds the card while the system prompt is open; the result goes to
            // EnableBluetoothCallback.
            pendingConnectCard = cardInfo
            try {
                // This action string is the platform's standard request to enable Bluetooth.
                bluetoothEnableLauncher.launch(Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"))
            } catch (e: Exception) {
                Logger.e(logTag, "requestEnableBluetooth: ${e.message}")
                // If no activity can handle the request, the card is dropped and a toast is shown
                // instead of waiting for a result that will not come.
                pendingConnectCard = null
                showToastShort(getString(R.string.str100000000000178))
            }
            // The connect does not continue here; after Bluetooth is on it needs a new call.
            return
        }
        // Exceptions from performBleConnect are only logged and no toast is shown. Failures
        // reported by the connect calls go through handleConnectError.
        lifecycleScope.launch(Dispatchers.IO) {
            // Runs on Dispatchers.IO in the fragment lifecycle scope, so the connect keeps going
            // after the view is destroyed.
            try {
                performBleConnect(cardInfo, showFailureToast)
            } catch (e: Exception) {
                // Thrown exceptions are only logged; showFailureToast does not apply to them.
                Logger.e(logTag, "connectDevice: 异常: ${e.message}")
            }
        }
    }

    /**
     * Splits by device type: PB610 goes through powerBankBleManager with callbacks, the others
     * through the view model's Result.
     */
    private suspend fun performBleConnect(cardInfo: DeviceItem, showFailureToast: Boolean) {
        val homeDevice = cardInfo.homeDevice
        // Non-PB610 devices connect through viewModel.connectBle. Only a failed Result reaches
        // handleConnectError.
        if (homeDevice !is HomeDevice.BLEPB610Device) {
            // A success Result ends the method with nothing more to do; only a failure is passed
            // on with the caller's toast flag.
            viewModel.connectBle(homeDevice.device).exceptionOrNull()?.let {
                handleConnectError(it, showFailureToast)
            }
            return
        }
        // connectDevice already rejected a null MAC; this return repeats the check for the smart
        // cast.
        val mac = homeDevice.device.bleMac ?: return
        // The connected state is only logged; connect is called in both cases.
        val isAlreadyConnected = powerBankBleManager.checkConnected(mac)
        Logger.d(logTag, "performBleConnect: PB610 isAlreadyConnected=$isAlreadyConnected, mac=$mac")
        // onSuccess clears the auto-connect mark for this mac, so later auth failures are shown
        // to the user.
        powerBankBleManager.connect(
            mac,
            homeDevice.device.deviceModel,
            onSuccess = {
                autoConnectInProgressMacs.remove(mac)
                Logger.d(logTag, "performBleConnect: connected, deviceId=${cardInfo.deviceId}, mac=$mac")
            },
            onFailure = DevicesErrorCallback(this, showFailureToast) as (Throwable) -> Unit
        )
    }

    /**
     * Entry point for taps and automatic connects; missing permission is asked for before
     * connectDevice runs.
     */
    internal fun connectDeviceWithPermission(cardInfo: DeviceItem, showFailureToast: Boolean) {
        // Devices that don't request BLE permission skip the check.
        if (!cardInfo.homeDevice.requestBlePermission) {
            connectDevice(cardInfo, showFailureToast)
            return
        }
        if (!PermissionCheck.hasBlePermission(requireActivity())) {
            // Holds the card so the permission result (type 2) can connect it later.
            pendingConnectCard = cardInfo
            // After a grant the pending card is connected with showFailureToast true, whatever
            // flag this call had.
            showRequestBluetoothPermission(cardInfo.homeDevice, 2)
            return
        }
        connectDevice(cardInfo, showFailureToast)
    }

    /**
     * Shared by the view-model path and DevicesErrorCallback; the error is logged every time, the
     * toast only when asked.
     */
    fun handleConnectError(error: Throwable?, showFailureToast: Boolean) {
        Logger.e(logTag, "connectDevice: 连接失败, error=${error?.message}")
        if (showFailureToast) {
            showToastShort(getString(R.string.str100000000000023))
        }
    }

    /**
     * Example: track 150 px, 3 pages gives thumb 50 px and range 100; position 1 moves it 50 px,
     * position 2 moves it 100 px. With one page or no measured track it does nothing.
     */
    fun updateIndicatorThumb(position: Int) {
        if (indicatorThumbWidth > 0 && totalPageCount > 1) {
            val thumbWidth = binding.viewIndicatorThumb.layoutParams.width
            val range = (indicatorThumbWidth - thumbWidth).toFloat()
            // toFloat before dividing avoids integer division, which would give 0 for every
            // position before the last.
            binding.viewIndicatorThumb.translationX = position.toFloat() / (totalPageCount - 1) * range
        }
    }

    private fun updateIndicatorTrackState(pageCount: Int, position: Int) {
        // A single card or none needs no indicator; the early return leaves widths and
        // totalPageCount unchanged.
        if (pageCount <= 1) {
            binding.flPageIndicator.visibility = View.INVISIBLE
            return
        }
        // The track is sized in any mode, but made visible only in BIG_CARD.
        if (viewModel.viewMode.value == ViewMode.BIG_CARD) {
            binding.flPageIndicator.visibility = View.VISIBLE
        }
        // The track width is always the dp_50 dimension, and the thumb is an equal share of it.
        indicatorThumbWidth = resources.getDimensionPixelSize(R.dimen.dp_50)
        totalPageCount = pageCount
        // Integer division: a 150 px track with 4 pages gives 37 px, so the thumb can be slightly
        // short.
        val thumbWidth = indicatorThumbWidth / pageCount
        // Uses the ConstraintLayout params when the parent gives those, otherwise the existing
        // params with the same width.
        val params = (binding.flPageIndicator.layoutParams as? ConstraintLayout.LayoutParams)
            ?.apply { width = indicatorThumbWidth }
            ?: binding.flPageIndicator.layoutParams.apply { width = indicatorThumbWidth }
        binding.flPageIndicator.layoutParams = params
        // New FrameLayout params with the computed width, filling the track's height.
        binding.viewIndicatorThumb.layoutParams =
            FrameLayout.LayoutParams(thumbWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        // Places the thumb with the new sizes at once, before any page change.
        updateIndicatorThumb(position)
    }

    /**
     * Called from the list collector, the mode switch and page changes; only big-card mode shows a
     * card name in the title.
     */
    fun updateCardNameForPosition(position: Int) {
        if (viewModel.viewMode.value != ViewMode.BIG_CARD) return
        val card = deviceCardList.getOrNull(position)
        // A position past the list (e.g. 3 with 3 cards) or a null name falls back to the same
        // text used for an empty list.
        binding.tvDevicesName.text = card?.deviceName ?: getString(R.string.str100000000000163)
    }

    private fun adjustRecyclerViewPadding() {
        // Returns silently when the activity has no nav_bottom view or the fragment is detached.
        val navBottom = activity?.findViewById<View>(R.id.nav_bottom) ?: return
        // Posted so the navigation bar has been laid out; its height is 0 before layout.
        binding.root.post {
            // 为底部导航栏预留列表底部空间
            binding.rvDevices.setPadding(
                binding.rvDevices.paddingLeft,
                binding.rvDevices.paddingTop,
                binding.rvDevices.paddingRight,
                navBottom.height
            )
        }
    }

    // 宫格模式且有设备时显示底部遮罩
    private fun adjustEmptyDevicePosition() {
        // Reads both the current mode and the cached list, so it is called after either one
        // changes.
        val visible = viewModel.viewMode.value == ViewMode.GRID && deviceCardList.isNotEmpty()
        binding.viewBottomOverlay.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Only list mode shows a count in the title; big-card mode shows the card name instead.
     */
    private fun updateGridText() {
        if (viewModel.viewMode.value != ViewMode.GRID) return
        val text = if (deviceCardList.isEmpty()) {
            getString(R.string.str100000000000163)
        } else {
            // The count is passed as a string argument, e.g. 5 devices pass "5".
            getString(R.string.str120000000000021, deviceCardList.size.toString())
        }
        binding.tvDevicesName.text = text
    }

    /**
     * Bold only when a card name is shown, that is in BIG_CARD with at least one device.
     */
    private fun updateBoldText() {
        val isBold = deviceCardList.isNotEmpty() && viewModel.viewMode.value == ViewMode.BIG_CARD
        binding.tvDevicesName.setTypeface(null, if (isBold) Typeface.BOLD else Typeface.NORMAL)
    }

    /**
     * Refreshes only when the active network reports Wi-Fi, cellular or Ethernet transport; any
     * other case is treated as offline.
     */
    private fun triggerRefresh(fromPullRefresh: Boolean) {
        // A null manager, active network or capabilities object all fall through to the offline
        // toast.
        val manager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (manager != null) {
            val activeNetwork = manager.activeNetwork
            if (activeNetwork != null) {
                val capabilities = manager.getNetworkCapabilities(activeNetwork)
                if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                ) {
                    lifecycleScope.launch {
                        viewModel.refreshDevices()
                        if (fromPullRefresh) {
                            // The pull indicator is finished after refreshDevices returns, so it
                            // stays visible while the load runs.
                            binding.refreshLayout.finishRefresh()
                        }
                    }
                    // The return keeps the offline toast below from showing after a refresh has
                    // started.
                    return
                }
            }
        }
        showToastShort(getString(R.string.str100000000000051))
        if (fromPullRefresh) {
            // Ends the pull state at once, with arguments 0, false and null, since no load was
            // started.
            binding.refreshLayout.finishRefresh(0, false, null)
        }
    }

    /**
     * Records the last visited device, then opens the detail screen for its type: two types go to
     * AppRnPageLauncher.openSmartCharger, PB610 to a native route, USB power banks to
     * openPowerBank.
     */
    internal fun gotoDeviceDetails(homeDevice: HomeDevice<out DeviceInfo2>) {
        // 记录最近访问的设备身份信息
        viewModel.setLastVisitedDeviceIdentity(
            homeDevice.device.deviceId,
            homeDevice.device.productSerialNo
        )
        // A type not matched by any branch only gets the last-visited record.
        when (homeDevice) {
            is HomeDevice.RTCXZCDevice -> {
                // 根据 productSerialNo 从仓库查找对应的产品
                val productItem = productRepository.findProductBySerialNo(homeDevice.device.productSerialNo)
                // The safe cast yields null iotId and productKey when the extra is not a
                // DeviceExtraCloud.
                val deviceExtra = homeDevice.device.deviceExtra as? DeviceExtraCloud
                // An unknown product serial leaves productName and productSerialNo empty instead
                // of failing.
                val deviceInitInfo = DeviceInitInfoData(
                    productName = productItem?.name ?: "",
                    productSerialNo = productItem?.serialNo ?: "",
                    deviceMac = homeDevice.device.bleMac,
                    bleConnectState = BluetoothConnectionState.fromInt(homeDevice.bleStatus.value),
                    rtcxConnectState = homeDevice.status,
                    deviceCustomName = homeDevice.device.deviceName,
                    deviceType = homeDevice.device.deviceType,
                    extra = ExtraParams(
                        iotId = deviceExtra?.iotId,
                        productKey = deviceExtra?.productKey,
                        networkStatus = if (homeDevice.status.isOnline) 1 else 2
                    ),
                    deviceId = homeDevice.device.deviceId
                )

                // Guest flag and user id come from AuthManager at the time of the call; a missing
                // id becomes an empty string.
                val userInitInfo = UserInitInfoData(
                    isGuest = !GlobalContext.get().get<AuthManager>().isUserLogin,
                    userId = GlobalContext.get().get<AuthManager>().userId ?: "",
                    language = GlobalContext.get().get<AppSettings>().currentLanguage,
                    theme = "auto"
                )

                // The device and user data are bundled as the initial props for the launched page.
                val props = NativeInitialPropsData(deviceInitInfo, userInitInfo)
                // The page is launched from the host activity, keyed by deviceId.
                AppRnPageLauncher.openSmartCharger(requireActivity(), homeDevice.device.deviceId, props)
            }
            is HomeDevice.BLEZCDevice -> {
                // 根据 productSerialNo 从仓库查找对应的产品
                val productItem = productRepository.findProductBySerialNo(homeDevice.device.productSerialNo)
                // Same props as the branch above, but with no connection status and a fixed
                // networkStatus of 2, the value that branch uses for offline.
                val deviceInitInfo = DeviceInitInfoData(
                    productName = productItem?.name ?: "",
                    productSerialNo = productItem?.serialNo ?: "",
                    deviceMac = homeDevice.device.bleMac,
                    bleConnectState = BluetoothConnectionState.fromInt(homeDevice.bleStatus.value),
                    deviceCustomName = homeDevice.device.deviceName,
                    deviceType = homeDevice.device.deviceType,
                    extra = ExtraParams(
                        networkStatus = 2
                    ),
                    deviceId = homeDevice.device.deviceId
                )
                // Built the same way as the user data in the branch above.
                val userInitInfo = UserInitInfoData(
                    isGuest = !GlobalContext.get().get<AuthManager>().isUserLogin,
                    userId = GlobalContext.get().get<AuthManager>().userId ?: "",
                    language = GlobalContext.get().get<AppSettings>().currentLanguage,
                    theme = "auto"
                )

                // Bundles the device and user data as initial props.
                val props = NativeInitialPropsData(deviceInitInfo, userInitInfo)
                // Uses the same launcher entry as the branch above.
                AppRnPageLauncher.openSmartCharger(requireActivity(), homeDevice.device.deviceId, props)
            }
            is HomeDevice.BLEPB610Device -> {
                // PB610 原生详情页（传递设备 MAC）
                val mac = homeDevice.device.bleMac
                // The detail route gets the MAC under extra_device_mac; without one only a toast
                // is shown.
                if (mac != null) {
                    // Navigates to the PB610 detail route.
                    DeviceRoute.PB610Detail.navigate { putParams("extra_device_mac", mac) }
                } else {
                    // Same toast as a PB610 connect without a MAC.
                    showToastShort(getString(R.string.str120000000000019))
                }
            }
            is HomeDevice.USBPBDevice -> {
                // The detail page takes only the id and serial number, not the full props.
                Logger.d(logTag, "gotoDeviceDetails: USBPBDevice(id=${homeDevice.device.deviceId}), navigating to RN container")
                // Opens the power bank page with the device id and product serial.
                AppRnPageLauncher.openPowerBank(requireActivity(), homeDevice.device.deviceId, homeDevice.device.productSerialNo)
            }
        }
    }

    /**
     * 显示设备卡片的「更多」菜单。
     * 离线且蓝牙已连接时额外展示「断开连接」。
     */
    private fun showMoreMenu(homeDevice: HomeDevice<out DeviceInfo2>) {
        // Disconnect is offered only when the device is offline but has an active Bluetooth link.
        val showDisconnect = homeDevice.status.isOffline && homeDevice.bleStatus.isConnected
        // Rename and delete are always present; disconnect sits between them when shown.
        val items = buildList {
            add(UActionItem("rename_device", R.drawable.ic_uikit_edit, getString(R.string.str100000000000046), false))
            if (showDisconnect) {
                add(UActionItem("disconnect_device", R.drawable.link_unlink_m, getString(R.string.str100000000000045), false))
            }
            add(UActionItem("delete_device", R.drawable.ic_uikit_delete, getString(R.string.str100000000000012), false))
        }
        // INSTANT mode; the sheet title is the device's own name.
        val sheet = UActionSheet.newInstance(
            items,
            homeDevice.device.deviceName,
            mode = UActionSheet.Mode.INSTANT
        )
        // Shown on the activity's fragment manager, like the auth dialog.
        val supportFragmentManager = requireActivity().supportFragmentManager
        // Click handling is attached while showing; actions are matched by string item id.
        sheet.show(supportFragmentManager) {
            // Rename opens the detail screen; there is no separate rename dialog here.
            onItemClick = { item ->
                when (item.itemId) {
                    "rename_device" -> gotoDeviceDetails(homeDevice)
                    "disconnect_device" -> {
                        // Disconnect acts only on PB610 devices with a MAC; for other types the
                        // item does nothing.
                        if (homeDevice is HomeDevice.BLEPB610Device) {
                            homeDevice.device.bleMac?.let { powerBankBleManager.disconnect(it) }
                        }
                    }
                    "delete_device" -> {
                        // Delete unbinds in the view lifecycle scope; the result comes back
                        // through UnbindFailed or UnbindSuccess.
                        viewLifecycleOwner.lifecycleScope.launch {
                            viewModel.unbindDevice(homeDevice.device.deviceId)
                        }
                    }
                }
            }
        }
    }

    /**
     * 请求蓝牙相关权限；permissionType 为 0 时授权后进入详情页，为 2 时授权后连接待连接的卡片。
     */
    internal fun showRequestBluetoothPermission(homeIDevice: HomeDevice<out DeviceInfo2>, permissionType: Int) {
        // Runs in the fragment lifecycle scope, so a result that arrives after the view is gone is
        // still handled.
        lifecycleScope.launch {
            // Bluetooth and Location are requested together; any result other than Granted does
            // nothing.
            val result = this@DevicesFragment.requestPermissions(
                arrayOf(Permission.Bluetooth, Permission.Location)
            )
            // A permissionType other than 0 or 2 is ignored even when granted.
            if (result is PermissionResult.Granted) {
                when (permissionType) {
                    0 -> gotoDeviceDetails(homeIDevice)
                    2 -> {
                        // Reads the card saved by connectDeviceWithPermission; it is cleared only
                        // on this path, so after a denial it stays set.
                        val card = pendingConnectCard
                        if (card != null) {
                            // Connects with toasts on, even if the original request had them off.
                            connectDevice(card, showFailureToast = true)
                        }
                        // Cleared right after use so a later grant cannot reconnect the same card.
                        pendingConnectCard = null
                    }
                }
            }
        }
    }

    /**
     * Holds handlers that need no fragment instance.
     */
    companion object {
        /** The empty list's tap (DevicesClickListener): the add-device page. */
        @JvmStatic
        fun onBigCardEmptyClick(view: View) {
            // Goes to the same add-device route as the add button.
            navigateTo(Route.AddDevice)
        }
    }
}
