/*
 * Pairs two loading indicators for the detail screen: the connecting one may be any
 * LoadingIndicator, while the battery wave must be a Lottie animation. A fixed switch duration of
 * 180 ms appears only in hashCode and toString.
 */
package app.ui.theme;

public final class DetailMotionTheme {
    public final LoadingIndicator connectingAnimation;
    public final LoadingIndicator.Lottie batteryWaveAnimation;

    public DetailMotionTheme(LoadingIndicator connectingAnimation, LoadingIndicator.Lottie batteryWaveAnimation) {
        this.connectingAnimation = connectingAnimation;
        this.batteryWaveAnimation = batteryWaveAnimation;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof DetailMotionTheme) {
            DetailMotionTheme detailMotionTheme = (DetailMotionTheme) other;
            if (!this.connectingAnimation.equals(detailMotionTheme.connectingAnimation)) {
                return false;
            }
            return this.batteryWaveAnimation.equals(detailMotionTheme.batteryWaveAnimation);
        }
        return false;
    }

    /**
     * The hash uses the battery wave's animationFile rather than the whole indicator, then adds
     * Long.hashCode(180L), which is 180. For a file hash h and a connecting hash c, the result is
     * (h + c*31)*31 + 180.
     */
    public final int hashCode() {
        // the switch duration is fixed at 180 ms
        return Long.hashCode(180L) + (this.batteryWaveAnimation.animationFile.hashCode() + this.connectingAnimation.hashCode() * 31) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("PB610DetailMotionTheme(connectingAnimation=");
        sb.append(this.connectingAnimation);
        sb.append(", batteryWaveAnimation=");
        sb.append(this.batteryWaveAnimation);
        sb.append(", switchDurationMs=");
        sb.append(180);
        sb.append(')');
        return sb.toString();
    }
}
