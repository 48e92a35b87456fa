/*
 * Three-valued outcome: success, error, or no result to report.
 */
package com.ixleto.iot.appsdk.mqtt.service;

public enum OperationResult {
    OK,
    ERROR,
    NO_RESULT
}
