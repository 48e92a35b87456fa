/*
 * Holds the size and opacity of one product-screen layer: width, height and corner radius in dp,
 * plus an alpha. The factory pairs two of these in a ProductScreenStyle.
 */
package app.ui.theme;

public final class ProductScreenLayerStyle {
    public final float widthDp;
    public final float heightDp;
    public final float cornerRadiusDp;
    public final float alpha;

    public ProductScreenLayerStyle(float widthDp, float heightDp, float cornerRadiusDp, float alpha) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.cornerRadiusDp = cornerRadiusDp;
        this.alpha = alpha;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProductScreenLayerStyle)) {
            return false;
        }
        ProductScreenLayerStyle productScreenLayerStyle = (ProductScreenLayerStyle) other;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, matching
        // Float.hashCode, so equal objects always hash alike. Plain == would make two NaN layers
        // unequal even though their hashes match.
        if (Float.compare(this.widthDp, productScreenLayerStyle.widthDp) != 0) {
            return false;
        }
        if (Float.compare(this.heightDp, productScreenLayerStyle.heightDp) != 0) {
            return false;
        }
        if (Float.compare(this.cornerRadiusDp, productScreenLayerStyle.cornerRadiusDp) != 0) {
            return false;
        }
        return Float.compare(this.alpha, productScreenLayerStyle.alpha) == 0;
    }

    @Override
    public final int hashCode() {
        // The hash is ((w*31 + h)*31 + r)*31 + a over Float.hashCode bit patterns. The default
        // screen layer at alpha 1.0 and the standard one at alpha 0.1 share the first three terms,
        // so they differ only in the last addend and get different hashes.
        return Float.hashCode(this.alpha) + (Float.hashCode(this.cornerRadiusDp) + (Float.hashCode(this.heightDp) + Float.hashCode(this.widthDp) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("PB610ProductScreenLayerStyle(widthDp=");
        sb.append(this.widthDp);
        sb.append(", heightDp=");
        sb.append(this.heightDp);
        sb.append(", cornerRadiusDp=");
        sb.append(this.cornerRadiusDp);
        sb.append(", alpha=");
        sb.append(this.alpha);
        sb.append(')');
        return sb.toString();
    }
}
