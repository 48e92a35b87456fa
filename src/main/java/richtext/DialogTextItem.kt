package richtext

import androidx.annotation.ColorInt

/** One linked phrase in a dialog text: the phrase, its colour and what a tap on it does. */
class DialogTextItem(
    val text: String,
    @ColorInt val color: Int,
    val onClick: () -> Unit,
)
