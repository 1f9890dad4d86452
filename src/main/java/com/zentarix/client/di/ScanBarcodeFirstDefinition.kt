/*
 * Singleton definition object that creates a BarcodeFormatItem from the Android Application and
 * the argument 0; ScanBarcodeSecondDefinition builds the same type with 1.
 */
package com.zentarix.client.di

import com.zentarix.client.ui.wizard.barcode.scanbarcode.BarcodeFormatItem
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ScanBarcodeFirstDefinition : Function2<Scope, ParametersHolder, BarcodeFormatItem> {
    override fun invoke(
        scope: Scope,
        args: ParametersHolder
    ) = BarcodeFormatItem(scope.androidApplication(), 0)
}
