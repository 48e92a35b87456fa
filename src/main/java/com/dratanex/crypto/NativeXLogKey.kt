package com.dratanex.crypto

/**
 * XLog 公钥提供类。
 */
object NativeXLogKey {
    /**
     * Loads the same library as NativeCryptoEngine; a repeated load in the same class loader has
     * no effect.
     */
    init {
        System.loadLibrary("dratanex_crypto")
    }

    /**
     * 返回 native 代码中的 XLog 公钥。
     */
    @JvmStatic
    external fun nativeGetPubKeyHex(): String
}
