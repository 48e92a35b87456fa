package com.dratanex.midi.comm

/** MIDI SysEx 传输载荷编码类型。 */
enum class MidiTransportCodec {
    /** 标准 SysEx 7bit 编码。 */
    SYSEX_7BIT,

    /** WCH SysEx 传输编码。 */
    WCH_SYSEX,

    /** 电池盒 SysEx 7bit 编码。 */
    POWER_BANK_SYSEX_7BIT,

    /** 新版电池盒 SysEx 7bit 编码。 */
    NEW_POWER_BANK_SYSEX_7BIT,

    /** 原始字节流编码。 */
    RAW_POWER_BANK
}
