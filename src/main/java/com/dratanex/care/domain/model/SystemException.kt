/*
 * Value record for one system exception, with its bit, type, level, tag and description.
 */
package com.dratanex.care.domain.model

data class SystemException(
    val bit: Int = 0,
    val type: SystemExceptionType = SystemExceptionType.HIGH_TEMP_CHARGE,
    val level: ExceptionLevel = ExceptionLevel.INFO,
    val tag: String = "",
    /** 描述文本 */
    val description: String = ""
) : BaseBean {
    /**
     * The empty companion gives companion-scoped extension functions a place to attach.
     */
    companion object
}
