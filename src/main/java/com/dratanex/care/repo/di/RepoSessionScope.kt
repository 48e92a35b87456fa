package com.dratanex.care.repo.di

/**
 * Koin scope type of one signed-in session: the repositories declared under it live from sign-in
 * to sign-out (SessionScopeProvider opens and closes it).
 */
class RepoSessionScope
