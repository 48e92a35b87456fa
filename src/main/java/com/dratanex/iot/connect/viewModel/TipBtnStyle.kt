/*
 * Names two button styles, FILLED and OUTLINE.
 */
package com.dratanex.iot.connect.viewModel

enum class TipBtnStyle { FILLED, OUTLINE }
