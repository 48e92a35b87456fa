/*
 * Fixed, ordered list of the four `DeviceExtra` implementation classes, built once when the class
 * is initialised.
 */
package app.codec;

import com.dratanex.care.domain.model.extra.impl.DeviceExtra;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DeviceExtraRegistry {

    // -- Static fields --
    public static final List<Class<? extends DeviceExtra>> extraImplClasses;

    // -- Static initializer --
    static {
        extraImplClasses = CollectionsKt.listOf(new Class[]{
                DeviceExtra.BLEPB610ExtraImpl.class,
                DeviceExtra.BLEZCExtraImpl.class,
                DeviceExtra.DefaultExtraImpl.class,
                DeviceExtra.RTCXIotDeviceImpl.class,
        });
    }
}
