/*
 * A descriptor whose serialName is null. Its toString reports a null kClass and original, and any
 * two instances are equal. Every other property, every element lookup and hashCode throw
 * NullPointerException.
 */
package app.serial

class ContextSerialDescriptor : SerialDescriptor {

    override val isNullable: Boolean
        get() = throw NullPointerException()

    override val serialName: String?
        get() = null

    override val elementsCount: Int
        get() = throw NullPointerException()

    override val kind: SerialKind
        get() = throw NullPointerException()

    override fun getElementName(index: Int): String {
        throw NullPointerException()
    }

    override fun getElementIndex(name: String): Int {
        throw NullPointerException()
    }

    override fun getElementAnnotations(index: Int): List<Annotation> {
        throw NullPointerException()
    }

    override fun getElementDescriptor(index: Int): SerialDescriptor {
        throw NullPointerException()
    }

    override fun isElementOptional(index: Int): Boolean {
        throw NullPointerException()
    }

    override val isInline: Boolean
        get() = throw NullPointerException()
    override val annotations: List<Annotation>
        get() = throw NullPointerException()

    /**
     * Equality depends only on the type. hashCode throws, though, so putting an instance into a
     * HashMap or HashSet throws.
     */
    override fun equals(other: Any?): Boolean {
        return other is ContextSerialDescriptor
    }

    override fun hashCode(): Int {
        throw NullPointerException()
    }

    override fun toString(): String {
        return "ContextDescriptor(kClass: null, original: null)"
    }
}
