/*
 * Tests MainActivity end to end, from a real registration to its tabs, dialogs and the screens it
 * opens. setUp clears the key-value storage root, runs the startup provider's initializers and
 * starts a local backend that the app's environment is pointed at, so each test begins like a new
 * process. signIn() registers through RegisterActivity to obtain the Intent that opens main,
 * openMain() launches that Intent and waits for main's start-up requests, and the tests then read
 * fragments, dialogs, started activities and stored settings. settle() pumps the main looper with
 * real sleeps in between, because network answers arrive on other threads.
 */
package com.dratanex.iot.connect.ui

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.hardware.usb.UsbManager
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.device.usb.Pb610UsbPowerBank
import com.dratanex.device.usb.ShadowPb610UsbConnection
import com.dratanex.device.usb.USBDeviceManager
import com.dratanex.device.usb.UsbPowerBankTest
import com.dratanex.iot.connect.base.AppInitializer
import com.dratanex.uikit.dialog.DeviceFoundDialog
import android.view.View
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.core.view.allViews
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.auth.AuthManager
import com.dratanex.care.domain.repo.AppSyncRepository
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.dialog.AppUpgradeDialog
import com.dratanex.iot.connect.ui.user.AccountMergeWebActivity
import com.dratanex.iot.connect.ui.user.CancelWithdrawActivity
import com.dratanex.iot.connect.ui.user.InformationProtectionActivity
import com.dratanex.iot.connect.ui.user.LoginActivity
import com.dratanex.iot.connect.ui.user.PermissionActivity
import com.dratanex.iot.connect.ui.user.RegisterActivity
import com.dratanex.iot.connect.ui.user.UserWebViewActivity
import com.dratanex.iot.connect.viewModel.HomeViewModel
import com.dratanex.network.standin.BackendStandIn
import com.dratanex.uikit.dialog.CommonDialogFragment
import com.rousetime.android_startup.provider.StartupProvider
import com.tencent.mmkv.MMKV
import events.AppEvents
import events.EventChannel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import prefs.AppSettings
import util.ByteArrayUtils

