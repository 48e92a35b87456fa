package compose.ota

/** Marker of the device DTOs the bind flow passes around. */
interface DeviceIdentity
