/*
 * Shows a demo screen for a dialog priority scheduler, offering six buttons that each run a
 * scenario, from a single dialog to two dialogs raised together or 1.5 s apart. Each scenario
 * first closes everything held by the DialogPriorityManager for the activity's fragment manager,
 * then hands dialogs to showFlowWithPriority with priority 5 for the upgrade dialog and 10 for the
 * agreement dialog. Every state the dialogs emit is collected and added to a timestamped log,
 * which DemoContent renders. Leaving the screen closes any open dialogs through the same manager.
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
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.ui.dialog.AppUpgradeDialog
import com.dratanex.uikit.dialog.CommonDialogFragment
import com.dratanex.uikit.dialog.DialogPriorityManager
import com.dratanex.uikit.dialog.DialogState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun DialogPriorityDemoScreen() {
    // The safe cast gives null when the host is not a FragmentActivity. In that case both show
    // functions and the scenario handler return without doing anything or writing a log line.
    val activity = LocalActivity.current as? FragmentActivity
    // The builder keeps the full log across recompositions, but only writing to logText triggers a
    // redraw, so every change must update both.
    val logBuilder = remember { StringBuilder() }
    var logText by remember { mutableStateOf("") }

    fun appendLog(msg: String) {
        // Milliseconds are included so the 1.5 s gaps and the near-simultaneous events in
        // scenarios 5 and 6 can be told apart in the log.
        val time = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(Date())
        logBuilder.append("$time  $msg\n")
        logText = logBuilder.toString()
    }

    // isSpecialState is checked before the type tests, so an event for which it returns true is
    // labelled "Confirm" whatever its subclass; anything unmatched falls back to toString.
    fun eventLabel(event: DialogState<*>): String = when {
        event.isSpecialState() -> "Confirm"
        event is DialogState.EmptyState<*> ->  "Cancel"
        event is DialogState.LoadingState<*> -> "Close"
        event is DialogState.ErrorState<*> -> "Dismiss"
        event is DialogState.SuccessState<*> -> "Init"
        event is DialogState.CancelState<*> ->  "OnCreate"
        else -> event.toString()
    }

    fun showUpgradeDialog() {
        // With no FragmentActivity this returns before logging, so no enqueue line appears.
        val act = activity ?: return
        appendLog("[enqueue] App升级 (priority=5)")
        // The values go in as fragment arguments, so the dialog gets them from its arguments
        // bundle rather than from constructor parameters.
        val dialog = AppUpgradeDialog().apply {
            arguments = bundleOf(
                "versionName" to "2.0.0",
                "updateContent" to "1. 新增弹窗优先级调度\n2. 修复若干问题\n3. 优化用户体验",
                "url" to "https://example.com/update.apk",
                "isForceUpdate" to false
            )
        }
        // The collector runs in the activity's lifecycleScope, not a composition scope, so it
        // keeps logging after a recomposition and stops when the activity's lifecycle ends.
        act.lifecycleScope.launchCoroutine(Dispatchers.Main) {
            // The value 5 is lower than the agreement dialog's 10, which matches the header text;
            // the cast inside collect throws if the flow emits something that is not a
            // DialogState.
            dialog.showFlowWithPriority(
                fragmentManager = act.supportFragmentManager,
                tag = "app_upgrade",
                priorityOverride = 5,
            ).collect { appendLog("[App升级] 收到: ${eventLabel(it as DialogState<*>)}") }
        }
    }

    fun showUserInfoDialog() {
        val act = activity ?: return
        appendLog("[enqueue] 用户协议 (priority=10)")
        val dialog = CommonDialogFragment.create(
            title = "温馨提示",
            content = "我们更新了《隐私政策》和《用户协议》，请阅读并同意后继续使用。",
            primaryText = "同意并继续",
            secondaryText = "取消",
            // Cancelable, so outside touches cancel too (UCustomDialog ties them together).
            cancelable = true,
        )
        // Same flow as the upgrade dialog, but with priority 10 and its own tag, so the two
        // dialogs differ only in priority and content.
        act.lifecycleScope.launchCoroutine(Dispatchers.Main) {
            dialog.showFlowWithPriority(
                fragmentManager = act.supportFragmentManager,
                tag = "user_information",
                priorityOverride = 10,
            ).collect { appendLog("[用户协议] 收到: ${eventLabel(it as DialogState<*>)}") }
        }
    }

    // 退出页面时关闭所有弹窗并清理队列
    DisposableEffect(activity) {
        onDispose {
            // If the activity is null, nothing is closed because no manager can be reached.
            activity?.supportFragmentManager?.let { fm ->
                DialogPriorityManager.getOrCreate(fm).closeAllAndClear()
            }
        }
    }

    // Clearing the log resets both the builder and the state, because clearing only logText would
    // bring the old lines back on the next append.
    DemoContent(
        logText = logText,
        onClearLog = { logBuilder.clear(); logText = "" },
        onScenario = { scenario ->
            if (activity == null) return@DemoContent
            val fm = activity.supportFragmentManager
            DialogPriorityManager.getOrCreate(fm)
                .closeAllAndClear() // 清理上一场景残留状态
            when (scenario) {

                // ── 场景1：只触发App升级弹窗 ──
                1 -> {
                    appendLog("━━ 场景1：仅触发升级弹窗 ━━")
                    showUpgradeDialog()
                }

                // ── 场景2：只触发用户协议弹窗 ──
                2 -> {
                    appendLog("━━ 场景2：仅触发用户协议弹窗 ━━")
                    showUserInfoDialog()
                }

                // ── 场景3：升级展示中 → 1.5s后协议抢占 ──
                3 -> {
                    appendLog("━━ 场景3：升级展示中 → 1.5s后协议抢占 ━━")
                    showUpgradeDialog()
                    // This delayed launch is not cancelled when another scenario starts, so
                    // pressing a new button within 1.5 s still raises the agreement dialog
                    // afterwards.
                    activity.lifecycleScope.launchCoroutine {
                        delay(1500)
                        appendLog(">> 1.5s到，触发用户协议")
                        showUserInfoDialog()
                    }
                }

                // ── 场景4：协议展示中 → 1.5s后升级入队等待 ──
                4 -> {
                    appendLog("━━ 场景4：协议展示中 → 1.5s后升级入队 ━━")
                    showUserInfoDialog()
                    // Reverses scenario 3: the higher-priority dialog shows first, and the lower
                    // one arrives while it is showing.
                    activity.lifecycleScope.launchCoroutine {
                        delay(1500)
                        appendLog(">> 1.5s到，触发升级弹窗（应入队等待）")
                        showUpgradeDialog()
                    }
                }

                // ── 场景5：同时触发，升级先入队 ──
                5 -> {
                    appendLog("━━ 场景5：同时触发，升级先入队 ━━")
                    // Scenarios 5 and 6 differ only in which show call comes first; each call
                    // starts its own coroutine in that order.
                    showUpgradeDialog()
                    showUserInfoDialog()
                }

                // ── 场景6：同时触发，协议先入队 ──
                6 -> {
                    appendLog("━━ 场景6：同时触发，协议先入队 ━━")
                    showUserInfoDialog()
                    showUpgradeDialog()
                }
            }
        }
    )
}

@Composable
private fun DemoContent(
    logText: String,
    onClearLog: () -> Unit,
    onScenario: (Int) -> Unit
) {
    val pageScroll = rememberScrollState()
    val logScroll = rememberScrollState()
    // Keyed on Unit, so it runs once when the content enters composition; ScrollState limits the
    // oversized target to its maximum, which moves the page toward its bottom.
    LaunchedEffect(Unit) {
        pageScroll.scrollTo(Int.MAX_VALUE)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF5F5F5))
            .verticalScroll(pageScroll)
            .statusBarsPadding()
    ) {
        Text(
            text = "弹窗优先级调度 Demo",
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF333333),
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = "用户协议 priority=10（高）\nApp升级 priority=5（低）",
            fontSize = 14.sp,
            color = Color(0xFF666666),
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(16.dp))

        // ── 事件日志 ──
        Text(
            text = "事件日志：",
            fontSize = 13.sp,
            color = Color(0xFF333333),
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(4.dp))
        // The log box has a fixed 180 dp height and its own scroll state; nothing in the code
        // scrolls logScroll, so new lines below the visible area need a manual scroll.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp)
                .background(Color.LightGray, RectangleShape)
                .padding(8.dp)
                .verticalScroll(logScroll)
        ) {
            // Shows a grey placeholder while the log is empty and the darker log colour once any
            // line exists.
            Text(
                text = logText.ifEmpty { "点击下方按钮触发场景..." },
                fontSize = 12.sp,
                color = if (logText.isEmpty()) Color(0xFFAAAAAA) else Color(0xFF444444),
                fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        Button(
            onClick = onClearLog,
            modifier = Modifier.fillMaxWidth().height(44.dp),
            colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                containerColor = Color(0xFF999999)
            )
        ) { Text("清除日志", fontSize = 12.sp) }

        Spacer(modifier = Modifier.height(16.dp))

        // ── 单弹窗场景 ──
        SectionTitle("单弹窗场景")
        // The numbers passed here must match the when branches in onScenario; an unmatched number
        // only runs the close-and-clear step.
        ScenarioButton("场景1：仅触发升级弹窗") { onScenario(1) }
        ScenarioButton("场景2：仅触发用户协议弹窗") { onScenario(2) }

        Spacer(modifier = Modifier.height(8.dp))

        // ── 冲突场景 ──
        SectionTitle("冲突场景（高优先级抢占）")
        ScenarioButton("场景3：升级展示中 → 1.5s后协议抢占") { onScenario(3) }
        ScenarioButton("场景4：协议展示中 → 1.5s后升级入队等待") { onScenario(4) }

        Spacer(modifier = Modifier.height(8.dp))

        // ── 同时触发 ──
        SectionTitle("同时触发")
        ScenarioButton("场景5：同时触发（升级先入队）") { onScenario(5) }
        ScenarioButton("场景6：同时触发（协议先入队）") { onScenario(6) }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(
        text = "── $text ──",
        fontSize = 13.sp,
        color = Color(0xFF999999),
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
    )
}

@Composable
private fun ScenarioButton(text: String, onClick: () -> Unit) {
    // The bottom padding is applied after the 48 dp height, so it takes its 4 dp from inside that
    // height, leaving a 44 dp button body with a gap below it.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .padding(bottom = 4.dp)
    ) { Text(text, fontSize = 13.sp) }
}
