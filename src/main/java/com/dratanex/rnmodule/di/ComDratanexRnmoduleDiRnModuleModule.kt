/*
 * Builds the Koin module that registers ReactNativeViewModel, constructing it with the
 * SavedStateHandle that Koin resolves at creation.
 */
package com.dratanex.rnmodule.di

import androidx.lifecycle.SavedStateHandle
import com.dratanex.rnmodule.rn.ReactNativeViewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import org.koin.plugin.module.dsl.buildViewModel

fun RnModule.module(): Module = module {
	buildViewModel(ReactNativeViewModel::class, definition = { ReactNativeViewModel(get<SavedStateHandle>()) })
}
