/*
 * Holds the paints, colours, path and gradient stop arrays used to draw shadows. Each instance
 * builds its own paints, and the static stop and colour arrays are shared by all instances.
 */
package ui.shadow;

import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowPainter {

    public static final float[] shadowStops3;
    public static final int[] shadowColors3;
    public static final float[] shadowStops4;
    public static final int[] shadowColors4;
    public final Paint ambientPaint;
    public final Paint spotPaint;
    public final Paint blurPaint;
    public final Paint transparentPaint;
    public final Path shadowPath;
    public final int ambientColor;
    public final int keyColor;
    public final int spotColor;

    public ShadowPainter() {
        ambientPaint = new Paint();
        // -16777216 is opaque black, and setAlphaComponent replaces its alpha with 68 of 255.
        ambientColor = ColorUtils.setAlphaComponent(-16777216, 68);
        ambientPaint.setColor(ambientColor);
        transparentPaint = new Paint();
        transparentPaint.setColor( 0x0);
        // Flag 4 is Paint.DITHER_FLAG. spotPaint copies blurPaint after the fill style is set, so
        // both start with the same settings.
        blurPaint = new Paint(4);
        blurPaint.setStyle(Paint.Style.FILL);
        spotPaint = new Paint(blurPaint);
        shadowPath = new Path();
        keyColor = ColorUtils.setAlphaComponent(-16777216, 20);
        spotColor = ColorUtils.setAlphaComponent(-16777216, 0);
    }

    static {
        // The colour arrays start zero-filled, which is fully transparent. The four-stop variant
        // repeats 0 at its first two positions.
        shadowStops3 = new float[]{0.0F, 0.5F, 1.0F};
        shadowColors3 = new int[3];

        shadowStops4 = new float[4];
        shadowStops4[0] = 0.0F;
        shadowStops4[1] = 0.0F;
        shadowStops4[2] = 0.5F;
        shadowStops4[3] = 1.0F;
        shadowColors4 = new int[4];
    }
}
