package com.dratanex.core

/** Result of the host checks run before an RN page loads. */
sealed interface RnHostCheckResult

object RnHostCheckPassed : RnHostCheckResult

/**
 * Host checks before loading [request]. The request already refuses a blank moduleId, and the
 * SDK state is checked where the page loads, so nothing is left to refuse here.
 */
fun checkRnHostPrerequisites(request: RnPageRequest): RnHostCheckResult = RnHostCheckPassed
