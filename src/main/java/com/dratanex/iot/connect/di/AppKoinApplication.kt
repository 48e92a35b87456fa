package com.dratanex.iot.connect.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Configuration
import org.koin.core.annotation.KoinApplication

/**
 * Single entry point for Koin.
 */
@ComponentScan("com.dratanex")
@Configuration
@KoinApplication
class AppKoinApplication
