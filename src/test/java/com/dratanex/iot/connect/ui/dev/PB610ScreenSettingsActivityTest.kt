/*
 * Robolectric tests drive the PB610 screen-settings activity against a Pb610BlePowerBank reached
 * through a GattStandInLink, then inspect what the power bank's device object received. setUp
 * registers the startup provider, refreshes a session and creates the link, and only then reads
 * the PowerBankBleManager from the Koin GlobalContext. open() goes through the detail activity to
 * reach the screen settings and subscribes to the view model's sendState, so every emitted state
 * lands in seen. send() presses the send button, waits for Success or Failure and then for the
 * delayed toast, and the tests check frame counts, progress order, the decoded image and config
 * bytes. tearDown disposes the device, stops Koin and clears MMKV's static fields so the next test
 * starts from nothing.
 */
package com.dratanex.iot.connect.ui.dev

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dratanex.care.domain.model.session.UserSession
import com.dratanex.care.repo.provider.SessionScopeProvider
import com.dratanex.device.ble.GattStandInLink
import com.dratanex.device.device.powerbank.Pb610BlePowerBank
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.iot.connect.viewModel.PB610ScreenSettingsViewModel
import com.dratanex.iot.connect.viewModel.SendState
import com.dratanex.uikit.dialog.UActionSheet
import com.dratanex.uikit.widget.UListItemView
import com.rousetime.android_startup.provider.StartupProvider
import com.tencent.mmkv.MMKV
import com.yalantis.ucrop.UCropActivity
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The PB610 screen settings (the detail screen's screen row) send wallpapers to the PB610 BLE stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PB610ScreenSettingsActivityTest {
    /**
     * pb is the power bank model; its device object records everything the app writes (received,
     * image, imageFrames, userConfig, imageConfig), and the assertions read it.
     */
    private val pb = Pb610BlePowerBank()
    private val dev = pb.device
    /**
     * A getter, so each use asks RuntimeEnvironment for the application of the test that is
     * running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var link: GattStandInLink
    private lateinit var manager: PowerBankBleManager
    /**
     * Filled only by the collector started in open(); JUnit builds a new instance for each test,
     * so it starts empty every time.
     */
    private val seen = mutableListOf<SendState>()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(StartupProvider::class.java)
        // runBlocking waits for the suspend call, so the session exists before any activity is
        // built.
        runBlocking { SessionScopeProvider.refreshSession("http://127.0.0.1:9", UserSession()) }
        link = GattStandInLink("AA:BB:CC:DD:EE:66", pb)
        manager = GlobalContext.get().get()
    }

    @After
    fun tearDown() {
        // Disposal runs before stopKoin because the manager came from the Koin graph.
        runBlocking { manager.disposeDevice(link.mac) }
        stopKoin()
        // MMKV keeps its root directory and opened instances in static fields; nulling rootDir and
        // clearing instances through reflection makes the next test's startup initialise MMKV
        // again instead of reusing this test's state.
        MMKV::class.java.getDeclaredField("rootDir").apply { isAccessible = true }.set(null, null)
        (MMKV::class.java.getDeclaredField("instances").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Each pass runs pending main-looper work and sleeps 20 ms so background work can progress; it
     * repeats until the predicate holds or 20 s have passed, and on timeout it just returns,
     * leaving the failure to the next assertion. With the default predicate it makes exactly one
     * pass.
     */
    private fun settle(until: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + 20_000
        do { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } while (!until() && System.currentTimeMillis() < end)
    }

    /** The detail screen connects by itself; its screen row opens the screen settings (send states recorded). */
    private fun open(): PB610ScreenSettingsActivity {
        val detail = Intent(app, PB610DetailActivity::class.java).putExtra("extra_device_mac", link.mac)
        val page = Robolectric.buildActivity(PB610DetailActivity::class.java, detail).setup().get()
        // The screen row is clicked only after the detail screen has connected by itself and the
        // device has received 0x01.
        settle { manager.isConnected(link.mac) && 0x01 in dev.received }
        page.findViewById<View>(R.id.ll_screen_set)!!.performClick()
        // Robolectric records the activity started by the click instead of launching it, so its
        // intent is taken here and built by hand.
        val intent = shadowOf(app).nextStartedActivity
        val screen = Robolectric.buildActivity(PB610ScreenSettingsActivity::class.java, intent).setup().get()
        // The activity's view model sits behind a Kotlin lazy delegate whose backing field is
        // named viewModel$delegate; reading its value gives the instance the activity uses.
        val vm = PB610ScreenSettingsActivity::class.java.getDeclaredField("viewModel\$delegate")
            .apply { isAccessible = true }.get(screen) as Lazy<*>
        // The Unconfined dispatcher runs the collector in the emitting thread right away, so each
        // state reaches seen without waiting for a dispatch.
        CoroutineScope(Dispatchers.Unconfined).launch { (vm.value as PB610ScreenSettingsViewModel).sendState.collect { seen += it } }
        return screen
    }

    /**
     * A RecyclerView that was never measured has no children; measuring at exactly 1080 px wide
     * with unbounded height and laying it out makes it create its rows so getChildAt can find
     * them.
     */
    private fun laidOut(list: RecyclerView) = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        layout(0, 0, 1080, measuredHeight)
    }

    private fun send(screen: Activity) {
        screen.findViewById<View>(R.id.btn_send)!!.performClick()
        settle { seen.any { it == SendState.Success || it == SendState.Failure } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))      // the toast follows 500 ms later
    }

    /**
     * Compares the resolved string resource with the text of the latest toast Robolectric
     * captured.
     */
    private fun assertToast(text: Int) = assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast())

    @Test
    fun presetWallpaperIsSentInFramesWithProgress() {
        val screen = open()
        screen.findViewById<View>(R.id.fl_text_color_light)!!.performClick()
        screen.findViewById<View>(R.id.fl_orientation_down)!!.performClick()
        send(screen)
        assertToast(R.string.str100000000000263)
        val size = dev.image.size()
        // Frames carry 400 bytes, so the count is a ceiling division: a 1000-byte image gives
        // (1000 + 399) / 400 = 3 frames, an 800-byte one exactly 2.
        assertEquals((size + 399) / 400, dev.imageFrames)
        // Progress rises per frame (100 may be overwritten by Success before a collector sees it).
        val progress = seen.filterIsInstance<SendState.Progress>().map { it.percent }
        // sorted() allows equal neighbours, so progress only has to be non-decreasing; the final
        // state must have gone back to Idle after the send.
        assertTrue(progress.size > 1 && progress == progress.sorted() && seen.last() == SendState.Idle)
        val picture = BitmapFactory.decodeByteArray(dev.image.toByteArray(), 0, size)
        assertEquals(240 to 135, picture.width to picture.height)
        // Text colour (user config and image config), orientation and the clock reached the device.
        val written = listOf(dev.userConfig.getValue(0x23), dev.userConfig.getValue(0x07), dev.imageConfig.getValue(0x07))
        // Only the first byte of each of the three entries is compared; it must be 1 after the
        // light text colour and down orientation were chosen.
        assertEquals(listOf(1, 1, 1), written.map { it[0].toInt() })
        // This entry is checked only for some non-zero byte, not for an exact value.
        assertTrue(dev.userConfig.getValue(0x0B).any { it != 0.toByte() })
    }

    @Test
    fun pictureFromTheAlbumIsCroppedAndSent() {
        val screen = open()
        val custom = screen.findViewById<RecyclerView>(R.id.rv_custom_wallpapers)!!
        // The first tile of the custom list is the add tile; clicking it opens a UActionSheet.
        laidOut(custom).getChildAt(0).findViewById<View>(R.id.fl_wallpaper)!!.performClick()          // the add tile
        settle()
        // The sheet is a child fragment of a top-level fragment, so the child managers of every
        // top-level fragment are searched.
        val sheet = screen.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<UActionSheet>().first()
        val rows = laidOut(sheet.binding.bodyContainer.requireViewById(R.id.rv_list))
        (0 until rows.childCount).map { rows.getChildAt(it) }.filterIsInstance<UListItemView>()
            .first { it.title.toString() == app.getString(R.string.str100000000000036) }.performClick()
        settle()
        // The chosen row starts a picker for a result, which Robolectric records rather than runs.
        val picked = shadowOf(screen).nextStartedActivityForResult
        val photo = File(app.cacheDir, "red.png")
        // A 400×400 all-red PNG in the cache directory serves as the picked photo.
        photo.outputStream().use { Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The picker's answer is delivered as RESULT_OK with the photo's file Uri, and the screen
        // answers by starting the crop activity for a result.
        shadowOf(screen).receiveResult(picked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val crop = shadowOf(screen).nextStartedActivityForResult.intent
        val cropScreen = Robolectric.buildActivity(UCropActivity::class.java, crop).setup().get()
        // The crop activity is really built, and the result code and intent it recorded are handed
        // back to the screen unchanged.
        shadowOf(screen).receiveResult(crop, shadowOf(cropScreen).resultCode, shadowOf(cropScreen).resultIntent)
        settle()

        send(screen)
        assertToast(R.string.str100000000000263)
        val picture = dev.image.toByteArray().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // (120, 67) is the centre of the 240×135 image; red above 200 and green below 60 leave
        // room for scaling and compression while still proving the red photo was sent.
        assertTrue(Color.red(picture.getPixel(120, 67)) > 200 && Color.green(picture.getPixel(120, 67)) < 60)
    }

    @Test
    fun aRefusedFrameEndsInTheFailureState() {
        // failImageFrame is set to 1 before open(), so the first image frame is the one refused.
        dev.failImageFrame = 1
        send(open())
        // Sending stops at the refused frame, so only one frame reached the device.
        assertEquals(1, dev.imageFrames)
        assertTrue(SendState.Failure in seen)
        assertToast(R.string.str100000000000262)
    }

    @Test
    fun onlyTheChosenTextColourAndOrientationShowTheMark() {
        val screen = open()
        // Pending main-looper work runs before the clicks.
        settle()
        screen.findViewById<View>(R.id.fl_text_color_light)!!.performClick()
        screen.findViewById<View>(R.id.fl_orientation_down)!!.performClick()
        settle()
        val marks = listOf(R.id.iv_text_color_dark_selected, R.id.iv_text_color_light_selected, R.id.iv_orientation_up_selected, R.id.iv_orientation_down_selected)
        // A mark counts as shown when its ImageView holds a drawable; of the four, only light text
        // colour and down orientation may show one.
        assertEquals(listOf(false, true, false, true), marks.map { screen.findViewById<ImageView>(it)!!.drawable != null })
    }
}
