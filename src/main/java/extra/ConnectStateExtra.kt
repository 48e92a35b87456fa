package extra

/** Extra of a device that keeps a connection state. */
interface ConnectStateExtra
