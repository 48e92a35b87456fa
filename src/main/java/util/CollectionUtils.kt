package util

/** Kotlin's collection builders under the one name the callers reach them by. */
object CollectionUtils {
    @JvmStatic
    fun <T> listOf(vararg elements: T): List<T> = kotlin.collections.listOf(*elements)

    @JvmStatic
    fun <T> arrayListOf(vararg elements: T): ArrayList<T> = kotlin.collections.arrayListOf(*elements)

    @JvmStatic
    fun <T> setOf(vararg elements: T): Set<T> = kotlin.collections.setOf(*elements)

    @JvmStatic
    fun <T> asList(array: Array<out T>): List<T> = array.asList()

    /** Index of the last element, -1 when empty. */
    @JvmStatic
    fun lastIndex(collection: Collection<*>): Int = collection.size - 1
}
