package com.zentarix.client.ui

/** Opens the sign-in screen that fits the partner's login (OTP, e-mail or web 2FA). */
fun BaseActivity.startSignIn() =
    loginScenarioHandler.runLoginScenario(partnerInfoStore.partnerInfoLiveData.liveData.value, this)

/** Opens the registration screen. */
fun BaseActivity.startSignUp() = loginScenarioHandler.runRegisterScenario(this)
