/*
 * A session-side protocol that adds nothing to the base signaling transport contract.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

interface ISessionProtocol : IBaseProtocol {
}
