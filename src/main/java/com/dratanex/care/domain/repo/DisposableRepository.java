/*
 * Declares a dispose hook whose default does nothing, so overriding it is optional.
 */
package com.dratanex.care.domain.repo;

public interface DisposableRepository {
    default void dispose() {
    }
}
