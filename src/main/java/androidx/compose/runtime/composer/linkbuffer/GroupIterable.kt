/*
 * Iterates the values of one SlotTable group at index start, tied to the table version it was made
 * for. iterator() checks that version, then, if storage has a listener and an anchor for start,
 * takes the listener's GroupValue; a value found drives GroupValueIterator, else GroupSlotIterator
 * starts at slot start + 3.
 */
package androidx.compose.runtime.composer.linkbuffer

import androidx.collection.l0_2
import androidx.compose.runtime.tooling.e_2

class GroupIterable(
    val table: SlotTable,
    val start: Int,
    val version: Int,
) : e_2, Iterable<Any?> {
    override fun equals(other: Any?): Boolean =
        other is GroupIterable &&
            other.start == start &&
            other.version == version &&
            other.table == table

    /**
     * Version is left out of the hash; equal instances still hash alike.
     */
    override fun hashCode(): Int = table.hashCode() * 31 + start

    override fun iterator(): Iterator<Any?> {
        val storage = table.storage
        if (table.version != version) SlotTableChecks.check()
        val listener: l0_2? = storage.listener
        val stamp = run {
            var ts: GroupValue? = null
            if (listener != null) {
                val anchor = storage.anchors.find(start)
                if (anchor != null) ts = listener.d(anchor) as GroupValue?
            }
            ts
        }
        return if (stamp != null) GroupValueIterator(
            table,
            start,
            stamp,
            GroupValueSupplier(start),
        )
        // Without a recorded value, iterate from the group's slot entry.
        else GroupSlotIterator(table, storage.slots[start + 3])
    }
}
