package com.dratanex.iot.connect.viewModel.pipeline

import androidx.lifecycle.ViewModel
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.repo.DeviceSetupRepository
import com.dratanex.care.domain.repo.SetupPhaseType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import logging.AppLogger
import setupfactory.DeviceSetupFactory

/**
 * Holds the setup of one device across configuration changes: the device being set up, the setup
 * strategy the factory chose for it and the phase that is running.
 */
class BleDeviceSetupPipelineViewModel(
    initialDevice: BleScanDevice?,
    private val factory: DeviceSetupFactory,
) : ViewModel() {

    var scanDevice: BleScanDevice? = initialDevice

    var setup: DeviceSetupRepository? = null
        private set

    private val _currentPhase = MutableStateFlow<SetupPhaseType?>(null)
    val currentPhase: StateFlow<SetupPhaseType?> = _currentPhase.asStateFlow()

    /** Creates the setup for [device]; an unsupported device throws SetupException.UnsupportedDeviceType. */
    fun createSetup(device: BleScanDevice, isReconfigWifi: Boolean): DeviceSetupRepository {
        setup?.let { s ->
            s.bleScanRepository.dispose()
            s.supplementRepository.dispose()
            s.wifiRepository.dispose()
            s.dispose()
        }
        return factory.create(device, isReconfigWifi).also {
            AppLogger.d(TAG, "createSetup: ${it::class.simpleName} phases=${it.setupPhases}")
            setup = it
            scanDevice = device
        }
    }

    fun enterPhase(phase: SetupPhaseType?) {
        _currentPhase.value = phase
    }

    /** Releases the setup's repositories (scan, connection, Wi-Fi). */
    fun release() {
        setup?.let { s ->
            s.bleScanRepository.dispose()
            s.supplementRepository.dispose()
            s.wifiRepository.dispose()
            s.dispose()
        }
        setup = null
        _currentPhase.value = null
    }

    override fun onCleared() {
        release()
        super.onCleared()
    }

    companion object {
        private const val TAG = "BleDeviceSetupPipeline"
    }
}
