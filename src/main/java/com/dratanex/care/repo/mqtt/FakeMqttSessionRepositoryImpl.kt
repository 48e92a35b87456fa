package com.dratanex.care.repo.mqtt

/**
 * The MQTT session repository's fake, as `app.di.KoinDefinitions`' mqtt module provides it (a single
 * bound to its own type). No caller uses a member of it.
 */
class FakeMqttSessionRepositoryImpl
