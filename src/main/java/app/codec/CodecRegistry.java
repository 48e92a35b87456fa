/*
 * Static registry of device mappers. `converters` fixes the order of the two mappers, which both
 * lookup maps follow. `lazyDecoder` keys each mapper by its state class. `lazyEncoder` keys
 * mappers by model display name. Both maps are built on first access, after the static block has
 * already assigned `converters`. `defaultCodec` is a separate mapper that is not in the list.
 */
package app.codec;

import device.mapping.DeviceMapper;
import device.mapper2.BleCloudDeviceEntityMapper;
import device.mapper2.BleDeviceEntityMapper;
import device.mapper2.BleZcDeviceEntityMapper;

import app.device.product.PowerBankModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.JvmClassMappingKt;

public final class CodecRegistry {

    // -- Static fields --
    public static final List<DeviceMapper<?>> converters;
    /**
     * If two converters reported the same state class, the later one in list order would replace
     * the earlier.
     */
    public static final Lazy<Map<Object, DeviceMapper<?>>> lazyDecoder;
    public static final Lazy<Map<String, DeviceMapper<?>>> lazyEncoder;
    public static final BleDeviceEntityMapper defaultCodec;
    public static final List<DeviceMapper<?>> converterList;

    // -- Static initializer --
    static {
        converters = CollectionsKt.listOf(new DeviceMapper[]{
                BleZcDeviceEntityMapper.INSTANCE,
                BleCloudDeviceEntityMapper.INSTANCE,
        });
        // Each converter under the model class it handles.
        lazyDecoder = LazyKt.lazy(() -> {
            Map<Object, DeviceMapper<?>> byClass = new LinkedHashMap<>();
            for (DeviceMapper<?> converter : converters) byClass.put(converter.getStateClass(), converter);
            return byClass;
        });
        // Each model's product serial number (display name) to the first converter whose model
        // class holds it; the chargers share "000000".
        lazyEncoder = LazyKt.lazy(() -> {
            Map<String, DeviceMapper<?>> bySerialNo = new LinkedHashMap<>();
            for (PowerBankModel model : PowerBankModel.Companion.getAllModels().getValue()) {
                for (DeviceMapper<?> converter : converters) {
                    // A model maps to the first converter whose state class it is an instance of;
                    // the `break` stops the search there. Models matching no converter get no
                    // entry.
                    if (JvmClassMappingKt.getJavaClass(converter.getStateClass()).isInstance(model)) {
                        // `putIfAbsent` keeps the converter of the first model with a given
                        // display name and drops later ones.
                        bySerialNo.putIfAbsent(model.getDisplayName(), converter);
                        break;
                    }
                }
            }
            return bySerialNo;
        });
        defaultCodec = BleDeviceEntityMapper.INSTANCE;
        // Same list object as `converters`, not a copy.
        converterList = converters;
    }
}
