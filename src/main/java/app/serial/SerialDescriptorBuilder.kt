/*
 * Collects elements in insertion order into parallel lists that PluginGeneratedSerialDescriptor
 * later copies; index i in each list describes the same element.
 */
package app.serial

import java.util.ArrayList
import java.util.HashSet

class SerialDescriptorBuilder(val serialName: String) {
    var annotations: List<Annotation> = emptyList()

    @JvmField
    val elementNames = ArrayList<String>()

    @JvmField
    val elementNameSet = HashSet<String>()

    @JvmField
    val elementDescriptors = ArrayList<SerialDescriptor>()

    @JvmField
    val elementAnnotations = ArrayList<List<Annotation>>()

    @JvmField
    val elementOptional = ArrayList<Boolean>()

    fun addElement(
        elementName: String,
        descriptor: SerialDescriptor,
    ) {
        val annotations = emptyList<Annotation>()

        // The set rejects a repeated name with IllegalArgumentException before any list grows, so
        // the lists stay the same length.
        require(elementNameSet.add(elementName)) {
            "Element with name '$elementName' is already registered in $serialName"
        }

        elementNames += elementName
        elementDescriptors += descriptor
        // Every element added here gets no annotations and is marked as required.
        elementAnnotations += annotations
        elementOptional += false
    }
}
