/*
 * Enumerates the six setup phases, from device discovery through cloud binding.
 */
package com.dratanex.care.domain.repo

enum class SetupPhaseType { BLE_FIND, USB_FIND, ACTIVE, CONNECT, WIFI_CONFIG, CLOUD_BIND }
