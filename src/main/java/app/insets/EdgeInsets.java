/*
 * Immutable value of four float edge insets, with value equality, matching hashing and a readable
 * string form.
 */
package app.insets;

public final class EdgeInsets {

    // -- Singleton/static fields --
    public static final EdgeInsets ZERO = new EdgeInsets(0.0f, 0.0f, 0.0f, 0.0f);

    // -- Constructor fields --
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    // -- Constructor --
    public EdgeInsets(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    // -- equals/hashCode: field-by-field, short-circuit --
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;

        if (!(obj instanceof EdgeInsets)) return false;
        EdgeInsets other = (EdgeInsets) obj;

        // `Float.compare` makes NaN equal to NaN, and 0.0f unequal to -0.0f, which keeps `equals`
        // consistent with `Float.hashCode`.
        if (Float.compare(this.left, other.left) != 0) return false;
        if (Float.compare(this.top, other.top) != 0) return false;
        if (Float.compare(this.right, other.right) != 0) return false;
        return Float.compare(this.bottom, other.bottom) == 0;
    }

    @Override
    public final int hashCode() {
        // Computes ((left * 31 + top) * 31 + right) * 31 + bottom over the float hashes; `ZERO`
        // hashes to 0 because `Float.hashCode(0.0f)` is 0.
        int result = Float.hashCode(left) * 31;
        result = (Float.hashCode(top) + result) * 31;
        result = (Float.hashCode(right) + result) * 31;
        result = result + Float.hashCode(bottom);
        return result;
    }

    // -- toString: "EdgeInsets(left=L, top=T, right=R, bottom=B)" --
    @Override
    public final String toString() {
        return "EdgeInsets(left=" + this.left
                + ", top=" + this.top
                + ", right=" + this.right
                + ", bottom=" + this.bottom
                + ")";
    }
}
