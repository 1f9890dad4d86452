package com.zentarix.client.ui.signup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import koin.KoinComponent
import koin.ScopeOwner

class SignUpViewModelFactory: ViewModelProvider.Factory, KoinComponent {
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        // Uses the root scope unless this factory is a ScopeOwner. The result is always a
        // SignUpViewModel, whatever modelClass is passed.
        val scope = (this as? ScopeOwner)?.scope ?: getKoin().scopeRegistry.rootScope
        return SignUpViewModel(
            cloudInfoRepository = scope.get(),
            signUpFormDataRepository = scope.get(),
            authRepository = scope.get(),
            accountCreationEventLogger = scope.get()
        ) as T
    }

}
