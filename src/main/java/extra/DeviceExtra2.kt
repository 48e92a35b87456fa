package extra

/** Extra data of a stored device; the implementations are the subtypes of DeviceExtra. */
interface DeviceExtra2
