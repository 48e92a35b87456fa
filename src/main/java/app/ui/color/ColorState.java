/*
 * Keeps an ARGB int in snapshot state built from the constructor's value; getColor reads it back,
 * so readers track later changes to that state.
 */
package app.ui.color;

import androidx.compose.runtime.s1_2;
import androidx.compose.runtime.y2_2;
import androidx.compose.ui.platform.AndroidComposeView$c;

public final class ColorState implements ColorProvider {
    public final s1_2 state;

    public ColorState(int value, AndroidComposeView$c c) {
	state = y2_2.e(new ColorValue(value));
    }

    @Override
    public final int getColor() {
	return ((ColorValue) state.getValue()).argb;
    }
}
