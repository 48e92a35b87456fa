/*
 * CharSequence type whose equals first requires exactly the same runtime class. For such an object
 * it returns true only when both library checks, k0_2.c(0L, 0L) and q_2.y0(null, null), hold on
 * those fixed arguments.
 */
package text.styled;

import androidx.compose.ui.text.k0_2;

import kotlin.text.q_2;

public final class StyledText implements CharSequence {
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || StyledText.class != obj.getClass()) {
            return false;
        }
        StyledText styledText = (StyledText) obj;
        if (k0_2.c(0L, 0L) && q_2.y0(null, null)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        throw null;
    }

    public final int length() {
        throw null;
    }

    public final CharSequence subSequence(int start, int end) {
        throw null;
    }

    public final String toString() {
        throw null;
    }

    public final char charAt(int index) {
        throw null;
    }

    public StyledText() {
        throw null;
    }
}
