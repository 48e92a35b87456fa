/*
 * Drives the React Native bundle hot-update path end to end. Providers registered per module feed
 * RnBundleManager.getBundlePath, which installs a zip into the module's folder under filesDir,
 * serves it, and records the outcome in a health.json read back through HealthRecordStore.
 * bundleZip builds a zip with manifest.json and index.android.bundle, and its manifest carries the
 * bundle's size and SHA-256. md5 gives the zip digest that a BundleUpdatePolicy is checked
 * against. The tests cover serving an asset bundle, refusing checksum mismatches, blacklisting a
 * crashing update with rollback, and installing an optional update in the background.
 */
package com.dratanex.bundle

import android.app.Application
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.dratanex.iot.connect.rn.AssetBundleProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RnBundleHotUpdateTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Lower-case hex with two characters per byte, so SHA-256 gives 64 characters and MD5 gives
     * 32.
     */
    private fun hex(algorithm: String, bytes: ByteArray) =
        MessageDigest.getInstance(algorithm).digest(bytes).joinToString("") { "%02x".format(it) }

    /** A bundle zip as the server would ship it; [claimedSha] overrides the manifest's bundle hash. */
    private fun bundleZip(moduleId: String, version: String, claimedSha: String? = null): File {
        val js = "globalThis.__dratanexBundle = { version: \"$version\" };\n".toByteArray()
        // size is the byte length of js, and sha256 is computed from js unless claimedSha replaces
        // it. That lets a test ship a zip whose own MD5 is correct while the hash inside it is
        // not.
        val manifest = """{"moduleId":"$moduleId","version":"$version","moduleName":"PowerBank",
            "bundle":{"file":"index.android.bundle","size":${js.size},"sha256":"${claimedSha ?: hex("SHA-256", js)}"}}"""
        // Each call creates a new temp file in cacheDir, so two zips of the same version never
        // overwrite each other.
        val zip = File.createTempFile("bundle-$version-", ".zip", context.cacheDir)
        ZipOutputStream(zip.outputStream()).use { out ->
            out.putNextEntry(ZipEntry("manifest.json")); out.write(manifest.toByteArray()); out.closeEntry()
            out.putNextEntry(ZipEntry("index.android.bundle")); out.write(js); out.closeEntry()
        }
        return zip
    }

    private fun md5(file: File) = hex("MD5", file.readBytes())

    /**
     * The !! makes a missing health record fail the test at this point.
     */
    private fun health(moduleId: String) =
        HealthRecordStore.readHealthRecord(File(context.filesDir, "rn-bundles-health/$moduleId/health.json"))!!

    @Test
    fun assetBundleIsInstalledAndServed() = runBlocking {
        val moduleId = "com.dratanex.aiot.rn.smartcharger"
        RnBundleManager.registerUpdateProvider(moduleId, AssetBundleProvider(moduleId, "SmartCharger-1.4.1.zip"))

        val target = RnBundleManager.getBundlePath(context, moduleId, emptyMap()).getOrThrow()

        assertEquals("1.4.1", target.version)
        assertEquals("SmartCharger", target.componentName)
        assertTrue(File(target.bundleAbsolutePath).readText().contains("SmartCharger"))
        assertEquals("1.4.1", health(moduleId).currentVersion)
        // A version that has only been served, with no commitHealthy call yet, is recorded as
        // PENDING.
        assertEquals("PENDING", health(moduleId).health)
    }

    @Test
    fun badChecksumsAreRefused() = runBlocking {
        val moduleId = "com.dratanex.aiot.rn.powerbank"
        val moduleDir = File(context.filesDir, "rn-bundles-health/$moduleId")
        val good = bundleZip(moduleId, "1.5.0")
        val wrongMd5 = BundleUpdatePolicy(moduleId, BundleUpdateType.FORCE, "1.5.0", zipMd5 = "0".repeat(32))
        // The zip's MD5 is checked against the policy, and install throws RnBundleInstallException
        // with a message beginning "zip md5 mismatch".
        val md5Error = runCatching { RnBundleInstaller.install(moduleDir, moduleId, wrongMd5, good) }.exceptionOrNull()
        assertTrue(md5Error is RnBundleInstallException && md5Error.message!!.startsWith("zip md5 mismatch"))

        val tampered = bundleZip(moduleId, "1.5.0", claimedSha = "a".repeat(64))
        // This policy's zipMd5 is taken from the tampered zip itself, so the MD5 check passes and
        // only the manifest's SHA-256 of the bundle file can reject it.
        val policy = BundleUpdatePolicy(moduleId, BundleUpdateType.FORCE, "1.5.0", zipMd5 = md5(tampered))
        try {
            RnBundleInstaller.install(moduleDir, moduleId, policy, tampered)
            fail("a bundle whose SHA-256 does not match its manifest must not install")
        } catch (e: RnBundleInstallException) {
            assertTrue(e.message!!.startsWith("file sha mismatch"))
        }
        // A refused install leaves no version folder behind.
        assertFalse(File(moduleDir, "1.5.0").exists())
    }

    @Test
    fun crashingUpdateIsBlacklistedAndRolledBackToAssetBundle() = runBlocking {
        val moduleId = "com.dratanex.aiot.rn.powerbank"
        RnBundleManager.registerUpdateProvider(moduleId, AssetBundleProvider(moduleId, "PowerBank-1.4.1.zip"))
        assertEquals("1.4.1", RnBundleManager.getBundlePath(context, moduleId, emptyMap()).getOrThrow().version)
        // Committing 1.4.1 as healthy is what makes it lastHealthyVersion once 1.5.0 replaces it.
        RnBundleManager.commitHealthy(context, moduleId, "1.4.1")

        // A downloaded update 1.5.0 (forced) replaces it; 1.4.1 becomes the rollback anchor.
        val update = bundleZip(moduleId, "1.5.0")
        val updateMd5 = md5(update)
        // Registering again for the same module replaces the asset provider, which is why the next
        // getBundlePath serves 1.5.0.
        RnBundleManager.registerUpdateProvider(moduleId, object : BundleLoader {
            override suspend fun prepare(context: Context, moduleId: String, local: LocalBundleInfo?) =
                BundleUpdatePolicy(moduleId, BundleUpdateType.FORCE, "1.5.0", zipMd5 = updateMd5)

            override suspend fun load(context: Context, policy: BundleUpdatePolicy) =
                BundleDownloadResult(update.copyTo(File.createTempFile("dl-", ".zip", context.cacheDir), true).path)
        })
        assertEquals("1.5.0", RnBundleManager.getBundlePath(context, moduleId, emptyMap()).getOrThrow().version)
        assertEquals("1.4.1", health(moduleId).lastHealthyVersion)

        // 1.5.0 fails to load twice: the second crash reaches the threshold.
        assertFalse(RnBundleManager.reportBundleLoadFailed(context, moduleId, "1.5.0", "JS exception"))
        assertTrue(RnBundleManager.reportBundleLoadFailed(context, moduleId, "1.5.0", "JS exception"))
        // Two failures of the same version still list it only once in badVersions.
        assertEquals(listOf("1.5.0"), health(moduleId).badVersions)

        // The provider still offers 1.5.0, but it is blacklisted: the asset bundle 1.4.1 is served.
        val target = RnBundleManager.getBundlePath(context, moduleId, emptyMap()).getOrThrow()
        assertEquals("1.4.1", target.version)
        assertTrue(File(target.bundleAbsolutePath).isFile)
        // Rolling back also deletes the installed 1.5.0 folder.
        assertFalse(File(context.filesDir, "rn-bundles-health/$moduleId/1.5.0").exists())
    }

    @Test
    fun optionalUpdateInstallsInTheBackgroundAndKeepsTheRollbackAnchor() = runBlocking {
        val moduleId = "com.dratanex.aiot.rn.powerbank"
        RnBundleManager.registerUpdateProvider(moduleId, AssetBundleProvider(moduleId, "PowerBank-1.4.1.zip"))
        RnBundleManager.getBundlePath(context, moduleId, emptyMap()).getOrThrow()
        RnBundleManager.commitHealthy(context, moduleId, "1.4.1")

        val update = bundleZip(moduleId, "1.5.0")
        val updateMd5 = md5(update)
        RnBundleManager.registerUpdateProvider(moduleId, object : BundleLoader {
            override suspend fun prepare(context: Context, moduleId: String, local: LocalBundleInfo?) =
                BundleUpdatePolicy(moduleId, BundleUpdateType.OPTIONAL, "1.5.0", zipMd5 = updateMd5)

            override suspend fun load(context: Context, policy: BundleUpdatePolicy) =
                BundleDownloadResult(update.copyTo(File.createTempFile("dl-", ".zip", context.cacheDir), true).path)
        })
        // The page opens on 1.4.1 while 1.5.0 installs in the background; 1.4.1 stays the anchor.
        assertEquals("1.4.1", RnBundleManager.getBundlePath(context, moduleId, emptyMap()).getOrThrow().version)
        // The background install gives nothing to await, so the test polls health.json every 20 ms
        // and gives up after 10 s.
        withTimeout(10_000) { while (health(moduleId).currentVersion != "1.5.0") delay(20) }
        assertEquals("1.4.1", health(moduleId).lastHealthyVersion)
    }
}
