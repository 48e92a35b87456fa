/*
 * Distinguishes local from cloud storage.
 */
package com.dratanex.care.domain.model

enum class StorageType {
    LOCAL,
    CLOUD
}
