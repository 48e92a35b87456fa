package app.compose.util

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Typeface
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.InputDevice
import android.view.View
import android.widget.EditText
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.pager.y_2
import androidx.compose.ui.graphics.colorspace.Rgb
import androidx.compose.ui.graphics.o_2
import androidx.compose.ui.input.pointer.j_2
import androidx.compose.ui.layout.u1_2
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.NodeCoordinator
import androidx.compose.ui.node.b0_2
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsConfigurationKt
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.u_2
import androidx.compose.ui.text.font.x_2
import app.callback.CallbackMarker
import app.db.ColumnCursor
import app.device.DeviceItem
import app.functions.NoArgFunction
import app.melviza.SceneRegistry
import app.strings.StringConcat
import app.text.Preconditions
import app.unit.IntBounds
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.swmansion.rnscreens.ScreenStackHeaderConfig
import com.dratanex.bridge.transport.BridgeValueMapper
import com.dratanex.core.DratanexRnActivity
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.base.BaseCommonScrollActionActivity
import com.dratanex.iot.connect.producttest.BleScanDeviceDialog
import com.dratanex.iot.connect.producttest.PortTimerOffDialog
import com.dratanex.iot.connect.producttest.ScreenSaverSettingDialog
import com.dratanex.iot.connect.producttest.SwitchSelectionDialog
import com.dratanex.iot.connect.producttest.TimeSettingDialog
import com.dratanex.iot.connect.ui.MainActivity
import com.dratanex.iot.connect.ui.dev.MQTTTestActivity
import com.dratanex.iot.connect.ui.dev.PB610ChargeModeActivity
import com.dratanex.iot.connect.ui.dev.PB610DetailActivity
import com.dratanex.iot.connect.ui.user.UiUtils
import java.util.Locale

