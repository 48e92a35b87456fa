/*
 * Wraps a non-blank string as a key whose equality, hash code and string form all come straight
 * from that value.
 */
package app.melviza

class MelviZaKey(val value: String) {
    init {
        require(value.isNotBlank()) { "MelviZaKey value must not be blank." }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MelviZaKey) return false
        return value == other.value
    }

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = value
}
