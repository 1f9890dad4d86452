/*
 * Koin factory that supplies a BarcodeFormatLists built with its no-argument constructor, ignoring
 * scope and parameters.
 */
package com.zentarix.client.di

import com.zentarix.client.ui.wizard.barcode.BarcodeFormatLists
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BarcodeScannerDefinition {
    operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): BarcodeFormatLists {
        return BarcodeFormatLists()
    }
}
