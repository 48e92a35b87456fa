/*
 * Maps each voice talk state to its integer code; entriesMap looks states up by code.
 */
package com.dratanex.care.domain.model

enum class VoiceTalkStatus(val value: Int) {

    Idle(0),

    Calling(1);

    companion object {
        internal val entriesMap = entries.associateBy { it.value }
    }
}
