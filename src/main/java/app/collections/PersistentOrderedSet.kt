/*
 * Keeps an immutable set in insertion order: a persistent hash map stores, for each element, a
 * link to its previous and next elements, and the two end fields name the head and tail of that
 * chain. add appends at the tail and remove splices an element out by rewriting its neighbours'
 * links; both build new instances. EndOfChain marks a missing neighbour and, in both end fields,
 * an empty set.
 */
package app.collections

import androidx.compose.runtime.external.kotlinx.collections.immutable.PersistentSet
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.PersistentHashMap
import androidx.compose.runtime.external.kotlinx.collections.immutable.internal.EndOfChain

class PersistentOrderedSet<E>(
    val firstElement: Any?,
    val lastElement: Any?,
    val map: PersistentHashMap<E, OrderedLink>
) : AbstractSet<E>(), PersistentSet<E> {

    companion object {
        /**
         * Both ends are EndOfChain over an empty map; removing the sole element of any set
         * produces the same end values.
         */
        val EMPTY: PersistentOrderedSet<Any> = PersistentOrderedSet(EndOfChain, EndOfChain, PersistentHashMap.emptyOf())
    }

    override fun add(element: E): PersistentOrderedSet<E> {
        // A duplicate returns this same instance, so re-adding keeps the element's original
        // position.
        if (map.containsKey(element)) return this

        return if (isEmpty()) {
            PersistentOrderedSet(element, element, map.put(element, OrderedLink()))
        } else {
            // link the new element after the current last one
            @Suppress("UNCHECKED_CAST")
            val oldLast = lastElement as E
            // Non-null because lastElement is a key of the map whenever the set is non-empty.
            val oldLastLink = map[oldLast]!!
            PersistentOrderedSet(
                firstElement,
                element,
                map
                    .put(oldLast, OrderedLink(previous = oldLastLink.previous, next = element))
                    .put(element, OrderedLink(previous = oldLast, next = EndOfChain))
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun remove(element: E): PersistentOrderedSet<E> {
        val link = map[element] ?: return this
        val linkPrevious = link.previous
        val linkNext = link.next
        var newMap = map
        // remove
        val oldMap = newMap
        val newMapRoot = newMap.node.v(element.hashCode(), 0, element)
        // When the root object differs, the map is rebuilt around it with size reduced by one, or
        // replaced by the empty map if the root is null.
        if (oldMap.node !== newMapRoot) {
            newMap = if (newMapRoot == null) PersistentHashMap.emptyOf() else PersistentHashMap(newMapRoot, newMap.size - 1)
        }
        // update previous
        if (linkPrevious !== EndOfChain) {
            val previousPrevious = newMap[linkPrevious as E]!!.previous
            newMap = newMap
                .put(linkPrevious as E, OrderedLink(previousPrevious, linkNext))
        }
        // update next
        if (linkNext !== EndOfChain) {
            val nextNext = newMap[linkNext as E]!!.next
            newMap = newMap
                .put(linkNext as E, OrderedLink(linkPrevious, nextNext))
        }

        // For a, b, c, removing b links a forward to c and c back to a, keeping both ends;
        // removing the first or last element moves that end to its neighbour.
        return PersistentOrderedSet(
            firstElement = if (linkPrevious !== EndOfChain) firstElement else linkNext,
            lastElement = if (linkNext !== EndOfChain) lastElement else linkPrevious,
            map = newMap
        )
    }

    override val size: Int get() = map.size

    override fun iterator(): Iterator<E> = PersistentOrderedSetIterator(map, firstElement)

    override fun contains(element: E): Boolean = map.containsKey(element)
}
