/*
 * Lifetime, in hours, requested for preset picture download links.
 */
package com.ixleto.iot.appsdk.libthing

const val PTZ_PRESET_PIC_EXPIRE_HOURS = 6;
