package com.dratanex.care.domain.repo;

import com.dratanex.care.domain.device.setup.model.BleScanDevice;

import java.util.List;

/**
 * 设备配置仓库接口
 * 定义设备配网流程所需的各个数据源
 */
public interface DeviceSetupRepository extends DisposableRepository {
    // 仓库
    AuthCodeRepository getAuthCodeRepository(); // 获取授权码仓库
    BleScanRepository getBleScanRepository();
    DataLoaderRepository getDataLoaderRepository(); // 数据加载仓库
    WifiRepository getWifiRepository();
    DeviceLinkRepository getSupplementRepository();
    UsbRepository getUsbRepository();

    // 配网阶段
    default List<SetupPhaseType> getSetupPhases() {
        // The default runs five phases in this fixed order. An override replaces the whole
        // sequence.
        return util.CollectionUtils.listOf(new SetupPhaseType[]{
                SetupPhaseType.BLE_FIND,
                SetupPhaseType.ACTIVE,
                SetupPhaseType.CONNECT,
                SetupPhaseType.WIFI_CONFIG,
                SetupPhaseType.CLOUD_BIND
        });
    }

    default Object checkBleDevice(final BleScanDevice device) {
        // By default every scanned device continues the pipeline, so no device is rejected here.
        return PipelineStep.ContinuePipeline.INSTANCE;
    }
}
