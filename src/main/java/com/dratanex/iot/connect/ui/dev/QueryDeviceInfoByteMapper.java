/*
 * Formats one Byte as two uppercase hex digits. For example, 10 becomes "0A" and -1 becomes "FF".
 */
package com.dratanex.iot.connect.ui.dev;

import kotlin.jvm.functions.Function1;

public final class QueryDeviceInfoByteMapper implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return String.format("%02X", (Byte) obj);
    }
}
