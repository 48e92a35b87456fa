/*
 * Fills navigation arguments on the builder passed in: the integer type, then countryId and title.
 * Null strings are passed on as they are.
 */
package com.dratanex.iot.connect.ui.user

import cf.a_2
import kotlin.jvm.functions.Function1

class NavigationArgsInitializer(
    val type: Int,
    val countryId: String?,
    val title: String?
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        val builder = value as a_2
        // Only type is written straight into builder.a.c with putInt. The two strings go through
        // builder.b.
        builder.a.c.putInt("type", type)
        builder.b("countryId", countryId)
        builder.b("title", title)
        return Unit
    }
}
