/*
 * Performance mode settings; priorityPorts defaults to a one-element list built from priorityPort,
 * or to an empty list.
 */
package protocol.codec

data class PerformanceModeConfig(
    val performanceModeId: Int,
    val priorityPort: Int? = null,
    val priorityPorts: List<Int> = priorityPort?.let { listOf(it) } ?: emptyList(),
    val customPortPowers: List<Int> = emptyList()
)
