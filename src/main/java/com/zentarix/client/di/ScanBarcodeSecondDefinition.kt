/*
 * Counterpart of ScanBarcodeFirstDefinition that passes 1 instead of 0 to BarcodeFormatItem; two
 * Koin definitions of the same type need distinct qualifiers to coexist.
 */
package com.zentarix.client.di

import com.zentarix.client.ui.wizard.barcode.scanbarcode.BarcodeFormatItem
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ScanBarcodeSecondDefinition : Function2<Scope, ParametersHolder, BarcodeFormatItem> {
    override fun invoke(scope: Scope, args: ParametersHolder): BarcodeFormatItem {
        return BarcodeFormatItem(scope.androidApplication(), 1)
    }
}
