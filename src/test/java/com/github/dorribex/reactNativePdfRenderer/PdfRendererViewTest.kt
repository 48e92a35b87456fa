package com.github.dorribex.reactNativePdfRenderer

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.EventDispatcher
import com.facebook.react.uimanager.events.EventDispatcherProvider
import com.github.dorribex.reactNativePdfRenderer.modules.PdfRendererView
import com.github.dorribex.reactNativePdfRenderer.modules.PdfRendererViewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.lang.reflect.Proxy

/** A PDF page the test writes, opened through the PDF renderer view manager. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PdfRendererViewTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** A one-page PDF, 200 x 100 points, with a black rectangle in the middle. */
    private fun onePagePdf(): File {
        val content = "0 0 0 rg 20 20 160 60 re f\n"
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 4 0 R /Resources << >> >>",
            "<< /Length ${content.length} >>\nstream\n${content}endstream",
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body ->
            out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") }
        }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return File(app.cacheDir, "page.pdf").apply { writeText(out.toString()) }
    }

    /** Events the views send to JS, by name. */
    private val sentEvents = mutableListOf<String>()

    private fun openInView(path: String): PdfRendererView {
        val dispatcher = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EventDispatcher::class.java)) { _, method, args ->
            if (method.name == "dispatchEvent") sentEvents += (args[0] as Event<*>).eventName
            null
        } as EventDispatcher
        val reactContext = object : BridgeReactContext(app), EventDispatcherProvider {
            override fun isBridgeless() = true

            override fun getEventDispatcher() = dispatcher
        }
        val manager = PdfRendererPackage().createViewManagers(reactContext)
            .single { it.name == "RNPdfRendererView" } as PdfRendererViewManager
        val view = manager.createView(1, ThemedReactContext(reactContext, app), null, null, null)
        // What JS sends: <PdfRendererView source=... singlePage maxZoom={3} />, as the codegen params prop.
        val params = JavaOnlyMap.of("source", "file://$path", "singlePage", true, "maxZoom", 3.0)
        manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("params", params)))
        // The manager opens the file once the view is on screen.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    /**
     * The page goes through the package, the view manager, the codegen delegate and PdfLoadTask to
     * Android's PdfRenderer. Robolectric's PdfRenderer has no PDF engine (the platform's native
     * pdfclient), so it cannot open the file: the view stays loading and JS gets onError. On a
     * device, the RecyclerView's adapter draws each page with PdfRendererView.renderPage.
     */
    @Test
    fun aPdfPageReachesPdfRendererThroughTheViewManager() {
        val view = openInView(onePagePdf().absolutePath)

        assertTrue(view.loading)
        assertEquals(0, view.pageCount)
        assertEquals(listOf("onError"), sentEvents)
    }
}