/**
 * MainActivity as sign-in opens it (CommonRoute.Main), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
// AppInitializer starts React Native, whose feature-flag interop is native (see docs/parts/rnhost.md).
@Config(instrumentedPackages = ["com.facebook.react.internal.featureflags"])
class MainActivityTest {
    /**
     * Started anew for each test, so recorded requests, codes and configured answers (appRelease,
     * policyVersions, mergeState, products) never carry over between tests.
     */
    private lateinit var server: BackendStandIn
    private val app get() = RuntimeEnvironment.getApplication()

    /** A new process's key-value storage: none set up (the stand-in keeps its root across tests). */
    private fun freshStorage() = MMKV::class.java.getDeclaredField("rootDir").apply { isAccessible = true }.set(null, null)

    @Before
    fun setUp() {
        // Cleared before the provider runs, so the initializers set storage up again instead of
        // reusing the previous test's root.
        freshStorage()
        Robolectric.setupContentProvider(StartupProvider::class.java)
        server = BackendStandIn.start()
        // From here on, every request the app makes, starting with registration, goes to this
        // server.
        server.selectAsEnvironment()
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
        freshStorage()
    }

    /**
     * Runs at most rounds passes of idle, check and a 20 ms sleep (the default 250 gives at least
     * 5 s) and returns as soon as until() holds. It never fails on a timeout; the caller's next
     * assertion or !! does. With the default until it always runs every round, so settle(10) is a
     * fixed short wait.
     */
    private fun settle(rounds: Int = 250, until: () -> Boolean = { false }) {
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            // The real sleep gives background threads (HTTP calls, coroutines) time to finish and
            // post their results back to the main looper.
            Thread.sleep(20)
        }
    }

    /**
     * Pops the queue of started activities: each call returns the next Intent, or null once the
     * queue is empty.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** Registers through the screen; returns the Intent sign-in starts (CommonRoute.Main). */
    private fun signIn(): Intent {
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        screen.binding.accountInput.setText("ann@example.com")
        screen.binding.sendCodeText.performClick()
        // The code is sent off the main thread, so it is read from the server only after the
        // server has recorded it.
        settle { server.lastCode("register", "ann@example.com") != null }
        screen.binding.verificationCodeInput.setText(server.lastCode("register", "ann@example.com"))
        screen.binding.passwordInput.setText("secret1")
        screen.binding.termsView.termsChecked = true
        screen.binding.termsView.findViewById<View>(R.id.action_button)!!.performClick()
        // Registration finishes the screen, and only then has the Intent for main been started.
        settle { screen.isFinishing }
        // The also-block asserts the target and still hands the Intent back, so openMain can reuse
        // it.
        return nextStarted()!!.also { assertEquals(MainActivity::class.java.name, it.component?.className) }
    }

    /** Starts main and waits until its start-up calls (version check, merge check) have been answered. */
    private fun openMain(intent: Intent = signIn()): ActivityController<MainActivity> {
        // Counts the merge checks already made, so a reopened main (as
        // versionCheckShowsTheUpgradeDialogByMode does with one Intent) waits for its own new
        // request, not an earlier one.
        val checks = server.requests.count { it.path.endsWith("merge/expiry/query") }
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        settle { server.requests.count { it.path.endsWith("merge/expiry/query") } > checks }
        // A few more rounds let the answers reach the UI, because the wait above only sees the
        // request arrive.
        settle(10)
        return main
    }

    /**
     * Walks the fragment tree depth-first, parent before children, so dialogs hosted by child
     * fragments are found too.
     */
    private fun fragments(fm: FragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /**
     * First fragment of type T anywhere in that tree, or null when none is attached.
     */
    private inline fun <reified T> MainActivity.shown(): T? =
        fragments(supportFragmentManager).filterIsInstance<T>().firstOrNull()

    /** Clicks the Compose node that shows [text] under [root]. */
    private fun tapText(root: View, text: String) {
        // Takes the first Compose root under the view; a view tree with no Compose root throws
        // NoSuchElementException.
        val owner = root.allViews.filterIsInstance<RootForTest>().first().semanticsOwner
        // The merged tree (true) folds a clickable row's texts into the row's node, so the matched
        // node itself carries the OnClick action invoked below.
        val match = { owner.getAllSemanticsNodes(true).firstOrNull { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true
        } }
        settle { match() != null }                                   // composed a little later under load
        // The !! fails the test when the text never appeared within settle's rounds.
        val node = match()!!
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle(10)
    }

    @Test
    fun signInOpensMainWithItsTabs() {
        val main = openMain().get()
        // Device and Mine; Event is not in the visible list until it is replaced.
        assertEquals(2, main.binding.navBottom.childCount)
        main.binding.navBottom.getChildAt(1).performClick()
        settle(10)
        // The pager follows the bottom-nav click, so index 1 is the second tab.
        assertEquals(1, main.binding.vpMain.currentItem)
        assertTrue(main.shown<Fragment>() != null)
    }

    @Test
    fun versionCheckShowsTheUpgradeDialogByMode() {
        val intent = signIn()
        val settings = GlobalContext.get().get<AppSettings>()
        // Sets the release the server returns, reopens main with the same sign-in Intent and
        // reports the upgrade dialog it shows, or null.
        fun upgradeFor(mode: Int, code: Int = 5): AppUpgradeDialog? {
            server.appRelease = mapOf("versionCode" to code, "versionName" to "$code.0", "fileUrl" to "https://example.com/$code.apk",
                "changeList" to "fixes", "upgradeMode" to mode)
            return openMain(intent).get().shown<AppUpgradeDialog>()
        }
        // Mode 1 shows no dialog, yet the file URL is still stored in settings.
        assertNull(upgradeFor(1))
        assertEquals("https://example.com/5.apk", settings.updateFileUrl)
        // Modes 2 and 3 offer an optional upgrade; mode 2 is remembered per versionCode, so code 5
        // shows once, a second open with 5 shows nothing, and code 6 shows again.
        assertFalse(upgradeFor(2)!!.requireArguments().getBoolean("isForceUpdate"))
        assertNull(upgradeFor(2))                      // mode 2 shows once per version
        assertTrue(upgradeFor(2, code = 6) != null)
        assertFalse(upgradeFor(3)!!.requireArguments().getBoolean("isForceUpdate"))
        // Mode 4 forces the upgrade, and the dialog gets versionName "5.0", built from code 5.
        val forced = upgradeFor(4)!!
        assertTrue(forced.requireArguments().getBoolean("isForceUpdate"))
        assertEquals("5.0", forced.requireArguments().getString("versionName"))
    }

    /** The consent dialog MainActivity shows once the product list has loaded (the Device tab asks for the compare). */
    private fun consentDialog(main: MainActivity): CommonDialogFragment {
        // Kotlin keeps a by-lazy property in a field named after it with the suffix $delegate;
        // reading that Lazy's value returns the activity's own HomeViewModel instead of creating a
        // second one.
        val home = MainActivity::class.java.getDeclaredField("homeViewModel\$delegate").let {
            it.isAccessible = true
            (it.get(main) as Lazy<*>).value as HomeViewModel
        }
        // Starts the product compare, after which main shows the consent dialog.
        home.compareDratanexInformation()
        settle { main.shown<CommonDialogFragment>() != null }
        return main.shown()!!
    }

    @Test
    fun policyConsentConfirmSavesAndDismissLogsOut() {
        // The privacy policy version is raised before sign-in, so syncEnvInfo reports it and the
        // compare turns it into a consent dialog.
        server.policyVersions["privacy_policy"] = 2
        val intent = signIn()
        val sync = GlobalContext.get().get<AppSyncRepository>()
        runBlocking { sync.syncEnvInfo().getOrThrow() }
        val main = openMain(intent).get()
        val buttons = consentDialog(main).binding
        assertEquals(listOf("Agree", "Cancel"), listOf(buttons.positiveButton.text.toString(), buttons.negativeButton.text.toString()))
        buttons.positiveButton.performClick()
        settle(10)
        // After Agree there is no policy left to sync, which shows that confirming saved the new
        // version.
        assertEquals(emptyList<String>(), runBlocking { sync.syncPoliciesIfNeeded(false) })

        // Raising the version to 3 brings the dialog back on the same main; this time Cancel signs
        // the user out and opens login.
        server.policyVersions["privacy_policy"] = 3
        runBlocking { sync.syncEnvInfo().getOrThrow() }
        consentDialog(main).binding.negativeButton.performClick()
        // Waits for both the sign-out and a queued activity; peek leaves that activity for
        // nextStarted below.
        settle { !GlobalContext.get().get<AuthManager>().isUserLogin && shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun forcedMergeOpensTheMergePage() {
        server.mergeState = mapOf("enabled" to true, "unifiedStatus" to "N", "forceMerge" to true)
        openMain()
        // Opening main with this merge state starts the merge page at once and passes forceMerge
        // along as an extra.
        val started = nextStarted()!!
        assertEquals(AccountMergeWebActivity::class.java.name, started.component?.className)
        assertTrue(started.getBooleanExtra("forceMerge", false))
    }

    @Test
    fun languageChangeRecreatesTheScreen() {
        val controller = openMain()
        val before = controller.get()
        // tryEmit does not suspend; main's collector reacts by recreating the activity, so the
        // controller then holds a new instance.
        EventChannel.events.tryEmit(AppEvents.LanguageChanged)
        settle(20)
        assertNotSame(before, controller.get())
        // An empty replay cache means the event is not replayed to a later collector.
        assertTrue(EventChannel.events.replayCache.isEmpty())
    }

    @Test
    fun pairingHostIsTheResumedMainAndShowsTheInvalidPairingDialog() {
        val controller = openMain()
        val main = controller.get()
        // A resumed main registers itself as the pairing host, and pausing clears it, so the
        // invalid-pairing dialog is only shown by a resumed main.
        assertSame(main, ByteArrayUtils.pairingHost)
        main.showPairingInvalidDialog("AA:BB:CC:DD:EE:FF")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        controller.pause()
        assertNull(ByteArrayUtils.pairingHost)
    }

    @Test
    @Config(shadows = [ShadowPb610UsbConnection::class])
    fun attachedPowerBankIsOfferedAndAddAddsItToTheDeviceList() {
        server.products = listOf(mapOf("productCode" to "030011", "productName" to "PB610"))
        // A fresh USB manager for this test's application (AppInitializer sets it up once per process).
        USBDeviceManager.instance = null
        // Resetting the flag lets AppInitializer set the USB manager up again when main opens.
        AppInitializer.initialized = false
        val main = openMain().get()
        // The product list is refreshed from the server after main has opened and before the
        // device is attached.
        runBlocking { GlobalContext.get().get<ProductRepository>().refresh(false).getOrThrow() }
        // Auto discovery is on before the attach broadcast, and that broadcast leads to the
        // DeviceFoundDialog awaited below.
        USBDeviceManager.getInstance().autoDiscoveryEnabled = true

        val pb = Pb610UsbPowerBank()
        ShadowPb610UsbConnection.device = pb
        val device = UsbPowerBankTest.usbDevice(pb)
        // The device is registered with the shadow UsbManager with permission granted (true), and
        // the attach broadcast is limited to this package.
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device).setPackage(app.packageName))
        settle { main.shown<DeviceFoundDialog>() != null }
        main.shown<DeviceFoundDialog>()!!.binding.positiveButton.performClick()
        val devices = GlobalContext.get().get<DeviceRepository>()
        // The repository is read blocking inside each settle round until the add has stored the
        // device.
        settle { runBlocking { devices.getDeviceList() }.isNotEmpty() }
        assertEquals("PB610", runBlocking { devices.getDeviceList() }.single().deviceName)
    }

    @Test
    fun mineTabSignOutReturnsToLogin() {
        val main = openMain().get()
        main.binding.navBottom.getChildAt(1).performClick()
        settle(20)
        // The same text is tapped twice: first the Mine tab's item, then the button in the dialog
        // that item opens.
        tapText(main.window.decorView, main.getString(R.string.str100000000000251))
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, main.getString(R.string.str100000000000251))
        settle { !GlobalContext.get().get<AuthManager>().isUserLogin && shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)
    }

    /** Signs in, opens the Mine tab and taps its menu item [textRes]: the Intent the item starts. */
    private fun openMineItem(textRes: Int): Intent {
        val main = openMain().get()
        main.binding.navBottom.getChildAt(1).performClick()
        settle(20)
        // Clears activities started earlier, such as main from sign-in, so nextStarted returns
        // only what the tap starts.
        shadowOf(app).clearNextStartedActivities()
        tapText(main.window.decorView, main.getString(textRes))
        return nextStarted()!!
    }

    @Test
    fun mineInformationProtectionOpensThePoliciesPermissionsAndWithdrawal() {
        val intent = openMineItem(R.string.str100000000000254)
        val page = Robolectric.buildActivity(InformationProtectionActivity::class.java, intent).setup().get()
        page.getSubBinding().itemPrivacyPolicy.performClick()
        val policy = nextStarted()!!
        assertEquals(UserWebViewActivity::class.java.name, policy.component?.className)
        // The privacy policy page is opened with type 2; the splash's terms link uses type 1.
        assertEquals(2, policy.getIntExtra("type", 0))
        page.getSubBinding().itemWithdrawConsent.performClick()
        val withdraw = nextStarted()!!
        assertEquals(CancelWithdrawActivity::class.java.name, withdraw.component?.className)
        assertEquals(page.getString(R.string.str100000000000159), withdraw.getStringExtra("pageType"))
        page.getSubBinding().itemSystemPermission.performClick()
        assertEquals(PermissionActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun minePermissionsShowsEachGrantAsksForAMissingOneAndOpensTheSettings() {
        val screen = Robolectric.buildActivity(PermissionActivity::class.java, openMineItem(R.string.str100000000000160)).setup()
        val rows = screen.get().getSubBinding()
        // Camera is not granted at the start, so the row reads not allowed and a click requests
        // exactly CAMERA.
        assertEquals(screen.get().getString(R.string.permission_not_allowed), rows.itemCamera.getRightText())
        rows.itemCamera.performClick()
        settle(5)
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(screen.get()).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Pause and resume make the screen read the permissions again, so the row changes to
        // allowed after the grant.
        screen.pause().resume()
        assertEquals(screen.get().getString(R.string.permission_allowed), rows.itemCamera.getRightText())
        rows.itemSettings.performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted()?.action)
    }
}
