package androidx.compose.animation.core

import androidx.compose.runtime.snapshots.SnapshotStateObserver
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.graphics.z_2
import androidx.compose.ui.unit.dp
import collections.CollectionUtils
import com.facebook.imagepipeline.cache.l_2
import com.ixleto.iot.appsdk.libplayback.LanDeviceSDCardService
import com.ixleto.iot.appsdk.libsignaling.RegionManager
import com.ixleto.iot.appsdk.libthing.CloudPanelDevice
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceThumbnailMgr
import com.dratanex.care.repo.AppConfigRepositoryImpl
import com.dratanex.care.repo.config.AppPreferencesImpl
import com.dratanex.care.repo.device.powerbank.BleDeviceSessionManager
import com.dratanex.care.repo.di.RepositoryModule
import com.dratanex.care.repo.impl.EnvRepositoryImpl
import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttSdkAdapter
import com.dratanex.iot.connect.data.ItemData
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.iot.connect.viewModel.BleDeviceSetupViewModel
import crypto.PublicKeyDecoder
import device.DeviceFactory
import app.devicematch.Pb610DeviceFactory
import app.devicematch.PowerBankDeviceFactory
import app.devicematch.X776DeviceFactory
import app.devicematch.X783DeviceFactory
import functions.NoArgFunction
import message.Message
import navigation.MessageDispatcher
import sampling.Sampler
import signature.KeyAlgorithm
import signature.KeyEntry
import unit.PackedOffset
import java.util.Locale
import kotlin.text.CharDirectionality

