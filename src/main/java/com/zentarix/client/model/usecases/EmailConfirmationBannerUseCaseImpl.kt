package com.zentarix.client.model.usecases

import androidx.lifecycle.asFlow
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.zentarix.client.model.data.AppUserRepository
import settings.EmailConfirmationBannerUseCase

class EmailConfirmationBannerUseCaseImpl : EmailConfirmationBannerUseCase, KoinComponent {

    private val userDataCache: UserDataCache by inject()

    private val appUserRepository: AppUserRepository by inject()

    /**
     * The one-slot buffer lets tryEmit succeed without suspending while a collector is busy.
     */
    private val userDismissFlow: MutableSharedFlow<Unit> = MutableSharedFlow(extraBufferCapacity = 1)

    /**
     * Returns false when there is no user. The debug flag skips the showEmailVerificationBanner
     * check and shortens the delay. Example: dismissed at T, the banner shows again from T +
     * 86,400,000 ms, or T + 15,000 ms in debug.
     */
    fun isNeedToShowConfirmationDialog(): Boolean {
        val user = appUserRepository.userOrNull

        return user?.run {
            val now = System.currentTimeMillis()

            if (userDataCache.debugEmailBanner) {
                now >= userDataCache.getEmailConfirmationMessageShownTime(login) + SHOW_DELAY_DEBUG
            } else {
                showEmailVerificationBanner && now >= userDataCache.getEmailConfirmationMessageShownTime(login) + SHOW_DELAY
            }
        } ?: false
    }

    /**
     * combine stays silent until both sources have emitted, so userDismissFlow is seeded with a
     * start value; the first value comes from the direct emit. The first combined value is not deduplicated
     * against it.
     */
    override fun bannerIsNeedToDisplayStateFlow(): Flow<Boolean> {
        return flow {
            // Изначально, получаем состояние, показывать ли баннер, и передаем его дальше
            emit(isNeedToShowConfirmationDialog())

            // Детектим 2 состояния
            // 1. Была ли нажата Х на баннере
            // 2. Пользователь сменился
            // Создаем на него флоу, и эмитим в выходной фцлое производное состояние от "showBanner"
            val showBannerFlow = combine(
                userDismissFlow.onStart { emit(Unit) },
                appUserRepository.appUserLiveData.liveData.asFlow(),
            ) { _, _ -> isNeedToShowConfirmationDialog() }.distinctUntilChanged()

            showBannerFlow.collect { emit(it) }
        }
    }

    override fun onDisclaimerDismiss() {
        // The time is stored before signalling, so the recomputed state already sees it.
        userDataCache.setEmailConfirmationMessageShownTime(System.currentTimeMillis(), appUserRepository.userOrNull?.login ?: "")
        userDismissFlow.tryEmit(Unit)
    }

    override suspend fun sendEmailConfirmationMessage(): EmailConfirmationBannerUseCase.SendResult {
        val login = appUserRepository.api5UserFlow.first().login
        getNetworkSdk().api5Service!!.createAuthMethod(login).executeAsync()
        // Runs only after the request returns, so a throwing call leaves the banner state
        // unchanged.
        onDisclaimerDismiss()
        return EmailConfirmationBannerUseCase.SendResult(login)
    }

    companion object {
        private val SHOW_DELAY_DEBUG = TimeUnit.SECONDS.toMillis(15)
        private val SHOW_DELAY = TimeUnit.DAYS.toMillis(1)
    }
}
