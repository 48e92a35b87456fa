/*
 * Immutable value holding four per-edge flags, with equals, hashCode and toString all derived from
 * the four.
 */
package safearea;

public final class SafeAreaViewEdges {
    public final boolean bottom;
    public final boolean left;
    public final boolean right;

    public final boolean top;

    /**
     * The arguments run left, top, right, bottom, which is not the order the fields are declared
     * in.
     */
    public SafeAreaViewEdges(boolean left, boolean top, boolean right, boolean bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SafeAreaViewEdges)) {
            return false;
        }
        SafeAreaViewEdges that = (SafeAreaViewEdges) other;
        if (this.left != that.left) {
            return false;
        }
        if (this.top != that.top) {
            return false;
        }
        if (this.right != that.right) {
            return false;
        }
        return this.bottom == that.bottom;
    }

    /**
     * Folds the flags in left, top, right, bottom order with multiplier 31. Boolean.hashCode gives
     * 1231 for true, so four true flags give ((1231*31+1231)*31+1231)*31+1231 = 37895104.
     */
    public final int hashCode() {
        int h = Boolean.hashCode(this.left);
        int h2 = (h * 31 + Boolean.hashCode(this.top)) * 31;
        int h3 = (h2 + Boolean.hashCode(this.right)) * 31;
        return Boolean.hashCode(this.bottom) + h3;
    }

    public final String toString() {
        return "SafeAreaViewEdges(left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ")";
    }
}
