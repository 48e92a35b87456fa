/*
 * Shares one token provider for each mix of store instance, HTTP executor instance and the options
 * that shape token handling, so callers with the same setup reuse one provider. Lookup, creation
 * and removal all go through one lock, and release removes every entry that maps to the provider
 * and then closes it.
 */
package com.dratanex.device.mqtt.adapter.ugiot.auth

import com.dratanex.device.mqtt.adapter.ugiot.config.UgMqttLifecycleOptions
import com.dratanex.device.mqtt.adapter.ugiot.http.UgMqttHttpExecutor
import com.dratanex.device.mqtt.adapter.ugiot.store.UgMqttTokenStore

internal object UgMqttTokenProviderRegistry {
    private val lock = Any()
    private val providers = linkedMapOf<TokenProviderKey, UgMqttTokenProvider>()

    fun getOrCreate(
        tokenStore: UgMqttTokenStore,
        httpExecutor: UgMqttHttpExecutor,
        options: UgMqttLifecycleOptions
    ): UgMqttTokenProvider {
        // Store and executor are keyed by identity, so equal but distinct instances get separate
        // providers; options outside this key never split providers, and the shared provider keeps
        // the options of the caller that created it.
        val key = TokenProviderKey(
            tokenStore = IdentityRef(tokenStore),
            httpExecutor = IdentityRef(httpExecutor),
            serverNodeCode = options.serverNodeCode,
            hostApp = options.hostApp.name,
            appApiBaseUrl = options.appApiBaseUrl,
            iotApiBaseUrl = options.iotApiBaseUrl,
            tokenRefreshMarginMs = options.tokenRefreshMarginMs
        )
        return synchronized(lock) {
            providers.getOrPut(key) {
                DefaultUgMqttTokenProvider(tokenStore, httpExecutor, options)
            }
        }
    }

    fun release(provider: UgMqttTokenProvider) {
        synchronized(lock) { providers.entries.removeAll { it.value === provider } }
        // Close runs outside the lock, and it runs even when the provider was never registered.
        provider.close()
    }

    internal fun contains(provider: UgMqttTokenProvider): Boolean =
        synchronized(lock) { providers.values.any { provider === it } }

    data class TokenProviderKey(
        val tokenStore: IdentityRef<UgMqttTokenStore>,
        val httpExecutor: IdentityRef<UgMqttHttpExecutor>,
        val serverNodeCode: String,
        val hostApp: String,
        val appApiBaseUrl: String?,
        val iotApiBaseUrl: String?,
        val tokenRefreshMarginMs: Long
    )

    // Compares the wrapped value by reference, not by equals().
    class IdentityRef<T : Any>(private val value: T) {
        override fun equals(other: Any?): Boolean =
            other is IdentityRef<*> && value === other.value

        override fun hashCode(): Int = System.identityHashCode(value)
    }
}
