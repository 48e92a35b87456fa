/*
 * Carries a code, description, sid and optional Data payload; data stays null when absent.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class SummaryInfo(val code: String = "", val desc: String = "", val data: Data? = null, val sid: String = "") : BaseBean
