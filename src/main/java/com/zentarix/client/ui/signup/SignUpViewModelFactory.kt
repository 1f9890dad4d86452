@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.zentarix.client.ui.signup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

class SignUpViewModelFactory: ViewModelProvider.Factory, KoinComponent {
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        // Uses the root scope unless this factory is a KoinScopeComponent. The result is always a
        // SignUpViewModel, whatever modelClass is passed.
        val scope = (this as? KoinScopeComponent)?.scope ?: getKoin().scopeRegistry.rootScope
        return SignUpViewModel(
            cloudInfoRepository = scope.get(),
            signUpFormDataRepository = scope.get(),
            authInteractor = scope.get(),
            criticalAnalytics = scope.get()
        ) as T
    }

}
