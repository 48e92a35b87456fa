package com.dratanex.iot.connect.di

import com.dratanex.iot.connect.viewModel.EnvInfoViewModel
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * The app layer's Koin definitions (com.dratanex.iot.connect, annotated @Factory/@KoinViewModel
 * there and in AppModule), in plain Koin DSL.
 */
val appModule = module {
    viewModel { EnvInfoViewModel(get(), get()) }
}
