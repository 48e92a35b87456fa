/*
 * Builds a Compose test screen that hosts classic Android Views inside AndroidView blocks, each
 * registering a click listener written in a different Kotlin form. Entries one to ten pass their
 * listener through OnClickJoin, while entries eleven to fourteen use touch, long-click and Compose
 * clicks without it. Every handler writes a time-stamped line into one shared log. A remembered
 * StringBuilder accumulates the text, and a remembered MutableState<String> holds a copy of it so
 * the log panel recomposes. The local log function, the clear button and the top-level appendLog
 * all act on that same builder-and-state pair, always appending to the builder before copying it
 * into the state.
 */
package com.dratanex.iot.connect.ui.demo

import com.dratanex.iot.connect.adapter.ItemClickListener
import com.dratanex.iot.connect.adapter.WallpaperClickListener
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.dratanex.common.utils.ToastUtils
import com.dratanex.iot.connect.aop.OnClickJoin
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * OnClick Hook 测试页 — 验证 AndroidAOP 对 View.OnClickListener.onClick 调用的拦截效果
 *
 * 测试用的 View 都通过 AndroidView(factory) 创建并设置监听器。
 */
@Preview(showBackground = true)
@Composable
fun OnClickDemoScreen() {
    // 宿主 Activity 自身实现了 OnClickListener 时直接使用它
    val activityListener = LocalActivity.current as? View.OnClickListener

    // 日志：追加到 StringBuilder，再整体写入状态
    val logBuilder = remember { StringBuilder() }
    // Both the builder and the state are remembered, so the listeners captured once in the
    // AndroidView factories keep writing to the same objects after later recompositions. Plain
    // remember does not keep them across an Activity re-creation.
    val logState = remember { mutableStateOf("") }
    // Delegating through logState lets the local log function and the clear button assign logText
    // directly, and any assignment triggers recomposition of the Text that reads it.
    var logText by logState
    fun log(text: String) {
        // A new formatter is built on each call, and every entry takes the form time, two spaces,
        // message, newline; for example, "14:03:07.125  [1-Lambda] clicked\n".
        val time = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(Date())
        logBuilder.append("$time  $text\n")
        // The whole accumulated text is copied into the state on each call instead of only the new
        // line, so the panel always shows the full history in order.
        logText = logBuilder.toString()
    }

    // statusBarsPadding keeps the title clear of the status bar, and the gray background fills the
    // whole screen because fillMaxSize comes before it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF5F5F5))
            .statusBarsPadding()
    ) {
        // 标题
        Text(
            text = "OnClick AOP Hook 测试",
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFF333333),
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(4.dp))

        // 说明
        Text(
            text = "MatchOnClick 会 hook 所有 View.OnClickListener.onClick\n" +
                "带有 @SingleClick(5000) 防重复点击",
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFF666666),
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(12.dp))

        // 日志区
        Text(
            text = "事件日志：",
            color = Color(0xFF333333),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(modifier = Modifier.height(4.dp))
        // The log panel has a fixed height of 160dp with its own scroll state, so a long log
        // scrolls inside the panel instead of pushing the test buttons down. Padding is applied
        // before verticalScroll, so the 8dp inset stays put while the content scrolls.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp)
                .background(Color.White)
                .padding(8.dp)
                .verticalScroll(rememberScrollState())
        ) {
            // While nothing has been logged, a lighter gray hint is shown; the first append
            // switches the panel to the darker log color.
            Text(
                text = logText.ifEmpty { "点击下方按钮查看 AOP hook 拦截情况..." },
                color = if (logText.isEmpty()) Color(0xFFAAAAAA) else Color(0xFF444444),
                fontSize = 11.sp,
                fontFamily = FontFamily.Monospace,
            )
        }

        Spacer(modifier = Modifier.height(4.dp))

        // Both the builder and the state must be cleared; if only the state were emptied, the next
        // log call would copy the old text back from the builder.
        Button(
            onClick = {
                logBuilder.clear()
                logText = ""
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
        ) { Text("清空日志") }

        Spacer(modifier = Modifier.height(16.dp))

        SectionTitle("应被 Hook 的场景")

        // Only this inner column scrolls, so the title, log panel and clear button stay fixed
        // while the fourteen test entries scroll beneath them.
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            // 1. lambda
            AndroidView(
                factory = { context ->
                    createButton(context, "1. btn.setOnClickListener(lambda)").apply {
                        // The factory runs when the View is created, not on every recomposition,
                        // so each listener is registered once per View.
                        setOnClickListener(OnClickJoin { log("[1-Lambda] clicked") })
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
            )

            // 2. 匿名 OnClickListener
            AndroidView(
                factory = { context ->
                    createButton(context, "2. anonymous OnClickListener").apply {
                        setOnClickListener(OnClickJoin(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                log("[2-Anonymous] clicked")
                            }
                        }))
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
            )

            // 3. SAM 构造
            AndroidView(
                factory = { context ->
                    createButton(context, "3. View.OnClickListener { }").apply {
                        setOnClickListener(OnClickJoin(View.OnClickListener { log("[3-SamConstructor] clicked") }))
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
            )

            // 4. Activity 作为监听器，不可用时退回 lambda
            AndroidView(
                factory = { context ->
                    createButton(context, "4. setOnClickListener(Activity this)").apply {
                        // The safe cast above yields null when there is no current Activity or it
                        // does not implement View.OnClickListener, and in that case this lambda is
                        // registered instead, logging "fallback".
                        setOnClickListener(OnClickJoin(
                            activityListener ?: View.OnClickListener { log("[4-ActivityThis] fallback clicked") }
                        ))
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
            )

            // 5. 方法引用
            AndroidView(
                factory = { context ->
                    createButton(context, "5. setOnClickListener(::onMethodRefClick)").apply {
                        // The function reference goes to onMethodRefClick, which shows a toast
                        // instead of writing to the event log, so this entry leaves no line in the
                        // panel.
                        setOnClickListener(OnClickJoin(::onMethodRefClick))
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
            )

            // 6. 多个 View 共用一个监听器
            AndroidView(
                factory = { context ->
                    val sharedListener = OnClickJoin { v ->
                        log("[6-SharedListener] view=${v?.id} clicked")
                    }
                    LinearLayout(context).apply {
                        // Both buttons receive the same listener instance, and the two generated
                        // ids differ, so the logged view id tells which button was tapped.
                        orientation = LinearLayout.HORIZONTAL
                        addView(createButton(context, "6. shared A").apply {
                            id = View.generateViewId()
                            setOnClickListener(sharedListener)
                        })
                        addView(createButton(context, "6. shared B").apply {
                            id = View.generateViewId()
                            setOnClickListener(sharedListener)
                        })
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
            )

            // 7. TextView
            AndroidView(
                factory = { context ->
                    TextView(context).apply {
                        text = "7. TextView.setOnClickListener"
                        textSize = 13f
                        // Entries seven and eight receive the screen's builder and state directly,
                        // so whatever these listener classes write to them appears in the same
                        // panel.
                        setOnClickListener(OnClickJoin(WallpaperClickListener(1, logBuilder, logState)))
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
            )

            // 8. ImageView
            AndroidView(
                factory = { context ->
                    ImageView(context).apply {
                        setImageResource(android.R.drawable.ic_menu_info_details)
                        setOnClickListener(OnClickJoin(ItemClickListener(2, logBuilder, logState)))
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
            )

            // 9. 通过 performClick 触发另一个按钮
            AndroidView(
                factory = { context ->
                    LinearLayout(context).apply {
                        orientation = LinearLayout.HORIZONTAL
                        // The target is created before the second button so that the second
                        // button's lambda can capture it and call performClick, which runs the
                        // target's listener without a tap on the target.
                        val targetBtn = createButton(context, "9. target").apply {
                            setOnClickListener(OnClickJoin { log("[9-PerformClick] clicked via performClick") })
                        }
                        addView(targetBtn)
                        addView(createButton(context, "9. performClick()").apply {
                            setOnClickListener(OnClickJoin { targetBtn.performClick() })
                        })
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
            )

            // 10. 函数类型变量经 SAM 转换
            AndroidView(
                factory = { context ->
                    val onClickFunction: (View) -> Unit = { log("[10-Function1] clicked") }
                    createButton(context, "10. setOnClickListener(Function1)").apply {
                        // The variable has the function type (View) -> Unit rather than a listener
                        // type, so it reaches OnClickJoin through that function type.
                        setOnClickListener(OnClickJoin(onClickFunction))
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
            )

            Spacer(modifier = Modifier.height(20.dp))

            SectionTitle("不应被 Hook 的场景")

            // 11. 触摸监听
            AndroidView(
                factory = { context ->
                    createButton(context, "11. setOnTouchListener (不应被hook)").apply {
                        // Only ACTION_UP is logged, so a single tap gives one line rather than one
                        // per down, move and up event.
                        setOnTouchListener { _, event ->
                            if (event.action == MotionEvent.ACTION_UP) {
                                log("[11-Touch] ACTION_UP")
                            }
                            // Returning false leaves the event unconsumed, so the Button still
                            // handles its own pressed state and click processing.
                            false
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
            )

            // 12. 长按监听
            AndroidView(
                factory = { context ->
                    createButton(context, "12. setOnLongClickListener (不应被hook)").apply {
                        // This entry registers no click listener, so only a long press is logged.
                        setOnLongClickListener {
                            log("[12-LongClick] long clicked")
                            // Returning true consumes the long press, so Android does not also
                            // deliver a click when the finger lifts.
                            true
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
            )

            // 13. Compose Modifier.clickable
            Text(
                text = "13. Compose Modifier.clickable (不应被hook)",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
                    .background(Color(0xFF6750A4))
                    .clickable { log("[13-Clickable] clicked") }
                    .padding(12.dp),
                color = Color.White,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )

            // 14. Compose Button
            Button(
                onClick = { log("[14-ComposeButton] clicked") },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
            ) { Text("14. Compose Button (不应被hook)") }

            // The bottom spacer lets the last entries scroll clear of the screen edge.
            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}

/** 区段标题 */
@Composable
private fun SectionTitle(text: String) {
    // The title is wrapped in line characters and centered across the full width, with 8dp below
    // it to separate it from the entries that follow.
    Text(
        text = "── $text ──",
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        color = Color(0xFF999999),
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
    )
}

/** 创建属性最精简的测试 Button */
fun createButton(context: Context, text: String): Button {
    // Builds a classic Android Button in code with no layout params set, which AndroidView then
    // sizes through the modifier passed alongside it.
    return Button(context).apply {
        this.text = text
        textSize = 13f
        // Turning off all caps makes the labels show in the case they are written, so the numbered
        // entries read exactly as in the source.
        isAllCaps = false
    }
}

/** 以方法引用形式注册的点击回调 */
fun onMethodRefClick(view: View) {
    // The two numeric arguments are passed unchanged to ToastUtils.showToast, and the message text
    // matches the label of entry five.
    ToastUtils.showToast(0, 60, view.context, "[5-MethodRef] clicked")
}

/** The TextView's tap (WallpaperClickListener kind 1). */
fun onTextClick(log: StringBuilder, state: MutableState<String>, view: View) = appendLog(state, "[7-TextView] clicked", log)

/** The ImageView's tap (ItemClickListener kind 2). */
fun onViewClick(log: StringBuilder, state: MutableState<String>, view: View) = appendLog(state, "[8-ImageView] clicked", log)

/** Appends one time-stamped line to [log] and shows the whole log in [state] (as the screen's log does). */
fun appendLog(state: MutableState<String>, text: String, log: StringBuilder) {
    // The format matches the local log function, so entries written here and those written by the
    // screen line up in the same panel.
    val time = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(Date())
    log.append("$time  $text\n")
    // Assigning the value of the passed state has the same effect as the screen's logText
    // assignment, since logText delegates to that same state object.
    state.value = log.toString()
}

/** A button's label: Material Text in the given size. */
private val demoButtonLabel: @Composable (String, TextUnit) -> Unit = { text, size -> Text(text, fontSize = size) }

/** Runs [demoButtonLabel] with an explicit composer, the form the compiled button contents call. */
@Suppress("UNCHECKED_CAST")
fun demoButtonText(text: String, size: TextUnit, composer: Composer) =
    (demoButtonLabel as (String, TextUnit, Composer, Int) -> Unit)(text, size, composer, 0)
