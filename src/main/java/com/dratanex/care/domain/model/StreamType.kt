/*
 * Maps each video stream quality to an integer code, written as binary literals.
 */
package com.dratanex.care.domain.model

enum class StreamType(val value: Int) {
    STREAM_4K(0b000),
    STREAM_1080P(0b001),
    STREAM_480P(0b010);
}
