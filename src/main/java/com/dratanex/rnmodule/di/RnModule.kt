package com.dratanex.rnmodule.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Configuration
import org.koin.core.annotation.Module

/**
 * ComponentScan picks up annotated classes anywhere under com.dratanex.rnmodule.
 */
@Module

@Configuration
@ComponentScan("com.dratanex.rnmodule")
class RnModule
