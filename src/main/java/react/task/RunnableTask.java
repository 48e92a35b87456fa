/*
 * Runnable that defers one of two calls, chosen by taskType. 0 calls ImageStoreManager.a with the
 * uri and two Callbacks, and any other value calls DevSupportManagerBase.i with the uri, a File
 * and a bundle-loader callback. The Object fields are cast back at run time, so the values given
 * to the constructor must match taskType, or run throws ClassCastException.
 */
package react.task;

import com.facebook.react.bridge.Callback;
import com.facebook.react.devsupport.DevSupportManagerBase;
import com.facebook.react.modules.camera.ImageStoreManager;

import java.io.File;

public final class RunnableTask implements Runnable {
    public final int taskType;
    public final Object errorCallback;
    public final Object owner;
    public final Object successCallback;
    public final String uri;

    public RunnableTask(Object owner, String uri, Object successCallback, Object errorCallback, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
        this.uri = uri;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    public final void run() {
        switch (this.taskType) {
            case 0:
                ImageStoreManager.a((ImageStoreManager) this.owner, this.uri, (Callback) this.successCallback, (Callback) this.errorCallback);
                break;
            default:
                DevSupportManagerBase.i((DevSupportManagerBase) this.owner, this.uri, (File) this.successCallback, (DevSupportManagerBase.CallbackWithBundleLoader) this.errorCallback);
                break;
        }
    }
}