/** No-argument initializers, one per index. */
class n1_2(@JvmField val a: Int) : NoArgFunction {
    /**
     * Index selects the value; any index outside 0..25, negatives included, falls to the else
     * branch instead of failing.
     */
    override fun invoke(): Any? = when (a) {
        0 -> {
            val observer = SnapshotStateObserver(p1_2(0))
            // The observer is started before it is returned, so callers receive one that is
            // already running.
            observer.start()
            observer
        }
        1 -> PackedOffset(0L)
        // This index never returns a value; it always throws.
        2 -> throw IllegalStateException("CompositionLocal LocalLifecycleOwner not present")
        3 -> AppConfigRepositoryImpl.createDefault()
        4 -> AppPreferencesImpl.createDefault()
        5 -> BleDeviceSessionManager.createDefault()
        6 -> EnvRepositoryImpl.createDefault()
        7 -> Locale.forLanguageTag("pt-BR")
        8 -> Locale.forLanguageTag("ru")
        9 -> UgMqttSdkAdapter.createDefault()
        10 -> UgMqttSdkAdapter.createInitial()
        11 -> PowerBankBleManager.createDefault()
        12 -> {
            // The dispatch result is dropped, so this index always yields Unit.
            MessageDispatcher.dispatch(Message.Empty, 0, 0, null, 31)
            Unit
        }
        13 -> BleDeviceSetupViewModel.createDefault()
        // The viewport matches the 72 dp size, so one path unit maps to one dp.
        14 -> ImageVector.Builder(
            name = "UserAvatarDefault",
            defaultWidth = 72.dp,
            defaultHeight = 72.dp,
            viewportWidth = 72f,
            viewportHeight = 72f
        ).apply {
            path(
                fill = SolidColor(l_2.h(4293323246L)),
                stroke = SolidColor(z_2.c),
                strokeLineWidth = 1f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f
            ) {
                moveTo(36f, 36f)
                // Moves from the centre (36, 36) to (0.5, 36), the left edge of the circle.
                moveToRelative(-35.5f, 0f)
                // Two half arcs of diameter 71 close the circle: 0.5 + 71 + 0.5 = 72, so the
                // 1-unit stroke's outer half just reaches the canvas edge.
                arcToRelative(35.5f, 35.5f, 0f, true, true, 71f, 0f)
                arcToRelative(35.5f, 35.5f, 0f, true, true, -71f, 0f)
            }
            path(
                fill = SolidColor(l_2.h(4289639614L)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f
            ) {
                // The right-hand shapes mirror the left-hand ones about x = 36: 46.5 and 25.5 are
                // both 10.5 from the centre.
                moveTo(46.5f, 44.548f)
                curveTo(46.5f, 45.3f, 46.434f, 46.056f, 46.221f, 46.778f)
                curveTo(45.467f, 49.338f, 44.167f, 50.553f, 39.073f, 53.875f)
                verticalLineTo(45.424f)
                horizontalLineTo(39.075f)
                curveTo(39.131f, 41.083f, 40.956f, 38.85f, 46.5f, 36.204f)
                verticalLineTo(44.548f)
                close()
            }
            path(
                fill = SolidColor(l_2.h(4289639614L)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f
            ) {
                moveTo(25.5f, 44.548f)
                curveTo(25.5f, 45.3f, 25.566f, 46.056f, 25.779f, 46.778f)
                curveTo(26.533f, 49.338f, 27.833f, 50.553f, 32.927f, 53.875f)
                verticalLineTo(45.424f)
                horizontalLineTo(32.926f)
                curveTo(32.869f, 41.083f, 31.044f, 38.85f, 25.5f, 36.204f)
                verticalLineTo(44.548f)
                close()
            }
            path(
                fill = SolidColor(l_2.h(4289639614L)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f
            ) {
                // The upper pair is the lower pair shifted up by 15.878 (44.548 - 28.67), with the
                // same curve shape.
                moveTo(46.5f, 28.67f)
                curveTo(46.5f, 29.423f, 46.434f, 30.178f, 46.221f, 30.9f)
                curveTo(45.467f, 33.46f, 44.167f, 34.675f, 39.073f, 37.997f)
                verticalLineTo(29.546f)
                horizontalLineTo(39.075f)
                curveTo(39.131f, 25.205f, 40.956f, 22.973f, 46.5f, 20.327f)
                verticalLineTo(28.67f)
                close()
            }
            path(
                fill = SolidColor(l_2.h(4289639614L)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f
            ) {
                moveTo(25.5f, 28.67f)
                curveTo(25.5f, 29.423f, 25.566f, 30.178f, 25.779f, 30.9f)
                curveTo(26.533f, 33.46f, 27.833f, 34.675f, 32.927f, 37.997f)
                verticalLineTo(29.546f)
                horizontalLineTo(32.926f)
                curveTo(32.869f, 25.205f, 31.044f, 22.973f, 25.5f, 20.327f)
                verticalLineTo(28.67f)
                close()
            }
        }.build()
        // The message string itself is the value; nothing is thrown here.
        15 -> "[RNScreens] ReactContext missing in onHostResume! This should not happen."
        16 -> {
            // The decoded result is a pair, and its two parts become the last two KeyEntry
            // arguments.
            val key = PublicKeyDecoder.decode("MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEA8Gxk2XRPybtJlfEj9StaIudl1h19zonRjiYtzDexV5rGOXekkXbrctYrExwu20hkEgjUDPp0WThSbHw2mJOjtZ6kQx2R43tTIYJ5ve4/YM/akxNmIKBEpLAqyd5AndopiELZNh8EIj6WL6TDrrjY9aLYpNRL0XaCpRwWIH2w6Zu0KPF+ykvkX/8GJVsvC75TpVnoNe8WkHJQoF7FwbfMq3sUQ/GhqLvIoGuFekXYK/SFF7H1bCsFdGAruXoXMigJ5HiTnwRjrpnqHcXzI+CIkakpaGp5THL1qEGYOE+dOeoF/v8lafAB6Me+xVu90x4WBLS5LmTWbNKca6jGg28MdYLLLxhyEIzdxc4I3HiQQK1rDQkNTw/HvLKL4/Qs/8PxnjUL3n0QTm9cMEeNP98+syjJxPWADils0pARfmwIt88DQbE996ykkWMu6CS1ay3X/JOiDP8w92aCgnO9apH57lZoeUge+FrQ/jSqVvv2KdVxArRaPeMEWgIVQkIjLqkzAgMBAAE=")
            KeyEntry("root-v1", KeyAlgorithm.Primary, key.first, key.second)
        }
        17 -> CharDirectionality.a()
        18 -> RepositoryModule.createDefault()
        19 -> LanDeviceSDCardService.createDefault()
        // The factories go into the list in the order given here.
        20 -> CollectionUtils.listOf(
            arrayOf<DeviceFactory>(
                X776DeviceFactory(),
                Pb610DeviceFactory(),
                PowerBankDeviceFactory(),
                X783DeviceFactory()
            )
        )
        21 -> 196615
        22 -> RegionManager.createDefault()
        23 -> Sampler.DEFAULT
        24 -> CloudPanelDevice.createTslRequest()
        25 -> DeviceThumbnailMgr.getGlobalSingleton()
        else -> ItemData.createDefault()
    }
}
