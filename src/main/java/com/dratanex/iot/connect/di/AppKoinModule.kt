package com.dratanex.iot.connect.di

import org.koin.dsl.module

/**
 * The app layer's Koin definitions (com.dratanex.iot.connect, annotated @Factory/@KoinViewModel
 * there and in AppModule), in plain Koin DSL.
 */
val appModule = module {
}
