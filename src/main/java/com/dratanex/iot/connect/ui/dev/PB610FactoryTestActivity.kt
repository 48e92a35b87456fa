/*
 * Runs a factory test on a power bank over BLE and shows its progress as a timestamped log. A
 * scanned code becomes a MAC address. startFactoryTest then checks Bluetooth, drops any existing
 * session for that MAC, connects, requests device info, and checks the production-test bytes. Each
 * failed step sets a red result and returns early. The finally block always disposes the session,
 * clears busy and re-enables the scan button. UI writes from appendLog and updateResult are sent
 * to the main thread, so the BLE steps can run on Dispatchers.IO.
 */
package com.dratanex.iot.connect.ui.dev

import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.utils.Permission
import com.dratanex.commonui.utils.PermissionRequester
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.permission.PermissionResult
import df.ScanLauncher
import app.route.ScanRequest
import logging.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.android.ext.android.inject
import app.device.product.PowerBankModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ble.manager.BleManager
import app.ui.binding.PB610FactoryTestBinding

class PB610FactoryTestActivity : PB610BaseActivity() {
    private lateinit var binding: PB610FactoryTestBinding

    // 日志缓冲区
    private val logBuilder = StringBuilder()

    // 格式化时间
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())

    // 是否正在进行测试（防止重复启动）
    private var busy = false

    // BLE 相关
    private val bleManager: PowerBankBleManager by inject()

    // 注册相机权限请求，由系统负责回调
    private val cameraPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted) {
                // 启动默认扫码
                startScannerDefault()
            } else {
                // Same message and toast as the denial branch of requestCameraAndScan, so both
                // permission paths look the same to the operator.
                appendLog("错误: 相机权限被拒绝")
                showToast(this, "请授予相机权限", false)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        binding = PB610FactoryTestBinding.inflate(layoutInflater)
        setContentView(binding.root)

        installInsetsListener(binding.topBar.titleBar)
        binding.topBar.tvTitle.text = "PB610 产测"
        binding.topBar.btnBack.setOnClickListener {
            finish()
        }
        binding.btnScan.setOnClickListener(PB610SettingsClickListener(this, 2))

        // Goes through appendLog, so this first line carries a timestamp. It is cleared by the
        // next scan.
        appendLog("产测页面已启动，请点击扫描按钮开始测试")
    }

    fun onFactoryTestClick(view: View) {
        // busy only becomes true after a code has been scanned, so this guard covers a running
        // test, not an open permission dialog or scanner.
        if (!busy) {
            // 启动扫码前先检查相机权限
            lifecycleScope.launchCoroutine { requestCameraAndScan() }
        } else {
            showToast(this, "测试进行中，请稍候...", false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * 添加日志
     */
    fun appendLog(message: String) {
        // The timestamp is taken when appendLog is called, not when the UI coroutine runs, so
        // stamps follow call order. A line looks like "[09:15:02.431] 启动扫描...".
        val timestamp = timeFormat.format(Date())
        val logLine = "[$timestamp] $message\n"

        // Both the append and the TextView refresh run on Main. Callers on Dispatchers.IO, such as
        // connectDevice's callbacks, can therefore log directly.
        lifecycleScope.launchCoroutine(Dispatchers.Main) {
            logBuilder.append(logLine)
            binding.tvLog.text = logBuilder.toString()

            // 自动滚动到底部
            binding.scrollViewLog.post {
                binding.scrollViewLog.fullScroll(View.FOCUS_DOWN)
            }
        }

        // AppLogger gets the raw message at once on the caller's thread, without the timestamp
        // added for the screen.
        AppLogger.i("PB610FactoryTest", message)
    }

    /**
     * 更新结果显示
     */
    fun updateResult(colorRes: Int, statusText: String) {
        // colorRes must be a color resource id, because getColor resolves it. Callers pass R.color
        // ids for info, success and alert states.
        lifecycleScope.launchCoroutine(Dispatchers.Main) {
            binding.tvResult.text = statusText
            binding.tvResult.setTextColor(getColor(colorRes))
        }
    }

    // ========== 扫码相关方法 ==========

    /**
     * 请求相机权限并启动扫码
     */
    private suspend fun requestCameraAndScan() {
        // Suspends until the permission flow finishes.
        val granted = PermissionRequester.requestPermissions(this, arrayOf(Permission.CAMERA))

        // Any result other than Granted counts as a denial.
        if(granted is PermissionResult.Granted) {
            // 权限已授予，启动默认扫码
            // 清空日志并初始化状态
            logBuilder.clear()
            binding.tvLog.text = ""
            appendLog("启动扫描...")
            updateResult(R.color.color_swip_action_info,"扫描中...")
            binding.tvMacAddress.text = "MAC: --"
            // The scanner result goes to onScanned, which starts the test. Nothing runs until a
            // code comes back.
            ScanLauncher.start(ScanRequest.Default, 0, 0) { onScanned(it) }
        } else {
            appendLog("错误: 相机权限被拒绝")
            showToast(this, "请授予相机权限", false)
        }
    }

    /**
     * 清空状态并启动默认扫码
     */
    private fun startScannerDefault() {
        // 清空日志并初始化状态
        logBuilder.clear()
        binding.tvLog.text = ""
        appendLog("启动扫描...")
        updateResult(R.color.color_swip_action_info,"扫描中...")
        binding.tvMacAddress.text = "MAC: --"
        ScanLauncher.start(ScanRequest.Default, 0, 0) { onScanned(it) }
    }

    /** A scanned code is the device's MAC (with or without separators): show it and run the test. */
    private fun onScanned(content: String) {
        // Keeps only letters and digits, uppercases them and joins pairs with colons. For example,
        // "aa-bb-cc-dd-ee-ff" becomes "AABBCCDDEEFF" and then "AA:BB:CC:DD:EE:FF". No length check
        // is made, so "ABC" gives "AB:C".
        val formattedMac = content.filter { it.isLetterOrDigit() }.uppercase().chunked(2).joinToString(":")
        binding.tvMacAddress.text = "MAC: $formattedMac"
        // busy is set and the button disabled before the coroutine starts, so a second tap cannot
        // start another test. The finally block in startFactoryTest undoes both.
        busy = true
        binding.btnScan.isEnabled = false
        lifecycleScope.launchCoroutine { startFactoryTest(formattedMac) }
    }

    // ========== BLE 相关方法 ==========

    /**
     * 连接设备
     */
    private suspend fun connectDevice(macAddress: String): Boolean {
        // onSuccess sets this flag. It is read only after the suspension below resumes or times
        // out, so a timeout leaves it false.
        var success = false
        try {
            // If no callback arrives within 30 s, withTimeout throws. The catch below logs the
            // error and returns false.
            withTimeout(30000) {
                suspendCancellableCoroutine<Unit> { continuation ->
                    lifecycleScope.launchCoroutine {
                        // connect is launched in lifecycleScope, not inside withTimeout. A timeout
                        // therefore ends the wait without cancelling the connect call.
                        bleManager.connect(
                            newDeviceMac = macAddress,
                            deviceModel = PowerBankModel.PowerBankType.PowerBankType196614,
                            onFailure = { error ->
                                appendLog("连接失败: ${error?.message}")
                                if (continuation.isActive) {
                                    // The isActive check stops a resume after the timeout has
                                    // cancelled the continuation, or after the other callback has
                                    // already resumed it.
                                    continuation.resume(Unit) { }
                                }
                            },
                            onSuccess = {
                                success = true
                                if (continuation.isActive) {
                                    continuation.resume(Unit) { }
                                }
                            },
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // This also catches the timeout, because TimeoutCancellationException is an Exception,
            // and turns it into a false result.
            appendLog("连接超时或异常: ${e.message}")
        }
        return success
    }

    /**
     * 发送查询设备信息指令 (0x02) 并验证产测字段
     */
    private suspend fun sendQueryDeviceInfoCommand(deviceMac: String): Boolean {
        return try {
            appendLog("正在发送指令...")

            // The session is expected to exist after a successful connectDevice for the same MAC.
            val session = bleManager.getSession(deviceMac)
            if (session == null) {
                appendLog("错误: 设备会话不存在")
                return false
            }

            // 发送查询设备信息指令
            session.commandService?.getDevInfo()

            appendLog("等待设备响应...")

            // 等待 productionTestData 字段有数据
            var testPassed = false
            // Polls dataState every 100 ms for up to 10 s. Both withTimeout and the loop condition
            // use 10 s. If withTimeout fires first, its exception reaches the catch and the result
            // is false.
            withTimeout(10000) { // 10秒超时
                val startTime = System.currentTimeMillis()

                while (System.currentTimeMillis() - startTime < 10000) {
                    val deviceState = session.dataState.value
                    val productionTestData = deviceState.productionTestData

                    // The first non-null productionTestData ends the polling, whatever the outcome
                    // of the check.
                    if (productionTestData != null) {
                        // 收到数据，进行验证
                        appendLog("收到设备信息响应:")
                        appendLog("  - 固件版本: ${deviceState.firmwareVersionDisplay}")
                        appendLog("  - 设备序列号: ${deviceState.deviceSerialNumber}")

                        // Only a field of exactly 16 bytes is checked. Any other length fails
                        // without comparing the bytes.
                        if (productionTestData.size == 16) {
                            // Each byte is turned into text by QueryDeviceInfoByteMapper and the
                            // pieces are joined with no separator. The result is only used for the
                            // log.
                            val hex = productionTestData.joinToString("") { QueryDeviceInfoByteMapper().invoke(it) as String }
                            appendLog("  - 产测字段: $hex")

                            // 验证：所有字节应该等于 0x55
                            val allMatch = productionTestData.all { it == 0x55.toByte() }
                            if (allMatch) {
                                appendLog("  - 产测字段验证: 通过")
                                testPassed = true
                            } else {
                                appendLog("  - 产测字段验证: 失败（值不正确）")
                            }
                        } else {
                            appendLog("  - 产测字段: 无或长度不正确")
                        }
                        // Leaves the loop after the first response, so a later change to dataState
                        // is not seen.
                        break
                    }

                    // 等待一段时间后重试
                    delay(100)
                }
            }

            // The try expression's value is the result of the check.
            testPassed
        } catch (e: Exception) {
            appendLog("发送指令异常: ${e.message}")
            false
        }
    }

    /**
     * 执行产测流程
     * 
     * @param formattedMac 设备 MAC 地址
     */
    private suspend fun startFactoryTest(formattedMac: String) {
        try {
            // Step 1: 检查蓝牙
            appendLog("步骤1: 检查蓝牙状态...")

            // Bluetooth state is read from the shared BleManager singleton, not from
            // PowerBankBleManager.
            val bluetoothEnabled = BleManager.Holder.instance.isBluetoothEnabled()
            if (bluetoothEnabled) {
                appendLog("✓ 蓝牙已开启")

                // Step 2: 清理目标设备的已有会话
                appendLog("步骤2: 清理目标设备会话...")
                val existingSession = bleManager.getSession(formattedMac)
                if (existingSession != null) {
                    appendLog("发现目标设备已有会话，正在断开...")
                    // Disposing a leftover session first means the connect and the later
                    // getSession use a new session. The 500 ms delay gives the disposal time to
                    // settle.
                    bleManager.disposeDevice(formattedMac)

                    // 等待设备状态稳定
                    delay(500)
                    appendLog("✓ 已断开目标设备会话")
                } else {
                    appendLog("✓ 目标设备无已有会话")
                }
            } else {
                appendLog("错误: 蓝牙未开启")
                updateResult(R.color.color_font_alert,"蓝牙未开启")
                return
            }

            // Step 3: 连接设备
            appendLog("步骤3: 连接设备 $formattedMac...")
            // Runs on IO. Its log calls still update the UI through appendLog's switch to Main.
            val connected = withContext(Dispatchers.IO) {
                connectDevice(formattedMac)
            }

            if (connected) {
                appendLog("✓ 设备连接成功")
                // 等待连接稳定
                delay(500)
            } else {
                appendLog("错误: 连接设备失败")
                updateResult(R.color.color_font_alert,"连接失败")
                return
            }

            // Step 4: 发送查询设备信息指令并验证产测字段
            appendLog("步骤4: 发送查询设备信息指令 (0x02)...")
            val testPassed = withContext(Dispatchers.IO) {
                // Returns false on a missing session, a wrong field, a timeout or an exception.
                // All of these end in "测试失败".
                sendQueryDeviceInfoCommand(formattedMac)
            }

            if (testPassed) {
                appendLog("✓ 产测字段验证通过")
                appendLog("=============================")
                appendLog("产测结果: 成功")
                appendLog("=============================")
                updateResult(R.color.color_font_success,"测试成功")
            } else {
                appendLog("错误: 发送指令失败或产测字段验证失败")
                updateResult(R.color.color_font_alert,"测试失败")
            }

        } catch (e: Exception) {
            // Unexpected errors go to AppLogger at error level as well as to the on-screen log.
            AppLogger.e("PB610FactoryTest", "产测异常: ${e.message}", null)
            appendLog("异常: ${e.message}")
            updateResult(R.color.color_font_alert,"测试异常")
        } finally {
            // 产测结束，断开本次设备会话并恢复扫描按钮
            withContext(NonCancellable) {
                // NonCancellable lets the cleanup finish even if lifecycleScope is being
                // cancelled. The check also covers the early returns, where no session may exist.
                if (bleManager.getSession(formattedMac) != null) {
                    bleManager.disposeDevice(formattedMac)
                }
            }
            busy = false
            // The button is re-enabled on Main, whichever dispatcher this coroutine resumed on.
            withContext(Dispatchers.Main) {
                binding.btnScan.isEnabled = true
            }
        }
    }
}
