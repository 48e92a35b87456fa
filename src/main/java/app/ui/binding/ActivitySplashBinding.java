/*
 * Binds activity_splash: a FrameLayout root with two Lottie views, lottiePre and lottieSplash. The
 * one-argument inflate delegates with a null parent and no attaching. The three-argument form
 * inflates unattached, adds the root to parent only when asked, then calls bind. bind uses plain
 * findViewById without a null check, so a missing id leaves that field null rather than throwing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.dratanex.iot.connect.R;

/**
 * Binds layout activity_splash: the splash animation and the placeholder shown until it starts.
 */
public final class ActivitySplashBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final LottieAnimationView lottiePre;
    public final LottieAnimationView lottieSplash;

    private ActivitySplashBinding(FrameLayout rootView, LottieAnimationView lottiePre, LottieAnimationView lottieSplash) {
        this.rootView = rootView;
        this.lottiePre = lottiePre;
        this.lottieSplash = lottieSplash;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivitySplashBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent is only dereferenced when attachToParent is true; passing true with a null parent
     * throws NullPointerException.
     */
    public static ActivitySplashBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The cast throws ClassCastException if the layout root is not a FrameLayout.
     */
    public static ActivitySplashBinding bind(View root) {
        return new ActivitySplashBinding(
                (FrameLayout) root,
                root.findViewById(R.id.lottiePre),
                root.findViewById(R.id.lottieSplash));
    }
}
