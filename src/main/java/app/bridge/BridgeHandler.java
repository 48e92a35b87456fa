package app.bridge;

import com.facebook.react.bridge.ReadableMap;

import kotlin.coroutines.Continuation;

/**
 * RN bridge 处理器：根据 action 提供响应数据，可选覆盖 release()。
 *
 * <p>handle 对应 Kotlin 的挂起函数，最后一个参数为协程续体。
 */
public interface BridgeHandler {

    /**
     * 处理 RN 侧的调用。
     *
     * @param action       action 字符串
     * @param payload      入参
     * @param continuation 协程续体
     * @return 结果对象
     */
    Object handle(
            String action,
            ReadableMap payload,
            Continuation<Object> continuation
    );

    /**
     * 释放资源。默认空实现，仅需要时覆写。
     */
    default void release() {}
}
