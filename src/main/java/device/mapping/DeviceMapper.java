package device.mapping;

import device.info.DeviceInfo2;

import com.dratanex.care.domain.device.setup.model.BleScanDevice;
import com.dratanex.db.entity.DeviceEntity;

import app.device.product.PowerBankModel;

import kotlin.reflect.KClass;

/**
 * Turns a scanned BLE device into a stored entity, typed by device info.
 */
public interface DeviceMapper<D extends DeviceInfo2> {

    KClass<? extends PowerBankModel> getStateClass();

    DeviceEntity toEntity(BleScanDevice device);
}
