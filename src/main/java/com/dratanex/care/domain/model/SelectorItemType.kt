/*
 * Names two selection modes: Single and Multi.
 */
package com.dratanex.care.domain.model

enum class SelectorItemType {
    Single,
    Multi,
}
