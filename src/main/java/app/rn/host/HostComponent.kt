package app.rn.host

/** The base of ReactHostHandle and its listener. */
interface HostComponent
