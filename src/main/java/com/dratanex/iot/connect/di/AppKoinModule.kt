/*
 * Registers the app's view models with Koin. Each one is built by a viewModel factory whose get()
 * calls resolve constructor arguments from definitions in the other modules started alongside it.
 * The number of get() calls must match each constructor. A missing definition fails when that view
 * model is first requested, not when Koin starts.
 */
package com.dratanex.iot.connect.di

import com.dratanex.iot.connect.viewModel.AboutViewModel
import com.dratanex.iot.connect.viewModel.CancelWithdrawViewModel
import com.dratanex.iot.connect.viewModel.ChangePasswordViewModel
import com.dratanex.iot.connect.viewModel.FeedbackViewModel
import com.dratanex.iot.connect.viewModel.PersonalCenterViewModel
import com.dratanex.iot.connect.viewModel.AppConfigViewModel
import com.dratanex.iot.connect.viewModel.EnvInfoViewModel
import com.dratanex.iot.connect.viewModel.EnvViewModel
import com.dratanex.iot.connect.viewModel.DevicesViewModel
import com.dratanex.iot.connect.viewModel.HomeViewModel
import com.dratanex.iot.connect.viewModel.MainViewModel
import com.dratanex.iot.connect.viewModel.MineViewModel
import com.dratanex.iot.connect.viewModel.LanguageSetVM
import com.dratanex.iot.connect.viewModel.ForgotPasswordViewModel
import com.dratanex.iot.connect.viewModel.LoginViewModel
import com.dratanex.iot.connect.viewModel.RegisterViewModel
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * The app layer's Koin definitions (com.dratanex.iot.connect, annotated @Factory/@KoinViewModel
 * there and in AppModule), in plain Koin DSL.
 */
val appModule = module {
    viewModel { EnvInfoViewModel(get(), get()) }
    viewModel { EnvViewModel(get(), get()) }
    // None of these definitions reads injected parameters, so callers request them without
    // parametersOf.
    viewModel { LoginViewModel(get(), get(), get(), get()) }
    viewModel { RegisterViewModel(get(), get(), get(), get()) }
    viewModel { ForgotPasswordViewModel(get()) }
    viewModel { MainViewModel(get()) }
    viewModel { HomeViewModel(get()) }
    // DevicesViewModel needs six dependencies, the most here. Each is resolved by its parameter
    // type, so two parameters of the same type receive the same definition.
    viewModel { DevicesViewModel(get(), get(), get(), get(), get(), get()) }
    viewModel { MineViewModel(get()) }
    viewModel { AppConfigViewModel(get(), get()) }
    viewModel { LanguageSetVM(get()) }
    viewModel { AboutViewModel(get(), get()) }
    viewModel { ChangePasswordViewModel(get()) }
    viewModel { PersonalCenterViewModel(get()) }
    viewModel { FeedbackViewModel(get()) }
    viewModel { CancelWithdrawViewModel(get()) }
}
