// Stand-in for SoLoader's ExternalSoMapping (com.facebook.soloader:soloader), the interface React
// Native's OpenSourceMergedSoMapping implements; see SoLoader.kt here.
package com.facebook.soloader

interface ExternalSoMapping {
    fun mapLibName(input: String): String

    fun invokeJniOnload(libraryName: String)
}
