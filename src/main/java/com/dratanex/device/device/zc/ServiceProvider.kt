/*
 * Resolves an AuthManager from Koin for the given channel, preferring the channel's own scope,
 * then its Koin root scope, then the global root scope.
 */
package com.dratanex.device.device.zc

import app.auth.AuthManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.context.GlobalContext

class ServiceProvider(private val channel: BaseZCBleServer): Function0<Any> {
    override fun invoke(): Any {
        // KoinScopeComponent is also a KoinComponent, so it must be matched first or the channel's
        // own scope would be skipped.
        val scope = when(channel) {
            is KoinScopeComponent -> {
                channel.scope
            }

            is KoinComponent -> {
                channel.getKoin().scopeRegistry.rootScope
            }

            else -> {
                GlobalContext.get().scopeRegistry.rootScope
            }
        }
        val get = scope.get<AuthManager>()
        return get
    }
}
