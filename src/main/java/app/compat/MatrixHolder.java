/*
 * Abstract base that gives subclasses one reassignable Matrix field, which is null until assigned.
 */
package app.compat;

import android.graphics.Matrix;

public abstract class MatrixHolder {
    public Matrix matrix;
}
