/*
 * Builds a Compose demo page that opens AppUpgradeDialog for eight fixed combinations of update
 * text length and forced upgrade, and logs the dialog's events. Each scenario button calls onShow
 * with a scene number, and AppUpgradeDemoScreen maps that number to showUpgrade. showUpgrade
 * passes the values to the dialog as fragment arguments. It then collects the dialog's showFlow
 * and writes a timestamped line for each event into a shared StringBuilder. The builder is
 * mirrored into logText, which DemoContent renders.
 */
package com.dratanex.iot.connect.ui.demo

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.ui.dialog.AppUpgradeDialog
import com.dratanex.uikit.dialog.DialogState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers

/**
 * Thirty numbered copies of the same line, joined with newlines, so the content is taller than any
 * of the other scenarios.
 */
private val mockContent = (1..30).joinToString("\n") { "$it. 这是一条用于测试超长更新内容的 Mock 文案，用于验证弹窗最大高度 90% 与内容区滚动是否生效。" }

/**
 * A multi-section text, grouped by blank lines, used for the "long" scenarios 5 and 6.
 */
private const val LONG_CONTENT = "本次版本带来大量改进：\n\n" +
        "【新增】\n" +
        "1. 新增弹窗优先级调度框架，支持同时触发时按优先级排队展示\n" +
        "2. 新增设备绑定流程中的 Wi-Fi 配网帮助引导\n" +
        "3. 新增 App 首页消息中心入口\n" +
        "4. 新增账号多端登录管理\n\n" +
        "【优化】\n" +
        "5. 优化设备列表加载性能，冷启动提速约 30%\n" +
        "6. 优化暗黑模式下的若干色值与可读性\n" +
        "7. 优化弱网环境下的请求重试策略\n" +
        "8. 优化升级弹窗在更新内容较多时的滚动体验\n\n" +
        "【修复】\n" +
        "9. 修复部分机型在首次启动时偶现的闪退\n" +
        "10. 修复分享页面在横屏下布局错乱的问题\n" +
        "11. 修复扫码绑定在部分 Android 14 设备上失效的问题\n\n" +
        "感谢您的持续关注，如在使用中遇到问题，欢迎通过「我的 - 意见反馈」联系我们。\n"

/**
 * App 升级弹窗 Demo 入口
 *
 * 用于快速查看与对比：
 * - 不同「更新内容长度」下的弹窗布局（空、单行、短、长）
 * - 不同「是否强制升级」下的弹窗行为（是否隐藏取消按钮、是否阻止返回/点击外部）
 */
@Composable
fun AppUpgradeDemoScreen() {
    // This is null when the host is not a FragmentActivity; showUpgrade then does nothing, because
    // the dialog needs a supportFragmentManager.
    val activity = LocalActivity.current as? FragmentActivity
    // The builder is remembered, so it keeps accumulating across recompositions. It is not
    // observable state itself, so appendLog must copy it into logText after each append.
    val logBuilder = remember { StringBuilder() }
    var logText by remember { mutableStateOf("") }

    DisposableEffect(activity) {
        onDispose { }
    }

    // Prefixes each message with a local-time HH:mm:ss.SSS timestamp and a newline-terminated
    // entry. Assigning the whole string to logText is what triggers recomposition of the log view.
    fun appendLog(msg: String) {
        logBuilder.append("${SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(Date())}  $msg").append("\n")
        logText = logBuilder.toString()
    }

    // The log line is written before the dialog is shown, so "[show]" always precedes that
    // dialog's events. len is the character count, for example 0 for scene 1.
    fun showUpgrade(label: String, versionName: String, updateContent: String, isForceUpdate: Boolean) {
        val act = activity ?: return
        appendLog("[show] $label (force=$isForceUpdate, len=${updateContent.length})")
        val dialog = AppUpgradeDialog().apply {
            // The dialog reads these four keys from its arguments. The keys must match what
            // AppUpgradeDialog expects, or the values are not seen.
            arguments = bundleOf(
                "versionName" to versionName,
                "updateContent" to updateContent,
                "url" to "https://example.com/update.apk",
                "isForceUpdate" to isForceUpdate
            )
        }
        // Collection runs in the activity's lifecycleScope on the main thread. Events from a
        // dialog therefore keep being logged while the activity lives, even when several dialogs
        // have been opened one after another.
        act.lifecycleScope.launchCoroutine(Dispatchers.Main) {
            dialog.showFlow(act.supportFragmentManager, "app_upgrade_demo")
                .collect { event ->
                    val name = when {
                        // The first matching branch wins, so isSpecialState() is checked before the
                        // concrete DialogState types. States not listed fall back to toString().
                        event.isSpecialState() -> "Confirm"
                        event is DialogState.EmptyState<*> -> "Cancel"
                        event is DialogState.LoadingState<*> -> "Close"
                        event is DialogState.ErrorState<*> -> "Dismiss"
                        event is DialogState.SuccessState<*> -> "Init"
                        event is DialogState.CancelState<*> -> "OnCreate"
                        else -> event.toString()
                    }
                    // Each entry is tagged with the scenario label, so events from overlapping
                    // dialogs can be told apart in the log.
                    appendLog("[$label] 收到: $name")
                }
        }
    }

    // Clearing must reset both the builder and logText; resetting only logText would bring the old
    // lines back on the next append.
    DemoContent(
        logText = logText,
        onClearLog = {
            logBuilder.clear()
            logText = ""
        },
        onShow = { scene ->
            when (scene) {
                // Scenes pair as short/long/extra-long content with force off and on (3/4, 5/6,
                // 7/8). Scenes 1 and 2 exist only in the non-forced form, and any other number is
                // ignored.
                1  -> showUpgrade("空内容-非强制", "2.0.0", "", false)
                2  -> showUpgrade("单行-非强制", "2.0.1", "修复若干已知问题，建议更新。", false)
                3  -> showUpgrade("短内容-非强制", "2.1.0", "1. 新增弹窗优先级调度\n2. 修复若干问题\n3. 优化用户体验", false)
                4  -> showUpgrade("短内容-强制", "2.1.0", "1. 新增弹窗优先级调度\n2. 修复若干问题\n3. 优化用户体验", true)
                5  -> showUpgrade("长内容-非强制", "2.2.0", LONG_CONTENT, false)
                6  -> showUpgrade("长内容-强制", "2.2.0", LONG_CONTENT, true)
                7  -> showUpgrade("超长内容-非强制", "3.0.0-beta", mockContent, false)
                8  -> showUpgrade("超长内容-强制", "3.0.0-beta", mockContent, true)
                else -> {}
            }
        }
    )
}

