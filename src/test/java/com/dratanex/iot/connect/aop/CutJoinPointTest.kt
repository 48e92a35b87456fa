/*
 * Drives each annotated Target method through CutJoinPoint.proceed the way woven call sites would,
 * so the real cut for that annotation decides whether, when and on which thread the body runs.
 * Each annotation gets its own CutProviderHolder. JUnit creates a new test instance for every
 * test, so the counters, latch and holders start fresh in each test. The assertions read only the
 * Target fields that the bodies write.
 */
package com.dratanex.iot.connect.aop

import com.flyjingfish.android_aop_annotation.CutJoinPoint
import com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker
import com.flyjingfish.android_aop_annotation.utils.CutProviderHolder
import android.os.Looper
import com.flyjingfish.android_aop_core.annotations.DoubleClick
import com.flyjingfish.android_aop_core.annotations.IOThread
import com.flyjingfish.android_aop_core.annotations.MainThread
import com.flyjingfish.android_aop_core.annotations.SingleClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Annotated methods joined to the cuts that AopCutRegistry's providers build. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CutJoinPointTest {
    /**
     * Records each body's effect: the counters count runs, and the thread fields hold the thread
     * that ran the body, for the tests to compare afterwards.
     */
    class Target {
        var single = 0
        var double = 0

        @SingleClick(WINDOW)
        fun tapSingle() { single++ }

        @DoubleClick(WINDOW)
        fun tapDouble() { double++ }

        /**
         * onIo counts this latch down so the test can wait for the IO thread; the thread fields
         * are volatile because other threads write them and the test thread reads them.
         */
        val ioDone = CountDownLatch(1)
        @Volatile var ioThread: Thread? = null
        @Volatile var mainThread: Thread? = null

        @IOThread
        fun onIo() { ioThread = Thread.currentThread(); ioDone.countDown() }

        @MainThread
        fun onMain() { mainThread = Thread.currentThread() }
    }

    private val target = Target()
    private val singleHolder = CutProviderHolder()
    private val doubleHolder = CutProviderHolder()
    private val ioHolder = CutProviderHolder()
    private val mainHolder = CutProviderHolder()

    /**
     * Finds the public no-argument method by name, wraps its reflective call as the join point's
     * body, and proceeds with an empty argument array; a cut that drops the call simply never
     * invokes the body.
     */
    private fun tap(name: String, holder: CutProviderHolder) {
        val method = Target::class.java.getMethod(name)
        val body = AopMethodInvoker { t, _ -> method.invoke(t) }
        CutJoinPoint.proceed(holder, target, method, emptyArray(), body, null)
    }

    /**
     * The first tap runs, and a tap 5 ms later is dropped. The loop then sleeps until at least 200
     * ms have passed since `first`, which is read after the first tap returned, so the third tap
     * comes at least one full window after the first.
     */
    @Test
    fun singleClickDropsTapInsideWindowAndLetsThroughAtItsEdge() {
        tap("tapSingle", singleHolder)
        val first = System.currentTimeMillis()
        Thread.sleep(5)
        tap("tapSingle", singleHolder)
        assertEquals("second tap inside the window is dropped", 1, target.single)
        while (System.currentTimeMillis() - first < WINDOW) Thread.sleep(2)
        tap("tapSingle", singleHolder)
        assertEquals("a tap a full window later goes through", 2, target.single)
    }

    /**
     * The first tap only arms the double click and leaves the count at 0; the second, 5 ms later
     * and well inside the 200 ms window, runs the body once.
     */
    @Test
    fun doubleClickFiresOnSecondTapOnly() {
        tap("tapDouble", doubleHolder)
        assertEquals(0, target.double)
        Thread.sleep(5)
        tap("tapDouble", doubleHolder)
        assertEquals(1, target.double)
    }

    /**
     * The worker is joined before the null check, so proceed has already returned when the check
     * runs; idling the shadow main looper on the test thread, which is the main looper's thread
     * under Robolectric, is what runs the posted body.
     */
    @Test
    fun threadCutsRunTheBodyOnTheThreadTheyName() {
        tap("onIo", ioHolder)
        assertTrue(target.ioDone.await(2, TimeUnit.SECONDS))
        assertNotSame(Looper.getMainLooper().thread, target.ioThread)

        val worker = Thread { tap("onMain", mainHolder) }
        worker.start()
        worker.join()
        assertNull("posted to the main looper, not run on the worker", target.mainThread)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(Looper.getMainLooper().thread, target.mainThread)
    }

    private companion object {
        /**
         * Passed to both click annotations in milliseconds; the single-click test waits against
         * this same value.
         */
        const val WINDOW = 200L
    }
}
