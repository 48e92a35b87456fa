/*
 * Opens LanguageSetActivity by its settings route, picks a row and confirms with the bottom
 * button. It then checks that the screen finished with RESULT_OK, that AppSettings holds ru, and
 * that EventChannel replays exactly one LanguageChanged. tearDown resets EventChannel and stops
 * Koin, so no replayed event or setting reaches the next test.
 */
package com.dratanex.iot.connect.ui.user

import android.app.Activity
import android.os.Looper
import app.route.SettingRoute
import com.rousetime.android_startup.provider.StartupProvider
import events.AppEvents
import events.EventChannel
import navigation.MessageDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import prefs.AppSettings

/** The language list opened by its route; confirming a picked language stores it and tells MainActivity. */
@RunWith(RobolectricTestRunner::class)
class LanguageSetTest {
    @After
    fun tearDown() {
        EventChannel.reset()
        stopKoin()
    }

    @Test
    fun pickingALanguageStoresItAndAnnouncesTheChange() {
        Robolectric.setupContentProvider(StartupProvider::class.java)
        MessageDispatcher.navigate(SettingRoute.SettingLanguageRoute.instance)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LanguageSetActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(LanguageSetActivity::class.java, intent).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()

        val list = screen.getSubBinding().rvLanguage
        // Measured and laid out by hand at 1080 by 2000 so the view holders exist; without a
        // layout, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 2000)
        assertEquals(5, list.adapter!!.itemCount)
        // Position 4 is the last of the five rows.
        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()   // Russian
        screen.getBinding().btnBottom.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("ru", GlobalContext.get().get<AppSettings>().getCurrentLanguage())
        // A replay cache equal to this one-element list means the event was sent once and nothing
        // else was sent.
        assertEquals(listOf(AppEvents.LanguageChanged), EventChannel.events.replayCache)
    }
}
