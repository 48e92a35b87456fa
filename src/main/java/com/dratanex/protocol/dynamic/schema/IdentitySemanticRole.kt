/*
 * Defines the identity role names as string constants.
 */
package com.dratanex.protocol.dynamic.schema

object IdentitySemanticRole {
    const val SERIAL_NUMBER = "serial_number"
    const val PRODUCT_MODEL = "product_model"
    const val PRODUCT_INTERNAL_CODE = "product_internal_code"

    /**
     * Lists exactly the three constants above, so any new role constant is left out of this set
     * until it is added here too.
     */
    val standardRoles = setOf(
        SERIAL_NUMBER,
        PRODUCT_MODEL,
        PRODUCT_INTERNAL_CODE
    )
}
