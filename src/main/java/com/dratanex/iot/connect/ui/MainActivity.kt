/*
 * Hosts the app's main tabbed screen and reacts to results from its view models and to USB device
 * discovery. On a fresh start it initializes the app and, for a signed-in user, starts a version
 * check and a forced account-merge check. The results come back through flows collected in
 * initObserver, which show a consent dialog or an upgrade dialog, or open the merge page. The
 * visible tab list from MainViewModel builds the bottom bar and pager once, and tabFlow then
 * drives selection through selectTab. A single coroutine filters each authenticated USB device
 * through path, identity, lifecycle, binding and product checks before it offers the found-device
 * dialog, while onResume clears stale dialogs and asks the manager to check again.
 */
package com.dratanex.iot.connect.ui

import app.auth.AuthManager
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.route.CommonRoute
import app.route.WebType
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.common.ext.collectEffectInLifecycle
import com.dratanex.common.ext.collectInLifecycle
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.device.usb.USBDeviceDiscoveryEvent
import com.dratanex.device.usb.USBDeviceManager
import com.dratanex.device.usb.USBDeviceIdentity
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.adapter.MainPagerAdapter
import com.dratanex.iot.connect.base.AppInitializer
import com.dratanex.iot.connect.base.BaseBindingActivity
import com.dratanex.iot.connect.rn.AppRnPageLauncher
import com.dratanex.iot.connect.ui.dialog.AppUpgradeDialog
import com.dratanex.iot.connect.ui.dialog.findUsbDeviceFoundDialog
import com.dratanex.iot.connect.ui.dialog.showUsbDeviceFoundDialog
import com.dratanex.iot.connect.ui.user.AccountMergeWebActivity
import com.dratanex.iot.connect.viewModel.HomeViewModel
import com.dratanex.iot.connect.viewModel.MainTab
import com.dratanex.iot.connect.viewModel.MainViewModel
import com.dratanex.uikit.dialog.CommonDialogFragment
import com.dratanex.uikit.dialog.DialogPriorityManager
import com.dratanex.uikit.dialog.DialogState
import databinding.ActivityMainBinding
import devicebind.showDeviceBindConfirmDialog
import events.AppEvents
import events.EventChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import logging.AppLogger
import navigation.navigate
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.GlobalContext
import pairing.PairingDialogHost
import app.device.product.PowerBankModel
import richtext.DialogTextItem
import route.AppRoute
import prefs.AppSettings
import com.dratanex.iot.connect.data.TabItem
import upgrade.UpgradeRequirement
import upgrade.VersionRules
import linktext.buildLinkedText
import util.ByteArrayUtils

/**
 * Implements PairingDialogHost so that the shared pairingHost reference can route
 * showPairingInvalidDialog here, but only while this activity is resumed.
 */
class MainActivity : BaseBindingActivity<ActivityMainBinding>(), PairingDialogHost {
    companion object {
        /**
         * Navigates to the entry route with FLAG_ACTIVITY_CLEAR_TOP, which finishes any activities
         * above an existing instance of the target in the task.
         */
        fun openEntryScreen(activity: Activity) {
            AppRoute.Entry.navigate { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) }
        }

