package com.dratanex.rnenv

/// Android-side RN environment metadata.
object RnEnvironment {
    /// React Native version (RN 0.82.1), as a plain compile-time const.
    const val reactNativeVersion: String = "0.82.1"

    /// Version of the RN environment template itself.
    const val environmentVersion: String = "1.0.0-SNAPSHOT"
}
