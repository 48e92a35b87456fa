package rn.bridge;

import com.facebook.react.bridge.ReadableMap;
import com.dratanex.bridge.contract.RnBridgeException;

import java.io.IOException;

import kotlin.coroutines.Continuation;

/**
 * The Continuation argument lets Kotlin suspend functions implement this; results may complete
 * through it.
 */
public interface BridgeHandler {
    /**
     * 处理来自 JS 的桥接调用
     *
     * @param method 方法名
     * @param args   参数 Map
     */
    Object handle(String method, ReadableMap args, Continuation<Object> continuation) throws RnBridgeException, IOException;
}
