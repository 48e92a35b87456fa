package com.dratanex.iot.connect.ui.fragment.home

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.adapter.MainPagerAdapter
import com.dratanex.iot.connect.data.TabItem
import com.dratanex.iot.connect.viewModel.MainTab
import com.rousetime.android_startup.provider.StartupProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The main screen's tabs (issue 5 jobs 1 and 2), hosted in a pager the way MainActivity hosts them. */
@RunWith(RobolectricTestRunner::class)
class DevicesFragmentTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Hosts the main pager with the three tabs and shows page [index]. */
    private fun showTab(index: Int): FragmentActivity {
        Robolectric.setupContentProvider(StartupProvider::class.java)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pager = ViewPager2(activity).apply { id = View.generateViewId() }
        activity.setContentView(pager)
        pager.adapter = MainPagerAdapter(activity, MainTab.entries.map { TabItem(it) })
        pager.setCurrentItem(index, false)
        ShadowLooper.idleMainLooper()
        return activity
    }

    @Test
    fun eventTabShowsItsPage() {
        val activity = showTab(MainTab.Event.ordinal)
        val page = activity.supportFragmentManager.fragments.single { it.isResumed }
        assertTrue(page is HomeEventsFragment)
        assertEquals(View.VISIBLE, page.requireView().visibility)
    }
}
