/*
 * Declares the operations a React host offers: adding and removing instance event listeners,
 * forwarding resume, pause and destroy from an activity, creating a SurfaceController for an app
 * key with launch options, handling back presses, and reporting the current ReactContext and app
 * key. getLifecycleDelegate returns an EngineLaunchSpec.
 */
package app.caldatro;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.ReactInstanceEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.dratanex.core.DratanexRnActivity;

public interface ReactHost2 {
    void addReactInstanceEventListener(ReactInstanceEventListener listener);

    void onHostDestroy(DratanexRnActivity activity);

    SurfaceController createSurface(FragmentActivity lifecycleOwner, String appKey, Bundle launchOptions);

    void destroy();

    void removeReactInstanceEventListener(ReactInstanceEventListener listener);

    ReactContext getCurrentReactContext();

    void onHostResume(FragmentActivity lifecycleOwner, DefaultHardwareBackBtnHandler hardwareBackBtnHandler);

    String getAppKey();

    EngineLaunchSpec getLifecycleDelegate();

    void onHostPause(FragmentActivity lifecycleOwner);

    boolean onBackPressed();
}