        /**
         * Maps a tab to its position in the current tabs list, not to its enum position, and
         * ignores a tab that is absent (indexOf gives -1). Example: with tabs [Device, Mine]
         * because Event is hidden, selecting Mine gives index 1.
         */
        fun selectTab(activity: MainActivity, tab: MainTab) {
            val index = activity.tabs.indexOf(tab).takeIf { it >= 0 } ?: return
            // The pager and the bottom bar are both set because the bar's listener shown in
            // initData only pushes changes from the bar to the pager, never back.
            activity.binding.vpMain.currentItem = index
            activity.binding.navBottom.setSelectedIndex(index)
        }
    }

    val mainViewModel : MainViewModel by viewModel()
    private val homeViewModel: HomeViewModel by viewModel()
    /**
     * Obtained lazily through USBDeviceManager.getInstance(), the same accessor used later when an
     * unsupported product is closed.
     */
    private val usbDeviceManager: USBDeviceManager by lazy { USBDeviceManager.getInstance() }
    /**
     * Holds the discovery collector so that onCreate does not launch a second one while this one
     * is still active.
     */
    private var usbEventJob: Job? = null
    /**
     * Non-null while the consent dialog is built or shown, which stops a repeated emission from
     * stacking another dialog. It is cleared when the dialog reports the idle, empty or cancel
     * state.
     */
    private var userInfoDialog : CommonDialogFragment? = null
    /**
     * Visible tabs in display order, replaced on each visibleTabsFlow emission. selectTab indexes
     * into this list, so it must be set before selection runs.
     */
    private var tabs : List<MainTab> = emptyList()

    override fun createBinding(): ActivityMainBinding =
        ActivityMainBinding.inflate(layoutInflater)

    override fun initObserver() {
        collectEffectInLifecycle(EventChannel.events) { event ->
            when(event){
                is AppEvents.LanguageChanged -> {
                    // The locale is applied before recreate() so that the recreated views inflate
                    // with the new language.
                    EventChannel.reset()
                    applyAppLocale(false)
                    recreate()
                }
            }
        }

        // Only a true value runs the information comparison, so it happens after products have
        // loaded.
        collectEffectInLifecycle(homeViewModel.productLoadOk) {
            if (it){
                homeViewModel.compareDratanexInformation()
            }
        }

        // Receives the keys of the documents to present; an empty list shows nothing.
        collectEffectInLifecycle(homeViewModel.updateDratanexInformation) {
            if (it.isNotEmpty()) {
                if (userInfoDialog == null) {
                    val sb = StringBuilder()
                    val links = ArrayList<DialogTextItem>()
                    val colorV = getColor(R.color.color_font_primary)
                    // Each known key, in its plain or _overseas form, maps to one label, and
                    // unknown keys map to an empty string that is skipped. Example:
                    // [privacy_policy, user_agreement] yields two labels joined by "、". A key
                    // given in both forms adds its label twice.
                    for (key in it) {
                        val label = when (key) {
                            "user_agreement",
                            "user_agreement_overseas" -> getString(R.string.str120000000000034)
                            "privacy_policy",
                            "privacy_policy_overseas" -> getString(R.string.str120000000000033)
                            "personal_information_collection_list",
                            "personal_information_collection_list_overseas" -> getString(R.string.str120000000000032)
                            "personal_information_sharing_list",
                            "personal_information_sharing_list_overseas" -> getString(R.string.str120000000000090)
                            else -> ""
                        }
                        if (label.isNotEmpty()) {
                            if (sb.isNotEmpty()) {
                                sb.append("、")
                            }
                            sb.append(label)
                        }
                    }
                    // The joined labels fill a placeholder in a template string. Links are then
                    // found by searching the finished text, so a label that the template itself
                    // contains is linked even when no key produced it.
                    val contentText = getString(R.string.str120000000000110, sb.toString())
                    // Each label found in the text becomes a link to its web page
                    val privacyLabel = getString(R.string.str120000000000033)
                    if (contentText.contains(privacyLabel)) {
                        links.add(
                            DialogTextItem(privacyLabel, colorV) {
                                CommonRoute
                                    .start(AppRoute.Web.WebActivity())
                                    .setParams(AppRoute.Web.Params(WebType.PRIVACY_POLICY_URL))
                                    .compose()
                            }
                        )
                    }
                    val agreementLabel = getString(R.string.str120000000000034)
                    if (contentText.contains(agreementLabel)) {
                        links.add(
                            DialogTextItem(agreementLabel, colorV) {
                                CommonRoute
                                    .start(AppRoute.Web.WebActivity())
                                    .setParams(AppRoute.Web.Params(WebType.TERMS_OF_USE))
                                    .compose()
                            }
                        )
                    }
                    val collectionLabel = getString(R.string.str120000000000032)
                    if (contentText.contains(collectionLabel)) {
                        links.add(
                            DialogTextItem(collectionLabel, colorV) {
                                CommonRoute
                                    .start(AppRoute.Web.WebActivity())
                                    .setParams(
                                        AppRoute.Web.Params(
                                            type = WebType.PERSONAL_INFORMATION_COLLECTION_LIST_URL,
                                            title = getString(R.string.str100000000000131)
                                        )
                                    )
                                    .compose()
                            }
                        )
                    }
                    val sharingLabel = getString(R.string.str120000000000090)
                    if (contentText.contains(sharingLabel)) {
                        links.add(
                            DialogTextItem(sharingLabel, colorV) {
                                CommonRoute
                                    .start(AppRoute.Web.WebActivity())
                                    .setParams(
                                        AppRoute.Web.Params(
                                            type = WebType.PERSONAL_INFORMATION_SHARING_LIST_URL,
                                            title = getString(R.string.str120000000000090)
                                        )
                                    )
                                    .compose()
                            }
                        )
                    }
                    // buildLinkedText receives the full text plus the label and action pairs found
                    // in it, in the order they were added above.
                    val content = buildLinkedText(contentText, links)
                    // The dialog is not cancelable, so the user must choose one of the two
                    // buttons.
                    userInfoDialog = CommonDialogFragment.create(
                        title = getString(R.string.str100000000000007),
                        content = content,
                        primaryText = getString(R.string.str100000000000071),
                        secondaryText = getString(R.string.str100000000000037),
                        cancelable = false,
                    )
                    // The dialog is queued through the priority mechanism with priority 10 and
                    // emits its state changes; the upgrade dialog uses 5.
                    lifecycleScope.launchCoroutine(Dispatchers.Main) {
                        userInfoDialog?.let { dialog ->
                            dialog.showFlowWithPriority(
                                supportFragmentManager,
                                "user_information",
                                priorityOverride = 10,
                            ).collect { state ->
                                if (state is DialogState.IdleState<*>) {
                                    // The idle state records the information as accepted and
                                    // clears the guard, so a later update can show the dialog
                                    // again.
                                    homeViewModel.setDratanexInformation()
                                    userInfoDialog = null
                                } else if (state is DialogState.EmptyState<*> || state is DialogState.CancelState<*>) {
                                    // The empty and cancel states clear the guard first and then
                                    // sign the user out to the login screen.
                                    userInfoDialog = null
                                    logOutToLoginActivity()
                                }
                            }
                        }
                    }
                }
            }
        }

        // A true result opens the account merge page with the forceMerge extra set to true.
        collectEffectInLifecycle(homeViewModel.forceMergeResult) { mergeData ->
            if (mergeData) {
                val intent = Intent(this, AccountMergeWebActivity::class.java)
                intent.putExtra("forceMerge", true)
                startActivity(intent)
            }
        }

        collectEffectInLifecycle(homeViewModel.appVersionResult) { result ->
            result.onSuccess { appVersionBean ->
                if (appVersionBean == null) return@onSuccess
                // A response without a version code is ignored, with no toast and no change to the
                // stored URL.
                val newVersionCode = appVersionBean.versionCode ?: return@onSuccess
                // The installed version comes from PackageInfo. If the package cannot be found, -1
                // is used, so any server version counts as newer.
                val currentVersionCode = try {
                    packageManager.getPackageInfo(packageName, 0).versionCode
                } catch (e: PackageManager.NameNotFoundException) {
                    -1
                }
                // Example: server 120 against installed 118 enters the upgrade branch and stores
                // the download URL, while 118 against 118 clears the stored URL.
                if (newVersionCode > currentVersionCode) {
                    val versionCode = appVersionBean.versionCode
                    val fileUrl = appVersionBean.fileUrl
                    val versionRemark = appVersionBean.versionName
                    val updateContent = appVersionBean.changeList
                    val forceMode = appVersionBean.upgradeMode
                    val appSettings = GlobalContext.get().get<AppSettings>()
                    // The download URL, or an empty string when it is absent, is stored whether or
                    // not a dialog is shown.
                    appSettings.updateFileUrl = fileUrl ?: ""
                    // Modes 2 and 3 show an optional upgrade dialog, mode 4 a forced one
                    when (forceMode) {
                        // Mode 1 only stores the URL and shows nothing; a mode value outside 1 to
                        // 4 likewise shows nothing.
                        1 -> {}
                        2 -> {
                            // upgradeDialogShow stays true until the first prompt, and
                            // firstVersionCode records the highest version already prompted for.
                            // Example: after a prompt for 120, another 120 stays quiet, while 121
                            // prompts again and is recorded.
                            val firstVersion = appSettings.upgradeDialogShow
                            val versionCodeDialogSize = appSettings.firstVersionCode
                            if (firstVersion) { // 当第一次
                                showAppUpgradeDialog(versionRemark!!, updateContent!!, fileUrl!!, false)
                                appSettings.firstVersionCode = versionCode!!
                                appSettings.upgradeDialogShow = false
                            } else {
                                if (versionCode!! > versionCodeDialogSize) {
                                    appSettings.firstVersionCode = versionCode
                                    showAppUpgradeDialog(versionRemark!!, updateContent!!, fileUrl!!, false)
                                }
                            }
                        }
                        3 -> {
                            // Mode 3 prompts on every result and keeps no record of it.
                            showAppUpgradeDialog(versionRemark!!, updateContent!!, fileUrl!!, false)
                        }
                        4 -> {
                            // Mode 4 passes isForceUpdate as true to the dialog.
                            showAppUpgradeDialog(versionRemark!!, updateContent!!, fileUrl!!, true)
                        }
                    }
                } else {
                    // When no newer version exists, the stored download URL is cleared.
                    val appSettings = GlobalContext.get().get<AppSettings>()
                    appSettings.updateFileUrl = ""
                }
            }
            // A failure shows a toast, while a success with a null body stays silent.
            if (result.exceptionOrNull() != null) {
                showToastShort(getString(R.string.str100000000000051))
            }
        }

        // Each event carries a serial and a product code, and it opens the power bank page for
        // that device.
        collectEffectInLifecycle(mainViewModel.navigateToUsbRnEvent) { (sn, productCode) ->
            AppLogger.log("MainActivity", "navigateToUsbRnEvent: received sn=$sn, code=$productCode, starting RN page")
            AppRnPageLauncher.openPowerBank(this, sn, productCode)
        }

        collectInLifecycle(mainViewModel.visibleTabsFlow) { visibleTabs ->
            tabs = visibleTabs
            // The bar and pager are built only on the first emission. Later emissions only replace
            // tabs, which selectTab then uses for index lookups.
            if (binding.vpMain.adapter == null) {
                val tabItems = visibleTabs.map { tab ->
                    when (tab) {
                        MainTab.Device -> TabItem(tab,R.string.str100000000000087,R.drawable.tab_devices,R.drawable.tab_devices_select)
                        MainTab.Event -> TabItem(tab,R.string.str120000000000103,R.drawable.tab_events, R.drawable.tab_events_select)
                        MainTab.Mine -> TabItem(tab,R.string.str100000000000140,R.drawable.tab_mine, R.drawable.tab_mine_select)
                    }
                }
                binding.navBottom.setTabs(tabItems)
                binding.vpMain.adapter = MainPagerAdapter(this@MainActivity, tabItems)
                (mainViewModel.tabFlow.value as? MainTab)?.let { selectTab(this@MainActivity, it) }
            }
        }

        // tabFlow holds an untyped value, so only MainTab values are acted on. A selection that
        // arrives before the adapter exists is applied again when the adapter is built.
        collectInLifecycle(mainViewModel.tabFlow) { tab ->
            (tab as? MainTab)?.let { selectTab(this@MainActivity, it) }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        binding.navBottom.clipToOutline = true
        // Swiping is turned off, so pages change only through the bottom bar and selectTab.
        binding.vpMain.isUserInputEnabled = false
        // Keeps one page on each side of the current page alive off-screen.
        binding.vpMain.offscreenPageLimit = 1
        // Tapping a tab in the bar scrolls the pager to the matching page with animation.
        binding.navBottom.setOnTabSelectedListener { index ->
            binding.vpMain.setCurrentItem(index, true)
        }
    }

    override fun showAppUpgradeDialog(
        versionName: String?,
        updateContent: String?,
        url: String?,
        isForceUpdate: Boolean
    ) {
        // The values travel as fragment arguments, so the dialog can read them again after it is
        // recreated.
        val dialog = AppUpgradeDialog().apply {
            arguments = bundleOf(
                "versionName" to versionName,
                "updateContent" to updateContent,
                "url" to url,
                "isForceUpdate" to isForceUpdate,
            )
        }
        lifecycleScope.launchCoroutine(Dispatchers.Main) {
            dialog.showFlowWithPriority(
                supportFragmentManager,
                "app_upgrade",
                priorityOverride = 5,
            ).collect { state ->
                if (state is DialogState.IdleState<*>) {
                    // On the idle state, the download URL is opened with ACTION_VIEW.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This block runs only on a fresh start and not after recreation, for example after a
        // language change, so initialization and the checks are not repeated.
        if (savedInstanceState == null) {
            AppInitializer.init(application)
            val userId = GlobalContext.get().get<AuthManager>().userId ?: ""
            // A signed-out user only refreshes the country configuration, while a signed-in user
            // gets the upgrade check and the merge check.
            if (userId.isEmpty()){
                refreshCountryConfig()
            }
            if (userId.isNotEmpty()) {
                // Receives the user id, the installed version code (or -1 when the package lookup
                // fails) and the version name.
                homeViewModel.versionCheckUpgrade(
                    userId,
                    try {
                        packageManager.getPackageInfo(packageName, 0).versionCode
                    } catch (e: PackageManager.NameNotFoundException) {
                        -1
                    },
                    packageManager.getPackageInfo(packageName, 0).versionName!!
                )
                homeViewModel.checkForceMergeAccount()
            }
        }

        // Collect USB discovery events and offer newly found devices
        val existingJob = usbEventJob
        // Returns early while a collector is still running, which leaves nothing else in onCreate
        // to do.
        if (existingJob?.isActive == true) return

        // The collector runs in lifecycleScope, so it stops when the activity is destroyed.
        usbEventJob = lifecycleScope.launchCoroutine {
            usbDeviceManager.deviceState.collect { state ->
                when (state) {
                    is USBDeviceDiscoveryEvent.Authenticated -> {
                        AppLogger.log(
                            "MainActivity",
                            ">>> COLLECTOR Authenticated: product=${state.productName}, eventPath=${state.devicePath}, eventSN=${state.serialNumber}, handledPath=${usbDeviceManager.deviceSerial}, handledSN=${usbDeviceManager.cachedSerialNo}, lifecycleState=${lifecycle.currentState}"
                        )

                        // Skip if same device path
                        if (state.devicePath == usbDeviceManager.deviceSerial) {
                            AppLogger.log("MainActivity", ">>> SKIP: path match (${state.devicePath})")
                            return@collect
                        }

                        // queryProperty turns the event's serial into a device id; a null result
                        // drops the event.
                        val deviceId = usbDeviceManager.queryProperty(state.serialNumber)
                        if (deviceId == null) {
                            return@collect
                        }

                        // Check identity match (device id + productInternalCode)
                        val trimmedDeviceId = deviceId.trim().takeIf { it.isNotEmpty() }
                        // The product code is trimmed and uppercased, so ab12 and AB12 form the
                        // same identity. Both parts must be non-blank, or the event is dropped.
                        val normalizedProductCode = state.productInternalCode
                            ?.trim()
                            ?.uppercase()
                            ?.takeIf { it.isNotEmpty() }

                        val currentIdentity = if (trimmedDeviceId != null && normalizedProductCode != null) {
                            USBDeviceIdentity(trimmedDeviceId, normalizedProductCode)
                        } else {
                            null
                        }
                        if (currentIdentity == null) {
                            return@collect
                        }

                        // An identity equal to the stored connectionMonitor means the same device
                        // seen on a new path. Only deviceSerial is updated, and no dialog is
                        // shown.
                        if (currentIdentity == usbDeviceManager.connectionMonitor) {
                            AppLogger.log("MainActivity", ">>> SKIP: identity match ($currentIdentity), updating path")
                            usbDeviceManager.deviceSerial = state.devicePath
                            return@collect
                        }

                        // Check lifecycle: only show dialog when RESUMED
                        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            AppLogger.log("MainActivity", ">>> SKIP: not RESUMED (state=${lifecycle.currentState})")
                            return@collect
                        }

                        AppLogger.log("MainActivity", ">>> PROCEEDING to show dialog: deviceId=$deviceId")

                        // The path, id and identity are recorded before the binding and product
                        // checks, so a device rejected below still matches the path and identity
                        // checks on later events and stays quiet.
                        usbDeviceManager.deviceSerial = state.devicePath
                        usbDeviceManager.cachedSerialNo = deviceId
                        usbDeviceManager.connectionMonitor = currentIdentity

                        val deviceRepository = GlobalContext.get().get<DeviceRepository>()
                        // A device already present in the repository with the same serial and
                        // product code is not offered again.
                        if (deviceRepository.findDeviceByIdentity(currentIdentity.getSerialNumber(), currentIdentity.productInternalCode) != null) {
                            AppLogger.log("MainActivity", "USB device already bound (identity=$currentIdentity), skip dialog")
                            return@collect
                        }

                        val protocolDeviceId = usbDeviceManager.queryProperty(state.serialNumber)
                        if (protocolDeviceId == null) {
                            AppLogger.log("MainActivity", "showUsbDeviceFoundDialog: protocol SN missing, skip dialog")
                            return@collect
                        }
                        // This is the trimmed, original-case code. The product lookup below
                        // tries it as-is first, then uppercased.
                        val productCode = state.productInternalCode?.trim()?.takeIf { it.isNotEmpty() }
                        if (productCode == null) {
                            AppLogger.log("MainActivity", "showUsbDeviceFoundDialog: productInternalCode is null/blank, skip dialog")
                            return@collect
                        }

                        val productRepository = GlobalContext.get().get<ProductRepository>()
                        val dbConfig =
                            productRepository.findProductBySerialNo(productCode)
                                ?: productRepository.findProductBySerialNo(
                                    productCode.uppercase()
                                )

                        // Both a configured product and a model listed in allTypes are required;
                        // otherwise the manager is closed and the event is dropped.
                        val usbModel = PowerBankModel.PowerBankModelLookup.findByName(productCode)
                        if (dbConfig == null || usbModel !in PowerBankModel.PowerBankType.allTypes) {
                            USBDeviceManager.getInstance().close()
                            AppLogger.log(
                                "MainActivity",
                                "showUsbDeviceFoundDialog: unsupported product, " +
                                    "productConfigured=${dbConfig != null}, " +
                                    "usbModelSupported=${usbModel in PowerBankModel.PowerBankType.allTypes}, skip"
                            )
                            return@collect
                        }

                        // A product whose rules report REQUIRED is not offered from here.
                        if (VersionRules.checkUpgrade(productCode, productRepository) == UpgradeRequirement.REQUIRED) {
                            AppLogger.log("MainActivity", "showUsbDeviceFoundDialog: skip because App upgrade is required")
                            return@collect
                        }

                        // The configured name is preferred. When it is blank, a fixed prefix is
                        // combined with the model's class name, or with the event's product name
                        // when the model is UnknownDeviceModel.
                        val displayName = dbConfig.name.takeIf { it.isNotBlank() }
                            ?: ("Nordvale ${usbModel.javaClass.simpleName.takeIf { usbModel != PowerBankModel.UnknownDeviceModel } ?: state.productName}")
                        // A blank image URL becomes null.
                        val imageUrl = dbConfig.image.takeIf { it.isNotBlank() }

                        AppLogger.log("MainActivity", "showUsbDeviceFoundDialog: displayName=$displayName, deviceId=$protocolDeviceId, productCode=$productCode, imageUrl=$imageUrl")

                        // The flag is raised before the dialog is shown and lowered again on
                        // detach.
                        mainViewModel.isUsbDialogShowing = true
                        // Dismissing the dialog closes the manager. The Add action receives the
                        // protocol id, the display name and the code in its original case.
                        showUsbDeviceFoundDialog(
                            productName = displayName,
                            imageUrl = imageUrl,
                            onAddClick = UsbDeviceAddAction(this@MainActivity, protocolDeviceId, displayName, productCode),
                            onDismiss = { usbDeviceManager.close() },
                        )
                    }
                    is USBDeviceDiscoveryEvent.ConnectionFailed -> {
                        // Connection and authentication failures are only logged; no
                        // handled-device state changes.
                        AppLogger.logError("MainActivity", "USB device connection failed: ${state.productName}, reason=${state.reason}", null)
                    }
                    is USBDeviceDiscoveryEvent.AuthenticationFailed -> {
                        AppLogger.logError("MainActivity", "USB device auth failed: ${state.productName}, reason=${state.reason}", null)
                    }
                    is USBDeviceDiscoveryEvent.DeviceDetached -> {
                        AppLogger.log("MainActivity", "USB device detached")
                        // Detach removes the found-device dialog, if one is present, and clears
                        // the view-model flag.
                        dismissUsbDeviceFoundDialog()
                        mainViewModel.isUsbDialogShowing = false
                    }
                }
            }
        }
    }

    /**
     * Closes and clears every dialog that the priority manager holds for this fragment manager,
     * with the work run on the main thread.
     */
    public override fun onDestroy() {
        super.onDestroy()
        val manager = DialogPriorityManager.getOrCreate(supportFragmentManager)
        manager.runOnMain { manager.closeAllAndClear() }
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return the new intent instead of the one that
        // started the activity.
        setIntent(intent)
    }

    public override fun onPause() {
        super.onPause()
        // Clears the shared host only if it still points to this instance, so a host that
        // registered in the meantime is kept.
        if (ByteArrayUtils.pairingHost === this) {
            ByteArrayUtils.pairingHost = null
            AppLogger.log("PairingInvalidDialog", "unregister host=MainActivity")
        }
    }

    public override fun onResume() {
        super.onResume()
        // Registered on every resume and cleared on pause, so pairing dialogs only target a
        // resumed MainActivity.
        ByteArrayUtils.pairingHost = this
        AppLogger.log("PairingInvalidDialog", "register host=MainActivity")

        AppLogger.log(
            "MainActivity",
            ">>> onResume: handledPath=${usbDeviceManager.deviceSerial}, " +
            "handledSN=${usbDeviceManager.cachedSerialNo}, " +
            "handledIdentity=${usbDeviceManager.connectionMonitor}, " +
            "connState=${usbDeviceManager.connectionStateFlow.value}, " +
            "collectorActive=${usbEventJob?.isActive}"
        )

        // If the found-device dialog is showing while a USB device is still marked as handled, dismiss it
        findUsbDeviceFoundDialog()?.let { dialog ->
            val hasState = usbDeviceManager.deviceSerial != null
                    || usbDeviceManager.cachedSerialNo != null
                    || usbDeviceManager.connectionMonitor != null
            // Any one of the three handled-device fields being set is enough to dismiss the
            // dialog.
            if (hasState) {
                dialog.dismissAllowingStateLoss()
            }
        }

        // reset() runs before deviceSerial is read, so the path passed to
        // checkAndAuthenticateOnResume is whatever reset leaves in place.
        usbDeviceManager.reset()
        val handledPath = usbDeviceManager.deviceSerial
        AppLogger.log("MainActivity", "resumeUsbDiscovery: passing handledPath=$handledPath to checkAndAuthenticateOnResume")
        lifecycleScope.launchCoroutine {
            usbDeviceManager.checkAndAuthenticateOnResume(handledPath)
        }
    }

    /**
     * Called on detach; when no dialog is found, this is only logged.
     */
    private fun dismissUsbDeviceFoundDialog() {
        val dialog = findUsbDeviceFoundDialog()
        if (dialog == null) {
            AppLogger.log("MainActivity", "dismissUsbDeviceFoundDialog: dialog fragment not found, resetting flag only")
        } else {
            dialog.dismissAllowingStateLoss()
            AppLogger.log("MainActivity", "dismissUsbDeviceFoundDialog: dismissing on device detach")
        }
    }

    /**
     * Shows the bind confirmation and passes the MAC address as the device serial.
     */
    override fun showPairingInvalidDialog(mac: String) {
        showDeviceBindConfirmDialog(
            context = this,
            deviceSn = mac,
        )
    }
}
