/*
 * Pre-builds Gson type adapters for the given classes by requesting each one once.
 */
package com.livefront.gsonkotlinadapter.util

import com.google.gson.Gson

fun Gson.warmClassCaches(vararg classes: Class<*>) {
    classes.forEach { klass ->
        getAdapter(klass)
    }
}
