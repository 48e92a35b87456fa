/*
 * Decides whether a MIDI device name looks like a power bank: a name containing "wch" in any case
 * counts, as does "smart", "power", "bank" as separate words.
 */
package app.midi

object PowerBankNameFilter {
    /**
     * Words need non-alphanumeric separators, so "Smart-Power Bank" matches but "SmartPowerBank"
     * does not.
     */
    val SMART_POWER_BANK_PATTERN = Regex(
        pattern = """(?:^|[^A-Z0-9])SMART[^A-Z0-9]+POWER[^A-Z0-9]+BANK(?:$|[^A-Z0-9])""",
        option = RegexOption.IGNORE_CASE,
    )
    val PB_MODEL_PATTERN = Regex(
        pattern = """(?:^|[^A-Z0-9])PB[A-Z0-9]+(?:$|[^A-Z0-9])""",
        option = RegexOption.IGNORE_CASE,
    )
    val PB_SHORT_PATTERN = Regex(
        pattern = """(?:^|[^A-Z0-9])PB(?:$|[^A-Z0-9])""",
        option = RegexOption.IGNORE_CASE,
    )

    fun isPowerBankName(midiDeviceName: String): Boolean {
        if (midiDeviceName.contains("wch", ignoreCase = true)) return true
        return SMART_POWER_BANK_PATTERN.containsMatchIn(midiDeviceName)
    }
}
