package com.dratanex.care.repo.di

/**
 * The current session's server: SessionScopeProvider sets [appUrl] when a session starts, and the
 * session's data sources read it on every access to pick that server's store.
 */
class SessionConfig {
    @Volatile
    var appUrl: String = ""
}
