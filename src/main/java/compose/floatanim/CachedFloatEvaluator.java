/*
 * Interpolates floats for an Android animator, with both end points fixed on the first call. The
 * start comes once from startProvider. The end is passed once to endCallback and then held at 0,
 * so every later frame reuses both cached values.
 */
package compose.floatanim;

import android.animation.FloatEvaluator;

import androidx.compose.foundation.e0_2;

import functions.BundleDirs;

public final class CachedFloatEvaluator extends FloatEvaluator {

    public Number cachedStart;
    public Number cachedEnd;
    public final e0_2 startProvider;
    public final BundleDirs endCallback;

    public CachedFloatEvaluator(
            e0_2 startProvider,
            BundleDirs endCallback
    ) {
        this.startProvider = startProvider;
        this.endCallback = endCallback;
    }

    @Override
    public final Float evaluate(float fraction, Number start, Number end) {
        Number cachedStart = this.cachedStart;
        if (cachedStart == null) {
            cachedStart = (Number) startProvider.invoke(start);
            this.cachedStart = cachedStart;
        }
        Number cachedEnd = this.cachedEnd;
        // The animator's end value goes only to the callback. Interpolation always runs toward 0.
        if (cachedEnd == null) {
            this.endCallback.invoke(end);
            cachedEnd = 0.0f;
            this.cachedEnd = cachedEnd;
        }
        // Only a null from startProvider reaches this case. The cache then stays null, so the
        // provider is asked again on the next frame.
        if (cachedStart == null || cachedEnd == null) {
            return null;
        }
        // Example: the provider returns 10; at fraction 0.25 this gives 10 + 0.25 × (0 − 10) =
        // 7.5.
        return super.evaluate(fraction, cachedStart, cachedEnd);
    }
}
