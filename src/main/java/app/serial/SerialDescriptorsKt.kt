/*
 * Checks the name and kind, runs the caller's block on a fresh builder, then wraps that builder in
 * a descriptor whose element count is its number of names.
 */
package app.serial

fun buildSerialDescriptor(
    serialName: String,
    kind: SerialKind,
    vararg typeParameters: SerialDescriptor,
    builderAction: SerialDescriptorBuilder.() -> Unit,
): PluginGeneratedSerialDescriptor {
    require(serialName.isNotBlank()) {
        "Blank serial names are prohibited"
    }
    // StructureKind.CLASS is rejected; any other kind passes.
    require(kind != StructureKind.CLASS) {
        "For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead"
    }
    return SerialDescriptorBuilder(serialName).apply(builderAction).let {
        PluginGeneratedSerialDescriptor(
            serialName = serialName,
            kind = kind,
            elementsCount = it.elementNames.size,
            typeParameters = typeParameters.toList(),
            builder = it,
        )
    }
}
