package app.codec;

import device.mapping.DeviceMapper;
import device.mapper2.BleCloudDeviceEntityMapper;
import device.mapper2.BleDeviceEntityMapper;
import device.mapper2.BleZcDeviceEntityMapper;

import java.util.List;

import util.CollectionUtils;

import kotlin.Lazy;

public final class CodecRegistry {

    // -- Static fields --
    public static final List<DeviceMapper<?>> converters;
    public static final Lazy lazyDecoder;
    public static final Lazy lazyEncoder;
    public static final BleDeviceEntityMapper defaultCodec;
    public static final List<DeviceMapper<?>> converterList;

    // -- Static initializer --
    static {
        // Order is kept as given: the zc mapper comes before the cloud mapper.
        converters = CollectionUtils.listOf(new DeviceMapper[]{
                BleZcDeviceEntityMapper.instance,
                BleCloudDeviceEntityMapper.instance,
        });
        lazyDecoder = kotlin.f_2.a(new DecoderInitializer(0));
        lazyEncoder = kotlin.f_2.a(new StoreInitializer(0));
        // The default BLE mapper is not part of the converters list.
        defaultCodec = BleDeviceEntityMapper.instance;
        // Both names refer to the same list instance, so they always show the same contents.
        converterList = converters;
    }
}
