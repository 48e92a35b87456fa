/*
 * Reaches Throwable's addSuppressed and getSuppressed through reflection instead of calling them
 * directly. The nested object looks up both Method handles once, the first time it is used, and
 * the two open methods call through those handles. When a handle is null, adding does nothing and
 * reading returns an empty list.
 */
package app.exceptions

import e1.q_2

import java.lang.reflect.Method

open class ThrowableSuppression {

    // Throwable's suppression methods, looked up reflectively; null where the runtime lacks them.
    object SuppressedMethods {
        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            // getMethods lists public methods, including the ones Throwable inherits.
            val methods = Throwable::class.java.methods
            var addMethod: Method? = null
            var getMethod: Method? = null
            for (method in methods) {
                if (method.name == "addSuppressed") {
                    val types = method.parameterTypes
                    // Only the overload that takes exactly one Throwable parameter is accepted.
                    if (types.size == 1 && types[0] == Throwable::class.java) {
                        addMethod = method
                        break
                    }
                }
            }
            // This loop matches getSuppressed by name alone and keeps the first match.
            for (method in methods) {
                if (method.name == "getSuppressed") {
                    getMethod = method
                    break
                }
            }
            addSuppressedMethod = addMethod
            getSuppressedMethod = getMethod
        }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When the handle is null, the call is skipped and the exception is dropped without any
        // error.
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun getSuppressed(exception: Throwable): List<Throwable> {
        // Both a missing handle and a null result lead to an empty list.
        val suppressed = SuppressedMethods.getSuppressedMethod?.invoke(exception)
        return if (suppressed != null) {
            q_2.q(suppressed as Array<Throwable>)
        } else {
            emptyList()
        }
    }
}
