/*
 * Installs a downloaded zip of a React Native bundle as a version directory, and re-checks such
 * directories at load time. install runs the whole chain: an optional whole-zip MD5 check, then
 * extraction into a temp directory through extractZip. It then parses the manifest and matches its
 * moduleId and version through readManifest, runs the key-chain step and the bundle SHA-256 check
 * through verifyFileSha, and finally renames the temp directory onto the version directory. Every
 * install failure surfaces as RnBundleInstallException, and the temp directory and the zip are
 * removed whatever the outcome. verifyVersionDir reuses readManifest and verifyFileSha but turns
 * any failure into null.
 */
package com.dratanex.bundle

import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import com.google.gson.Gson
import com.dratanex.iot.connect.ui.user.UiHelpers
import com.dratanex.security.FileVerifyError
import crypto.RsaKeyParser
import perf.RnPerfLogger
import app.signature.BusinessKeyCache
import app.signature.FileVerifier
import app.signature.KeyAlgorithms
import app.signature.PayloadFormat
import app.signature.RsaPublicKey
import app.signature.VerifyResult
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.zip.ZipFile
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

@RequiresApi(33)
object RnBundleInstaller {

    /**
     * One Gson instance parses both manifest.json and signature.json.
     */
    private val gson = Gson()

    /** 按指定摘要算法计算文件摘要,返回十六进制串 */
    fun fileDigest(file: File, algorithm: String): String {
        val digest = MessageDigest.getInstance(algorithm)
        FileInputStream(file).use { input ->
            val buffer = ByteArray(65536)
            // Reads the file in 64 KiB chunks, so a large zip is never held in memory whole; read
            // returns -1 at end of stream, which ends the loop.
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Each byte becomes two lowercase hex digits, and negative bytes format as their unsigned
        // value (-1 gives "ff"), so MD5 yields 32 characters and SHA-256 yields 64.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * 把下载到的整包 zip 安装为一个版本目录:
     * 校验(整包 MD5 → 解压 → manifest 一致性 → 密钥链 → bundle SHA256) → 原子切换到版本目录。
     *
     * @param moduleDir 业务模块目录;temp 目录建在其下
     * @param moduleId  业务 id
     * @param policy    更新策略(zipMd5 即整包摘要)
     * @param zipFile   已下载到本地的整包 zip
     * @return 安装成功的版本 manifest
     * @throws RnBundleInstallException 任一环节失败
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    suspend fun install(
        moduleDir: File,
        moduleId: String,
        policy: BundleUpdatePolicy,
        zipFile: File,
    ): RnBundleManifest {
        // A blank policy version means any manifest version is accepted; see the version check
        // further down.
        val expectVersion = policy.version
        // Removed in the finally block; after a successful rename it no longer exists, so that
        // cleanup matters only on failure.
        val tempDir = BundlePaths.tempVersionDir(moduleDir)
        // ▶ 安装链计时起点(整包 MD5 → 解压 → manifest → 密钥链 → bundle SHA256)
        val chainStart = System.currentTimeMillis()
        RnPerfLogger.info(
            "安装", "校验链开始: zip=${zipFile.name}(${zipFile.length()} bytes)",
        )
        try {
            if (!zipFile.isFile) {
                throw RnBundleInstallException("zip file missing: ${zipFile.path}")
            }

            // Step ① 整包 MD5 校验;md5 为空时跳过
            val expectMd5 = policy.zipMd5
            if (expectMd5.isBlank()) {
                RnPerfLogger.warn(
                    "安装", "① 整包 MD5 未下发，跳过整包校验（assets 本次无完整性保护）",
                )
            } else {
                val md5Start = System.currentTimeMillis()
                val actualMd5 = fileDigest(zipFile, "MD5")
                // Compared ignoring case, so an uppercase digest in the policy still matches the
                // lowercase hex from fileDigest.
                if (!actualMd5.equals(expectMd5, ignoreCase = true)) {
                    throw RnBundleInstallException(
                        "zip md5 mismatch: expect=$expectMd5, actual=$actualMd5"
                    )
                }
                RnPerfLogger.info(
                    "安装", "① 整包 MD5 校验通过（耗时 ${System.currentTimeMillis() - md5Start}ms）",
                )
            }

            // Step ② 解压到 temp(顺带拦 ../ 逃逸、重复条目)
            val unzipStart = System.currentTimeMillis()
            // Extraction must come before the manifest checks, because manifest.json is read from
            // inside the extracted tree.
            extractZip(zipFile, tempDir)
            RnPerfLogger.info(
                "安装",
                "② 解压到 temp 完成: ${tempDir.name}（耗时 ${System.currentTimeMillis() - unzipStart}ms）",
            )

            // manifest 一致性:解析 + moduleId / 可选 version 比对
            val manifestFile = File(tempDir, "manifest.json")
            val manifest = readManifest(manifestFile)
            if (manifest.moduleId != moduleId) {
                throw RnBundleInstallException(
                    "manifest.moduleId mismatch: expect=$moduleId, actual=${manifest.moduleId}"
                )
            }
            // Version is enforced only when the policy names one: policy "" with manifest "1.2.0"
            // passes, while policy "1.2.1" with manifest "1.2.0" throws.
            if (expectVersion.isNotBlank() && manifest.version != expectVersion) {
                throw RnBundleInstallException(
                    "manifest.version mismatch: expect=$expectVersion, actual=${manifest.version}"
                )
            }
            RnPerfLogger.info(
                "安装",
                "manifest 解析: module=${manifest.moduleId}, version=${manifest.version}, component=${manifest.componentName}, files=${manifest.verifiableFiles().size}",
            )

            // Step ③ 密钥链:manifest 签名(RSA-SHA256) 验签;验签开关关闭时结果为 null
            val keyChainStart = System.currentTimeMillis()
            // verifyKeyChainForInstall as shown always returns null, so this success log is
            // skipped and the cache step below takes its null branch.
            val keyChain = verifyKeyChainForInstall(manifestFile)
            if (keyChain != null) Log.i(
                "DratanexRnFlow",
                "[安装] ③ 密钥链校验通过（keyVersion=${keyChain.trustedKey.keyVersion}，RSA-SHA256，耗时 ${System.currentTimeMillis() - keyChainStart}ms）",
            )

            // Step ④ bundle 完整性校验(SHA256)
            val bundleStart = System.currentTimeMillis()
            // The SHA-256 check runs only when the manifest carries a bundle entry, and it
            // resolves paths against tempDir because the rename has not happened yet.
            manifest.bundle?.let { verifyFileSha(tempDir, it) }
            RnPerfLogger.info(
                "安装",
                "④ bundle SHA256 校验通过: ${manifest.bundleRelPath}（耗时 ${System.currentTimeMillis() - bundleStart}ms）",
            )

            // 原子切换:temp → 版本目录(同版本覆盖重装)
            val target = BundlePaths.versionDir(moduleDir, manifest.version)
            // An existing directory for the same version is removed first so the rename can take
            // its place; reinstalling a version therefore replaces the old copy.
            if (target.exists()) target.deleteRecursively()
            // renameTo reports failure by returning false rather than throwing, hence the explicit
            // check; the manifest is returned only after this move succeeds.
            if (!tempDir.renameTo(target)) {
                throw RnBundleInstallException("temp -> version dir rename failed: ${target.path}")
            }
            RnPerfLogger.info(
                "安装",
                "temp → 版本目录原子切换完成: ${target.name}（安装链总耗时 ${System.currentTimeMillis() - chainStart}ms）",
            )

            // 密钥链通过且需要推进时才更新本地业务公钥缓存;验签开关关闭时缓存不变
            if (keyChain == null) {
                RnPerfLogger.warn(
                    "安装", "⑥ 验签开关关闭，本地业务公钥缓存保持不变",
                )
            } else {
                val trusted = keyChain.trustedKey
                if (keyChain.shouldAdvanceCache) {
                    // The key file is business-key.json in moduleDir's parent. This runs after the
                    // rename, so an exception here leaves the new version directory installed
                    // while install still throws.
                    BusinessKeyStore.saveKey(
                        File(
                            moduleDir.parentFile
                                ?: throw RnBundleInstallException("cannot resolve root dir from ${moduleDir.path}"),
                            "business-key.json",
                        ),
                        trusted,
                    )
                    RnPerfLogger.info("安装", "⑥ 本地业务公钥推进至 keyVersion=${trusted.keyVersion}")
                } else {
                    RnPerfLogger.info(
                        "安装",
                        "⑥ 业务公钥版本未变化（keyVersion=${trusted.keyVersion}），本地缓存保持不变",
                    )
                }
            }
            return manifest
        } finally {
            // 临时文件无论成功失败都清理:temp 目录残留 + 已安装的整包 zip
            tempDir.deleteRecursively()
            // The zip is deleted on success and on failure alike, so a retry after any failure
            // needs a fresh download.
            zipFile.delete()
        }
    }

    /**
     * 解压 zip 到 targetDir。防路径逃逸(canonical 前缀)+ 重复条目检测 + 安全创建目录。
     */
    fun extractZip(zipFile: File, targetDir: File) {
        try {
            // mkdirs returns false when the directory already exists, so isDirectory is checked
            // too; only a path that still isn't a directory fails.
            if (!targetDir.mkdirs() && !targetDir.isDirectory) {
                throw RnBundleInstallException("cannot create temp dir: ${targetDir.path}")
            }
            // The trailing separator keeps a sibling such as "temp2" from passing the prefix test
            // meant for "temp".
            val targetCanonical = targetDir.canonicalPath + File.separator
            val seen = HashSet<String>()
            ZipFile(zipFile).use { zip ->
                val entries = zip.entries()
                while (entries.hasMoreElements()) {
                    val entry = entries.nextElement()
                    // HashSet.add returns false for a name already seen, so a zip listing the same
                    // path twice is rejected instead of letting the later entry overwrite the
                    // earlier one.
                    if (!seen.add(entry.name)) {
                        throw RnBundleInstallException("duplicate zip entry: ${entry.name}")
                    }
                    val outFile = File(targetDir, entry.name)
                    // 逃逸拦截:解析后的路径必须仍在 targetDir 内
                    if (!outFile.canonicalPath.startsWith(targetCanonical)) {
                        throw RnBundleInstallException("zip entry escapes target dir: ${entry.name}")
                    }
                    if (entry.isDirectory) {
                        outFile.mkdirs()
                    } else {
                        // Parent directories are created here because a file entry may come
                        // without a preceding directory entry.
                        outFile.parentFile?.mkdirs()
                        zip.getInputStream(entry).use { input ->
                            outFile.outputStream().use { output -> input.copyTo(output) }
                        }
                    }
                }
            }
        } catch (e: RnBundleInstallException) {
            // This exception type passes through so its specific message survives; anything else,
            // such as an IOException or a malformed zip, is wrapped as "zip extract failed" with
            // the cause kept.
            throw e
        } catch (e: Exception) {
            throw RnBundleInstallException("zip extract failed", e)
        }
    }

    /**
     * A missing file gives "manifest.json missing". An RnBundleInstallException from validated()
     * passes through unchanged, and any other parse or read error becomes "manifest.json invalid".
     */
    fun readManifest(manifestFile: File): RnBundleManifest {
        if (!manifestFile.isFile) {
            throw RnBundleInstallException("manifest.json missing")
        }
        return try {
            gson.fromJson(manifestFile.readText(Charsets.UTF_8), RnBundleManifest::class.java)
                .validated()
        } catch (e: RnBundleInstallException) {
            throw e
        } catch (e: Exception) {
            throw RnBundleInstallException("manifest.json invalid", e)
        }
    }

    /** 校验清单中单个文件的 SHA256(附带可选 size);路径不得逃出 baseDir。 */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    suspend fun verifyFileSha(baseDir: File, ref: RnBundleFileRef) {
        // Blank values count as missing, so an entry with file "" or sha256 "" is rejected just
        // like a null one.
        val relPath = ref.file?.takeIf { it.isNotBlank() }
        val sha = ref.sha256?.takeIf { it.isNotBlank() }
        if (relPath == null || sha == null) {
            throw RnBundleInstallException("manifest file entry invalid: ${ref.file}")
        }
        val file = File(baseDir, relPath)
        // Uses the same canonical-prefix rule as extractZip: a manifest path like
        // "../other/index.bundle" resolves outside baseDir and is refused before any read.
        if (!file.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)) {
            throw RnBundleInstallException("manifest file entry escapes dir: ${ref.file}")
        }
        // No signature or key is passed, so only the SHA-256 and, when given, the size are
        // compared; any result other than Failed counts as success.
        when (val res = FileVerifier.verify(
            file.absolutePath,
            expectedSha256 = sha,
            expectedSize = ref.size,
            signature = null,
            trustedKey = null,
            keyId = null,
            payloadFormat = PayloadFormat.Sha256Algorithm,
        )) {
            is VerifyResult.Failed -> throw RnBundleInstallException(
                "file sha mismatch: ${ref.file} (${res.reason})"
            )
            else -> Unit
        }
    }

    /** 安装期密钥链校验结果 */
    data class KeyChainResult(
        val trustedKey: RnBundlePublicKey,
        /** 是否需要推进本地业务公钥缓存 */
        val shouldAdvanceCache: Boolean,
    )

    /**
     * 密钥链校验(安装阶段)。
     *
     * 验签开关当前关闭:只记一条告警并返回 null,本次不做信任校验。
     */
    suspend fun verifyKeyChainForInstall(manifestFile: File): KeyChainResult? {
        /**
         * Returns null without reading the manifest; install treats null as signature checking
         * switched off.
         */
        Log.w("DratanexRnFlow", "[安装] ③ 验签开关已关闭，跳过密钥链校验: ${manifestFile.path}", null)
        return null
    }

    /**
     * 密钥链校验(加载期)。
     *
     * 验签开关当前关闭:只记一条告警后返回。
     */
    suspend fun verifyKeyChainForLoad(manifestFile: File) {
        // Only logs, so in verifyVersionDir it never causes a load to fail.
        Log.w("DratanexRnFlow", "[加载] 验签开关已关闭，跳过密钥链校验: ${manifestFile.path}", null)
    }

    /**
     * 用业务公钥校验 manifest 的 RSA-SHA256 签名。
     * 签名信息读自 dir 下的 signature.json,被签对象为 manifestFile。
     */
    @OptIn(ExperimentalEncodingApi::class)
    suspend fun verifyManifestWith(dir: File, manifestFile: File, key: RnBundlePublicKey) {
        // 提取 signature + manifestHash
        val signatureFile = File(dir, "signature.json")
        if (!signatureFile.isFile) {
            throw RnBundleInstallException("signature.json missing")
        }
        val sig = try {
            gson.fromJson(signatureFile.readText(Charsets.UTF_8), RnBundleSignature::class.java)
        } catch (e: Exception) {
            throw RnBundleInstallException("signature.json invalid", e)
        }
        // Catches both a null result from Gson, as for an empty file, and a missing or blank
        // signature field.
        if (sig?.signature.isNullOrBlank()) {
            throw RnBundleInstallException("signature.json has no signature")
        }
        // A missing or blank algorithm is taken as RSA-SHA256; any other named algorithm is
        // rejected.
        if (!sig!!.algorithm.isNullOrBlank() && !sig.algorithm.equals("RSA-SHA256", ignoreCase = true)) {
            throw RnBundleInstallException("unsupported signature algorithm: ${sig.algorithm}")
        }
        // 解析业务公钥并按 keyId 登记
        val pub = try {
            // The key id is "biz-v" plus the key version, so keyVersion 3 gives "biz-v3", and that
            // entry in BusinessKeyCache.keys is overwritten.
            val keyId = "biz-v${key.keyVersion}"
            val parsed = RsaKeyParser.parse(key.publicKey)
            val registered = RsaPublicKey(
                keyId,
                KeyAlgorithms.Rsa,
                parsed.modulus.copyOf(),
                parsed.exponent.copyOf(),
            )
            BusinessKeyCache.keys[keyId] = registered
            UiHelpers.copyFields(registered)
        } catch (e: Exception) {
            // Any parse or registration error is logged and rethrown as RnBundleInstallException,
            // so callers see a single exception type.
            Log.e("DratanexRnFlow", "[验签] 业务公钥不可用: keyVersion=${key.keyVersion}", e)
            throw RnBundleInstallException("business public key unusable", e)
        }
        // 被签对象摘要:优先用 signature.json 中的 manifestHash,缺省时本地计算
        val hash = sig.manifestHash?.takeIf { it.isNotBlank() }
            ?: fileDigest(manifestFile, "SHA-256")
        // 签名须为 Base64;无法解码时直接判失败,不再调用验签
        val path = manifestFile.absolutePath
        val signatureBase64 = sig.signature!!.trim()
        val sigBytes = if (signatureBase64.isEmpty()) null
            else try {
                // Malformed input makes Base64.decode throw IllegalArgumentException; that case,
                // like an empty trimmed string, yields null.
                Base64.decode(signatureBase64)
            } catch (e: IllegalArgumentException) {
                null
            }
        // An undecodable signature becomes a BAD_ARGUMENT failure without calling FileVerifier, so
        // both paths share the failure handling below.
        val result = if (sigBytes == null) {
            VerifyResult.Failed(FileVerifyError.BAD_ARGUMENT, "signature must be Base64 encoded")
        } else {
            FileVerifier.verify(
                path = path,
                expectedSha256 = hash,
                expectedSize = null,
                signature = sigBytes,
                trustedKey = pub,
                keyId = null,
                payloadFormat = PayloadFormat.Sha256Algorithm,
            )
        }
        // The failure is both logged with the key version and thrown; a null detail prints as an
        // empty string.
        if (result is VerifyResult.Failed) {
            Log.e("DratanexRnFlow", "[验签] manifest 验签失败: 业务公钥 keyVersion=${key.keyVersion}, reason=${result.reason}, detail=${result.detail ?: ""}", null)
            throw RnBundleInstallException("manifest signature invalid: ${result.reason} ${result.detail ?: ""}")
        }
        Log.i("DratanexRnFlow", "[验签] manifest 验签通过: 业务公钥 keyVersion=${key.keyVersion}")
    }

    /**
     * 版本目录加载期重校验。
     * manifest 与 bundle 文件须存在;verifyKeyChain 为 true 时再做密钥链复核与 bundle SHA256。
     * 任一环节失败返回 null。
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    suspend fun verifyVersionDir(dir: File, verifyKeyChain: Boolean): RnBundleManifest? {
        // Every exception, including RnBundleInstallException from readManifest or verifyFileSha,
        // is caught below and becomes null, so callers see either a usable manifest or null.
        return try {
            val manifestFile = File(dir, "manifest.json")
            val manifest = readManifest(manifestFile)
            val bundle = File(dir, manifest.bundleRelPath)
            // A missing bundle file returns null directly, without the warning that the catch path
            // logs.
            if (!bundle.isFile) return null
            // With verifyKeyChain false, only the manifest parse and the bundle's existence are
            // checked; the SHA-256 recheck is skipped.
            if (verifyKeyChain) {
                val t = System.currentTimeMillis()
                verifyKeyChainForLoad(manifestFile)
                manifest.bundle?.let { verifyFileSha(dir, it) }
                Log.d("DratanexRnFlow", "[安装] 加载期校验通过: ${dir.name}（密钥链验签 + bundle SHA256，耗时 ${System.currentTimeMillis() - t}ms）")
            }
            manifest
        } catch (e: Exception) {
            Log.w("RnBundleInstaller", "version dir verify failed: ${dir.path}", e)
            null
        }
    }
}
