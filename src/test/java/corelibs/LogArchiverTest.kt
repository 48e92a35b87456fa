/*
 * Tests that LogArchiver.archive puts only existing regular files into the zip and returns null
 * when given nothing. It also checks that cleanupTempFile removes the folder holding the zip.
 */
package corelibs

import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.dratanex.log.archive.LogArchiver
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LogArchiverTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun zipsTheLogFilesAndSkipsMissingPathsAndFolders() = runBlocking {
        val dir = File(context.filesDir, "logs").apply { mkdirs() }
        // The last-modified times make b newer than a (2,000,000 ms against 1,000,000 ms).
        val a = File(dir, "app_20261214.log").apply { writeText("line one\n"); setLastModified(1_000_000L) }
        val b = File(dir, "app_20261215.log").apply { writeText("line two\n"); setLastModified(2_000_000L) }
        val missing = File(dir, "gone.log")
        val folder = File(dir, "sub").apply { mkdirs() }

        // The input lists a first and b last; the missing path and the folder between them must
        // not produce entries.
        val zip = LogArchiver.archive(context, listOf(a, missing, folder, b))!!

        ZipFile(zip).use { z ->
            val names = z.entries().toList().map { it.name }
            // The entries come out b then a, the reverse of the input order, each named by its
            // bare file name without the logs folder.
            assertEquals(listOf("app_20261215.log", "app_20261214.log"), names)
            assertEquals("line two\n", z.getInputStream(z.getEntry("app_20261215.log")).reader().readText())
        }
        LogArchiver.cleanupTempFile(zip)
        // Cleanup deletes the zip's parent folder, not just the file.
        assertFalse(zip.parentFile!!.exists())
    }

    @Test
    fun nothingToArchiveGivesNull() = runBlocking {
        // An empty list yields null rather than an empty zip.
        assertNull(LogArchiver.archive(context, emptyList()))
    }
}
