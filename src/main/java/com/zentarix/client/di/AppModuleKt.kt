/*
 * Exposes the Koin module whose declarations come from AppModule's declareModule function.
 */
package com.zentarix.client.di

import org.koin.dsl.module

val appModule = module(
    moduleDeclaration = AppModule::declareModule
)
