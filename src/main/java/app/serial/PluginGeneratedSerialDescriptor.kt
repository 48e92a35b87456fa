/*
 * An immutable descriptor built from a filled SerialDescriptorBuilder. The constructor copies the
 * builder's element names, descriptors, annotations and optional flags into parallel arrays
 * indexed by element position, and it adds a name-to-index map. Index lookups read the arrays
 * directly, and name lookups go through the map. Hashing uses the serial name and type parameters;
 * equality also checks element count and each element's name and kind.
 */
package app.serial

import app.serial.internal.CachedNames
import app.serial.internal.toDescriptorArray
import com.dratanex.iot.connect.ui.user.formatTypeWithParams

class PluginGeneratedSerialDescriptor(
    override val serialName: String,
    override val kind: SerialKind,
    override val elementsCount: Int,
    typeParameters: List<SerialDescriptor>,
    builder: SerialDescriptorBuilder,
) : SerialDescriptor,
    CachedNames {
    override val annotations: List<Annotation> = builder.annotations

    @JvmField
    val elementNameSet: HashSet<String> = builder.elementNames.toHashSet()

    @JvmField
    val elementNameArray = builder.elementNames.toTypedArray()

    @JvmField
    val elementDescriptors = toDescriptorArray(builder.elementDescriptors)

    @JvmField
    val elementAnnotations = builder.elementAnnotations.toTypedArray()

    @JvmField
    val elementOptionality = builder.elementOptional.toBooleanArray()

    /**
     * Names are unique because the builder rejects duplicates, so no entry overwrites another;
     * with names [a, b], a maps to 0 and b to 1.
     */
    @JvmField
    val indexByName = elementNameArray.withIndex().map { it.value to it.index }.toMap()

    @JvmField
    val typeParameterDescriptors = toDescriptorArray(typeParameters)

    /**
     * This is computed on first use. It leaves out the elements, which stays consistent with
     * equals, because equal descriptors share their name and type parameters.
     */
    @JvmField
    val hashCodeLazy = lazy { 31 * serialName.hashCode() + typeParameterDescriptors.contentHashCode() }

    override val elementNames: Set<String>
        get() = elementNameSet

    // -3 marks an unknown element name
    override fun getElementIndex(name: String): Int = indexByName[name] ?: -3

    override fun getElementName(index: Int): String = elementNameArray[index]

    override fun getElementAnnotations(index: Int): List<Annotation> = elementAnnotations[index]

    override fun getElementDescriptor(index: Int): SerialDescriptor = elementDescriptors[index]

    override fun isElementOptional(index: Int): Boolean = elementOptionality[index]

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PluginGeneratedSerialDescriptor) return false
        return serialName == other.serialName
                && typeParameterDescriptors.contentEquals(other.typeParameterDescriptors)
                && elementsCount == other.elementsCount
                && (0 until elementsCount).all {
                    getElementDescriptor(it).serialName == other.getElementDescriptor(it).serialName
                            && getElementDescriptor(it).kind == other.getElementDescriptor(it).kind
                }
    }

    override fun hashCode(): Int = hashCodeLazy.value

    override fun toString(): String {
        return formatTypeWithParams()
    }
}
