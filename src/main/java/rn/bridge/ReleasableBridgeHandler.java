/*
 * Bridge handler that also offers a release hook for freeing its resources.
 */
package rn.bridge;

public interface ReleasableBridgeHandler extends BridgeHandler {

    void release();
}
