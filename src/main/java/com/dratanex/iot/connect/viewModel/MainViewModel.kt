/*
 * Holds the main screen's tab selection and registers USB-attached power banks as local devices.
 * switchTab writes the "tab" handle key that tabFlow mirrors, so the UI reads the current tab from
 * tabFlow and changes it only through switchTab. addUsbDeviceToList checks its inputs, resolves a
 * model and an image, and binds the device through DeviceRepository. On success it emits the
 * serial number and display name on navigateToUsbRnEvent, which a collector must already be
 * listening to for navigation to happen.
 */
package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import logging.AppLogger
import app.device.product.PowerBankModel
import org.koin.core.annotation.KoinViewModel
import org.koin.core.context.GlobalContext
import savedstate.SavedStateDelegate

/**
 * 主页 ViewModel。
 *
 * 状态保存到 SavedStateHandle：
 * - [isUsbDialogShowing]         — USB 设备 Dialog 是否正在展示
 * - [handledUsbDevicePath]       — 已处理的 USB 设备路径
 * - [hasUsbObserverPaused]       — 是否已经暂停过 USB 观察者
 *
 * 瞬时事件（[_navigateToUsbRnEvent]）不通过 SavedStateHandle 持久化。
 */
@KoinViewModel
class MainViewModel(
    savedStateHandle: SavedStateHandle
) : BaseViewModel(savedStateHandle) {
    var isUsbDialogShowing by SavedStateDelegate(savedStateHandle, false)
    var handledUsbDevicePath: String? by SavedStateDelegate(savedStateHandle, null)
    var hasUsbObserverPaused by SavedStateDelegate(savedStateHandle, false)

    /**
     * Event is left out, so visibleTabsFlow exposes only Device and Mine; nothing in this class
     * changes the list.
     */
    private val tabList = MutableStateFlow(listOf(MainTab.Device, MainTab.Mine))
    val visibleTabsFlow:StateFlow<List<MainTab>> = tabList.asStateFlow()
    /**
     * Mirrors the "tab" handle entry and defaults to Device when the key is absent; the lazy block
     * runs during construction, because tabFlow reads it straight away.
     */
    private val tab: StateFlow<Any> by lazy {
        val savedTab = savedStateHandle.getStateFlow("tab", MainTab.Device)
        // With SharingStarted.Lazily, copying from the handle's flow starts at the first
        // collector, and the flow is seeded with the value present at that moment.
        savedTab.stateIn(viewModelScope, SharingStarted.Lazily, savedTab.value)
    }
    val tabFlow: StateFlow<Any> = tab
    /**
     * Must write the same "tab" key that is read above, so that tabFlow emits the new tab.
     */
    fun switchTab(tab: MainTab) {
        savedStateHandle["tab"] = tab
    }

    /**
     * The flow has no replay and no buffer. If nothing collects, emit returns at once and the
     * event is lost; otherwise emit waits until every collector has taken the event.
     */
    private val _navigateToUsbRnEvent =
        MutableSharedFlow<Pair<String, String>>() //一次性事件：设备保存后导航
    val navigateToUsbRnEvent: SharedFlow<Pair<String, String>> = _navigateToUsbRnEvent.asSharedFlow()
    companion object {
        private const val TAG = "MainViewModel"
    }

    /**
     * 根据 USB 设备序列号和产品内部代码，将设备保存为本地设备，保存成功后发出导航事件。
     *
     * - serialNumber 为空白、productInternalCode 为 null/空白或匹配不到产品型号时，直接跳过
     * - 产品图片按 productInternalCode 从产品表中查找
     * - productName 为空白时使用 "DRATANEX " + 型号类名作为设备名
     *
     * @param serialNumber 设备序列号
     * @param productName  产品名称
     * @param productInternalCode 产品内部代码，转大写后用于匹配产品型号
     */
    fun addUsbDeviceToList(
        serialNumber: String,
        productName: String,
        productInternalCode: String? = null
    ) {
        // The checks, lookups and save run in a coroutine started from viewModelScope with
        // Dispatchers.IO. Each early return only ends that coroutine and reports nothing back to
        // the caller.
        viewModelScope.launchCoroutine(Dispatchers.IO) {
            if (serialNumber.isBlank()) {
                AppLogger.e(TAG, "addUsbDeviceToList: invalid sn=$serialNumber, skip")
                return@launchCoroutine
            }

            // 第一步：检查产品内部代码是否为 null 或空白
            if (productInternalCode == null || productInternalCode.isBlank()) {
                AppLogger.e(TAG, "addUsbDeviceToList: productInternalCode is null/blank, skip")
                return@launchCoroutine
            }

            // 第二步：将 productInternalCode 统一转大写，匹配 name
            val productInternalCodeUpper = productInternalCode.uppercase()

            // 第三步：查找对应的产品型号
            val deviceModel=PowerBankModel.PowerBankModelLookup.findByName(productInternalCodeUpper)
            // Matching uses the uppercase form, so "abc" is looked up as "ABC". A null result and
            // UnknownDeviceModel both count as no match.
            if (deviceModel == null || deviceModel == PowerBankModel.UnknownDeviceModel) {
                AppLogger.e(TAG, "addUsbDeviceToList: no matching DeviceModel for code=$productInternalCode, skip")
                return@launchCoroutine
            }
            // ── 按产品内部代码在数据库中查找产品 ──
            val koin = GlobalContext.get()
            val rootScope = koin.scopeRegistry.rootScope
            val productRepository=rootScope.get<ProductRepository>()
            // Tries the code as passed and then its uppercase form, so a product stored under
            // either spelling is found; if neither is found, the image becomes an empty string.
            val product = productRepository.findProductBySerialNo(productInternalCode)
                ?: productRepository.findProductBySerialNo(productInternalCode.uppercase())
            val productImage=product?.image.orEmpty()

            AppLogger.e(TAG,"addUsbDeviceToList: sn=$serialNumber, productSerialNo=${deviceModel.getDisplayName()}, deviceType=${deviceModel.getCode()}, inputCode=$productInternalCode, image=$productImage")

            // Both repositories come from the Koin root scope through GlobalContext, so Koin must
            // be started before this coroutine runs.
            val koinInstance = GlobalContext.get()
            val rootScopeInstance = koinInstance.scopeRegistry.rootScope
            val deviceRepository=rootScopeInstance.get<DeviceRepository>()
            // A blank productName falls back to "DRATANEX " plus the model's runtime class simple
            // name.
            val resolvedDeviceName = productName.ifBlank { "DRATANEX ${deviceModel::class.java.simpleName}" }
            // The model's display name is stored as productSerialNo and its code as deviceType,
            // not the raw input code.
            val saveResult = deviceRepository.bindLocalDevice(
                sn = serialNumber,
                deviceName = resolvedDeviceName,
                productSerialNo = deviceModel.getDisplayName(),
                deviceType = deviceModel.getCode(),
                image = productImage
            )

            // Navigation is emitted only after a successful save; on failure only the exception
            // message is logged.
            if (saveResult.isSuccess) {
                AppLogger.e(TAG,
                    "addUsbDeviceToList: device saved, emit navigate event (sn=$serialNumber, code=${deviceModel.getDisplayName()})"
                )
                _navigateToUsbRnEvent.emit(Pair(serialNumber, deviceModel.getDisplayName()))
            } else {
                AppLogger.e(TAG, "addUsbDeviceToList: save failed: ${saveResult.exceptionOrNull()?.message}")
            }
        }
    }
}