/**
 * A stateless layout: all log state and dialog logic arrive through logText and the two callbacks.
 */
@Composable
private fun DemoContent(
    logText: String,
    onClearLog: () -> Unit,
    onShow: (Int) -> Unit
) {
    val pageScroll = rememberScrollState()
    val logScrollState = rememberScrollState()
    // 进入页面时滚动到底部
    LaunchedEffect(Unit) {
        // The Unit key makes this run once, when the page enters composition, not on each log
        // change. scrollTo limits Int.MAX_VALUE to the current maximum scroll offset.
        pageScroll.scrollTo(Int.MAX_VALUE)
    }
    // statusBarsPadding comes after verticalScroll, so the inset scrolls with the content, while
    // the grey background fills the whole screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF5F5F5))
            .verticalScroll(pageScroll)
            .statusBarsPadding()
    ) {
        Text(
            "App 升级弹窗 Mock 入口",
            modifier = Modifier.fillMaxWidth(),
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF333333),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(4.dp))
        Text(
            "维度：更新内容长度 × 是否强制升级\n强制升级时：隐藏取消按钮、不响应返回键/外部点击",
            modifier = Modifier.fillMaxWidth(),
            fontSize = 13.sp,
            color = Color(0xFF666666),
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(16.dp))
        Text("事件日志：", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = Color(0xFF333333))
        Spacer(Modifier.height(4.dp))
        // The fixed 180dp height gives the log its own scroll area inside the scrolling page, so a
        // long log does not push the buttons down.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp)
                .background(Color.White)
                .padding(8.dp)
                .verticalScroll(logScrollState)
        ) {
            // Shows a grey placeholder while the log is empty, and switches to darker monospace
            // text once entries exist.
            Text(
                logText.ifEmpty { "点击下方按钮触发场景..." },
                fontSize = 12.sp,
                fontFamily = FontFamily.Monospace,
                color = if (logText.isEmpty()) Color(0xFFAAAAAA) else Color(0xFF444444)
            )
        }
        Spacer(Modifier.height(8.dp))
        // Invokes onClearLog, which empties the event log.
        Button(
            onClick = onClearLog,
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF999999)),
        ) { Text("关闭") }

        Spacer(Modifier.height(16.dp))
        // Buttons are grouped by the force flag rather than listed by number, so the non-forced
        // group holds scenes 1, 2, 3, 5 and 7.
        SectionTitle("内容长度维度（非强制升级）")
        ScenarioButton("场景1：空内容") { onShow(1) }
        ScenarioButton("场景2：单行内容") { onShow(2) }
        ScenarioButton("场景3：短内容（3 条）") { onShow(3) }
        ScenarioButton("场景5：长内容（多段，可滚动）") { onShow(5) }
        ScenarioButton("场景7：超长内容（触达 90% 最大高度）") { onShow(7) }

        Spacer(Modifier.height(8.dp))
        SectionTitle("强制升级维度")
        ScenarioButton("场景4：短内容 + 强制升级") { onShow(4) }
        ScenarioButton("场景6：长内容 + 强制升级") { onShow(6) }
        ScenarioButton("场景8：超长内容 + 强制升级") { onShow(8) }
    }
}

/**
 * Because padding follows height, the bottom 4dp of the 48dp sits inside the button's bounds. This
 * leaves about 44dp of visible button plus a 4dp gap below it.
 */
@Composable
private fun ScenarioButton(text: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .padding(bottom = 4.dp)
    ) { Text(text) }
}

/**
 * Centred grey heading framed by line characters, with 8dp of padding below it.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        "── $text ──",
        fontSize = 13.sp,
        color = Color(0xFF999999),
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
    )
}
