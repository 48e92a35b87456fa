package com.dratanex.care.repo.di

/**
 * The Koin scope type of one signed-in session: every @Scoped(RepoSessionScope) definition lives
 * in a scope of this type, which SessionScopeProvider opens on login and closes on logout.
 */
class RepoSessionScope
