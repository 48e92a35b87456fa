package com.jmesh.blebase.state;

/** Whether the LE scan of BleScanController is running. */
public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
