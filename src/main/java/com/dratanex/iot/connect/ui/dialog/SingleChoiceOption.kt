/*
 * Serializable option with an id, the text SingleChoiceDialog shows, and an optional extra byte.
 */
package com.dratanex.iot.connect.ui.dialog

import com.dratanex.care.domain.model.BaseBean
import java.io.Serializable

data class SingleChoiceOption(
        val id: String = "",
        val text: String = "",
        val extraData: Byte?=null) : Serializable, BaseBean