class ComposeHelper(@JvmField val dispatchId: Int) : ItemDiffCallback, x_2,
    com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker, CallbackMarker {
    override fun a(
        font: androidx.compose.ui.text.font.s_2,
        weight: androidx.compose.ui.text.font.q_2,
        style: Int
    ): Typeface {
        val weightedName = weight.let { w ->
            val base = font.d
            // Weights are bucketed by hundreds. For example, 300 gives 3, which maps to "-light";
            // 650 gives 6, which keeps the base name; 900 gives 9, which maps to "-black".
            val bucket = w.a / 100
            when {
                bucket in 0..1 -> "$base-thin"
                bucket in 2..3 -> "$base-light"
                bucket == 4 -> base
                bucket == 5 -> "$base-medium"
                bucket in 6..7 -> base
                bucket in 8..10 -> "$base-black"
                else -> base
            }
        }
        val result = if (weightedName.isNotEmpty()) {
            val t = createTypeface(weightedName, weight, style)
            val defaultTypeface = Typeface.create(
                Typeface.DEFAULT, com.th3rdwave.safeareacontext.f_2.q(weight, style)
            )
            // Typeface.create falls back to a default face when the family is unknown, so the
            // suffixed name is kept only if it produced something other than both defaults.
            if (t != defaultTypeface && t != b(weight, style)) t else null
        } else null
        // The plain family name is used when the suffixed face was rejected or the name was empty.
        return result ?: createTypeface(font.d, weight, style)
    }


    override fun b(weight: androidx.compose.ui.text.font.q_2, style: Int): Typeface =
        createTypeface(null, weight, style)


    companion object {
        @JvmField
        var enabled = false

        @JvmField
        var verbose = false

        @JvmStatic
        @Synchronized
        fun getInstance(): ComposeHelper {
            // Lazy creation is guarded by @Synchronized. Because instance is a public var, it can
            // still be replaced or cleared from outside this method.
            if (instance == null) {
                instance = ComposeHelper(0)
            }
            return instance!!
        }

        @JvmField
        var instance: ComposeHelper? = null

        /**
         * 创建Canvas
         */
        @JvmStatic
        fun androidx.compose.ui.graphics.g_2.createCanvas(): androidx.compose.ui.graphics.b_2 {
            return androidx.compose.ui.graphics.b_2().also {
                it.a = Canvas(androidx.compose.ui.graphics.h.a(this))
            }
        }

        @JvmStatic
        fun createImageBitmap(width: Int, height: Int, config: Int): androidx.compose.ui.graphics.g_2 {
            val colorSpace: Rgb = androidx.compose.ui.graphics.colorspace.e_2.e
            val bitmapConfig: Bitmap.Config = androidx.compose.ui.graphics.h.b(config)
            val bitmap: Bitmap
            // Before API 26 the colour space is ignored, and alpha is enabled explicitly on the
            // created bitmap.
            if (Build.VERSION.SDK_INT >= 26) {
                bitmap = o_2.a(width, height, config, colorSpace)
            } else {
                bitmap = Bitmap.createBitmap(null as DisplayMetrics?, width, height, bitmapConfig)
                bitmap.setHasAlpha(true)
            }
            return androidx.compose.ui.graphics.g_2(bitmap)
        }

        /**
         * 将起止位置打包为一个 Long，起点在高 32 位
         */
        @JvmStatic
        fun packTextRange(start: Int, end: Int): Long {
            if (start < 0 || end < 0) {
                Preconditions.throwIllegalArgumentException("start and end cannot be negative. [start: $start, end: $end]")
            }
            // Start sits in the high 32 bits and end in the low 32 bits. For example, (3, 7) packs
            // to 0x0000000300000007. End is masked so it cannot sign-extend into start.
            return (end.toLong() and 0xffffffffL) or (start.toLong() shl 32)
        }

        @JvmStatic
        fun createCoroutineFrame(name: String, exception: Exception): StackTraceElement {
            // The exception must carry at least one stack frame; an empty trace throws an index
            // error. The file name and line number come from that top frame.
            val element = exception.stackTrace[0]
            return StackTraceElement("_COROUTINE.$name", "_", element.fileName, element.lineNumber)
        }

        @JvmStatic
        fun requireComposition(
            composition: androidx.compose.runtime.a_2?
        ): androidx.compose.runtime.composer.gapbuffer.b_2 {
            return composition as? androidx.compose.runtime.composer.gapbuffer.b_2
                ?: throw android.support.v4.media.e_2.q("Inconsistent composition")
        }

        /**
         * 将打包的起止位置限制在 0..max 范围内，未变化时返回原值
         */
        @JvmStatic
        fun coerceTextRangeIn(max: Int, range: Long): Long {
            // For example, with max = 5 the range (2, 9) becomes (2, 5). If max is negative, the
            // coerced values become negative and packTextRange rejects them.
            val start = (range shr 32).toInt()
            var coercedStart = if (start < 0) 0 else start
            if (coercedStart > max) {
                coercedStart = max
            }
            val end = (range and 0xffffffffL).toInt()
            var coercedEnd = if (end >= 0) end else 0
            if (coercedEnd > max) {
                coercedEnd = max
            }
            // The original Long is returned when nothing changed, so no repacking is done.
            if (coercedStart == start && coercedEnd == end) {
                return range
            }
            return packTextRange(coercedStart, coercedEnd)
        }

        /**
         * 安全地获取列索引，支持带表前缀的列名
         *
         * @param name 列名
         * @return 列索引，如果未找到则返回-1
         */
        @JvmStatic
        fun ColumnCursor.findColumnIndex(name: String): Int {
            // 首先尝试直接查找
            var result = indexOfColumn(this, name)
            if (result >= 0) {
                return result
            }

            // 如果直接查找失败，尝试带反引号的列名
            result = indexOfColumn(this, "`$name`")
            if (result >= 0) {
                return result
            }

            // 在API 25及以下版本，支持带表前缀的列名查找
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && name.isNotEmpty()) {
                val columnCount = getColumnCount()
                val suffix = ".$name"
                val backtickedSuffix = StringConcat.concat('`', ".", name)

                // The first matching column wins when several tables share the name.
                for (i in 0..<columnCount) {
                    val columnName = getColumnName(i)
                    // A prefixed match needs at least one table character plus the dot. For
                    // example, when looking for "id", "t.id" is checked but ".id" is skipped.
                    if (columnName.length < name.length + 2) {
                        continue
                    }
                    if (columnName.endsWith(suffix, false) ||
                        (columnName[0] == '`' && columnName.endsWith(backtickedSuffix, false))
                    ) {
                        return i
                    }
                }
            }

            return -1
        }

        /**
         * 在列中查找指定列名的索引
         *
         * @param cursor 游标对象
         * @param name 列名
         * @return 列索引，如果未找到则返回-1
         */
        @JvmStatic
        fun indexOfColumn(cursor: ColumnCursor, name: String): Int {
            // 该游标类型在此处直接抛出空指针异常
            if (cursor is androidx.room.util.c_2) {
                throw NullPointerException()
            }

            val columnCount = cursor.getColumnCount()
            // The match is exact and case-sensitive. If names are duplicated, the lowest index is
            // returned.
            for (i in 0..<columnCount) {
                if (name == cursor.getColumnName(i)) {
                    return i
                }
            }
            return -1
        }

        @JvmStatic
        fun createTypeface(
            familyName: String?,
            weight: androidx.compose.ui.text.font.q_2,
            style: Int
        ): Typeface {
            // Only this exact combination returns the shared Typeface.DEFAULT; anything else
            // builds a face from the style derived from weight and style.
            if (style == 0 && weight == androidx.compose.ui.text.font.q_2.c && familyName.isNullOrEmpty()) {
                return Typeface.DEFAULT
            }
            val typefaceStyle = com.th3rdwave.safeareacontext.f_2.q(weight, style)
            if (!familyName.isNullOrEmpty()) {
                return Typeface.create(familyName, typefaceStyle)
            }
            return Typeface.defaultFromStyle(typefaceStyle)
        }

        @JvmStatic
        fun isEqualTextRange(range: Long, other: Long): Boolean {
            return range == other
        }

        /**
         * 获取列索引，如果未找到则抛出异常
         *
         * @param name 列名
         * @return 列索引
         */
        @JvmStatic
        fun ColumnCursor.getColumnIndexOrThrow(name: String): Int {
            val index = findColumnIndex(name)
            if (index >= 0) {
                return index
            }

            // 生成详细的错误信息
            val columns = (0..<getColumnCount()).map { i -> getColumnName(i) }
            val columnsStr = columns.joinToString()
            throw IllegalArgumentException(
                buildString {
                    append("Column '")
                    append(name)
                    append("' does not exist. Available columns: [")
                    append(columnsStr)
                    append("]")
                }
            )
        }

        @JvmStatic
        fun y_2.mainAxisOffset(): Int {
            // Vertical orientation reads the low 32 bits of d(); any other orientation reads the
            // high 32 bits.
            return (if (a() == Orientation.Vertical) d() and 0xffffffffL else d() shr 32).toInt()
        }

        /**
         * 沿父节点向上查找最外层的 lookahead 根，并返回其委托
         */
        @JvmStatic
        fun findOutermostCoordinator(delegate: b0_2): b0_2 {
            var node: LayoutNode = delegate.p.p
            // The loop only ends when L() or its i is null; a cycle in that chain would never
            // terminate.
            while (true) {
                if (node.L()?.i == null) {
                    break
                }
                val parentRoot = node.L()?.i
                if (parentRoot!!.h_2) {
                    node = node.L()!!
                    continue
                }
                node = node.L()!!.i!!
            }
            return node.G.d.h1()!!
        }

        @JvmStatic
        fun BaseActivity.getLocalizedString(locale: Locale, resId: Int, vararg formatArgs: Any?): String {
            // The configuration is copied so that changing the locale leaves the activity's own
            // resources untouched.
            val contextWithLocale = createConfigurationContext(Configuration(resources.configuration).also { config ->
                config.setLocale(locale)
            })
            return contextWithLocale.getString(resId, *formatArgs)
        }

        /**
         * 只要有一个指针不是类型 2，就按输入源是否为鼠标或触控板来判断
         */
        @JvmStatic
        fun isMouseInput(event: j_2): Boolean {
            // The first change whose i is not 2 decides the result from the event's source. If
            // every change has i equal to 2, or there are no changes, the result is true.
            val changes = event.a
            val size = changes.size
            for (i in 0..<size) {
                if (changes[i].i == 2) {
                    continue
                }
                return event.a()?.isFromSource(InputDevice.SOURCE_MOUSE) == true ||
                        event.a()?.isFromSource(InputDevice.SOURCE_TOUCHPAD) == true
            }
            return true
        }

        @JvmStatic
        fun emitSceneEvent(sceneId: String, event: String?, payload: Map<*, *>?) {
            val reactContext = SceneRegistry.sessions[sceneId]?.reactContext
            // Events for a scene without a ready context are dropped with only a warning; they are
            // not queued.
            if (reactContext == null) {
                Log.w("RnBridgeEvents", "scene event dropped, context not ready: $sceneId/$event")
                return
            }
            val params = Arguments.createMap()
            params.putString("sceneId", sceneId)
            params.putString("event", event)
            val converted = BridgeValueMapper.toBridgeValue(payload)
            // Payloads that do not convert to a map are sent as an explicit null, so the "payload"
            // key is always present.
            if (converted is WritableMap) {
                params.putMap("payload", converted as ReadableMap)
            } else {
                params.putNull("payload")
            }
            reactContext.emitDeviceEvent("dratanexBridgeEvent", params)
        }

        /**
         * 将 4x4 数组中的 3x3 部分写入 Matrix，之后恢复数组原值
         */
        @JvmStatic
        fun Matrix.transposeMatrix(matrix: FloatArray) {
            val a: Float = matrix[0]
            val b: Float = matrix[1]
            val c: Float = matrix[2]
            val d: Float = matrix[3]
            val e: Float = matrix[4]
            val f: Float = matrix[5]
            val g: Float = matrix[6]
            val h: Float = matrix[7]
            val i: Float = matrix[8]
            val m30: Float = matrix[12]
            val m31: Float = matrix[13]
            val m33: Float = matrix[15]

            matrix[0] = a
            matrix[1] = e
            matrix[2] = m30
            matrix[3] = b
            matrix[4] = f
            matrix[5] = m31
            matrix[6] = d
            matrix[7] = h
            matrix[8] = m33
            this.setValues(matrix)

            matrix[0] = a
            matrix[1] = b
            matrix[2] = c
            matrix[3] = d
            matrix[4] = e
            matrix[5] = f
            matrix[6] = g
            matrix[7] = h
            matrix[8] = i
        }

        /**
         * 将 3x3 Matrix 的值写入 4x4 数组
         */
        @JvmStatic
        fun Matrix.convertToGlMatrix(matrix: FloatArray) {
            this.getValues(matrix)
            val a: Float = matrix[0]
            val b: Float = matrix[1]
            val c: Float = matrix[2]
            val d: Float = matrix[3]
            val e: Float = matrix[4]
            val f: Float = matrix[5]
            val g: Float = matrix[6]
            val h: Float = matrix[7]
            val i: Float = matrix[8]

            matrix[0] = a
            matrix[1] = d
            matrix[2] = 0f
            matrix[3] = g
            matrix[4] = b
            matrix[5] = e
            matrix[6] = 0f
            matrix[7] = h
            matrix[8] = 0f
            matrix[9] = 0f
            matrix[10] = 1f
            matrix[11] = 0f
            matrix[12] = c
            matrix[13] = f
            matrix[14] = 0f
            matrix[15] = i
        }

        /**
         * Collects all semantics nodes that are scrollable.
         */
        @JvmStatic
        fun collectScrollableNodes(
            node: u_2,
            depth: Int,
            track: (androidx.compose.ui.scrollcapture.e_2) -> Unit
        ) {
            // An explicit stack with an initial capacity of 16 replaces recursion for
            // non-scrollable levels. Recursion only happens below scrollable nodes.
            val stack = androidx.compose.runtime.collection.b_2<u_2>(arrayOfNulls<u_2>(16), 0) // 使用栈来迭代而不是递归
            var children = node.i(false, false)
            while (true) {
                stack.d(stack.c, children)
                while (true) {
                    var size = stack.c
                    if (size == 0) {
                        return
                    }
                    size--
                    val child = stack.k(size) as u_2
                    val excluded = androidx.compose.ui.semantics.y_2.e(child)
                    val config = child.d
                    // Excluded nodes are dropped together with their whole subtree.
                    if (!excluded) {
                        if (config.a.b(SemanticsProperties.j)) {
                            continue
                        }
                        val coordinator: NodeCoordinator = child.d()
                            ?: throw android.support.v4.media.e_2.t("Expected semantics node to have a coordinator.")
                        val rect: IntBounds = UiUtils.toRoundedIntRect(u1_2.b(coordinator, true))
                        // Nodes with an empty or inverted rounded rect are skipped along with
                        // their children.
                        if (rect.left < rect.right && rect.top < rect.bottom) {
                            val scrollAction = SemanticsConfigurationKt.a(config, SemanticsActions.e)
                            val scrollRange = SemanticsConfigurationKt.a(config, SemanticsProperties.w)
                            // A node counts only if it has the scroll action and a scroll range
                            // whose value is above zero.
                            if (scrollAction != null && scrollRange != null &&
                                (scrollRange.b.invoke() as Number).toFloat() > 0f
                            ) {
                                val childDepth = 1 + depth
                                track.invoke(
                                    androidx.compose.ui.scrollcapture.e_2(child, childDepth, rect, coordinator)
                                )
                                // A scrollable node is reported at depth + 1 and its subtree is
                                // searched with that depth. Its children are not pushed onto this
                                // stack.
                                collectScrollableNodes(child, childDepth, track)
                                continue
                            }
                            // A visible non-scrollable node contributes its children to the stack
                            // at the same depth.
                            children = child.i(false, false)
                            break
                        }
                    }
                }
            }
        }
    }

    override fun areItemsTheSame(oldItem: Any?, newItem: Any?): Boolean {
        val o1 = oldItem as DeviceItem
        val o2 = newItem as DeviceItem
        // Identity needs both the device id and the product serial number to match. Content
        // equality uses DeviceItem.equals.
        return o1.deviceId == o2.deviceId && o1.homeDevice.device.productSerialNo == o2.homeDevice.device.productSerialNo
    }

    override fun areContentsTheSame(oldItem: Any?, newItem: Any?): Boolean {
        val o1 = oldItem as DeviceItem
        val o2 = newItem as DeviceItem
        return o1 == o2
    }

    override fun invoke(target: Any?, args: Array<Any?>): Any? {
        // dispatchId selects the forwarded call and fixes how many args are expected and of which
        // types; for example, 25 needs eight. Any id not listed falls through to the
        // PB610DetailActivity branch.
        when (dispatchId) {
            15 -> ScreenStackHeaderConfig.`backClickListener$lambda$0`(
                args[0] as ScreenStackHeaderConfig, args[1] as View
            )
            18 -> (target as DratanexRnActivity)
                .`onConfigurationChanged`(args[0] as Configuration)
            20 -> BaseCommonScrollActionActivity.`setBotBtn$lambda$0`(
                args[0] as NoArgFunction, args[1] as View
            )
            21 -> BleScanDeviceDialog.`initView$lambda$1`(
                args[0] as BleScanDeviceDialog, args[1] as View
            )
            22 -> PortTimerOffDialog.`setupQuickSelectButtons$lambda$0`(
                args[0] as PortTimerOffDialog, args[1] as View
            )
            23 -> ScreenSaverSettingDialog.`setupButtons$lambda$0`(
                args[0] as ScreenSaverSettingDialog, args[1] as View
            )
            24 -> SwitchSelectionDialog.`onViewCreated$lambda$1`(
                args[0] as SwitchSelectionDialog, args[1] as View
            )
            25 -> TimeSettingDialog.`onViewCreated$lambda$2`(
                args[0] as EditText, args[1] as EditText, args[2] as EditText, args[3] as EditText,
                args[4] as EditText, args[5] as EditText, args[6] as TimeSettingDialog, args[7] as View
            )
            26 -> (target as MainActivity).`onResume`()
            27 -> (target as MQTTTestActivity).`onDestroy`()
            28 -> PB610ChargeModeActivity.`setupClickListeners$lambda$1`(
                args[0] as PB610ChargeModeActivity, args[1] as View
            )
            else -> PB610DetailActivity.`initView$lambda$5`(
                args[0] as PB610DetailActivity, args[1] as View
            )
        }
        // The result is always null, whichever branch ran.
        return null
    }
}
