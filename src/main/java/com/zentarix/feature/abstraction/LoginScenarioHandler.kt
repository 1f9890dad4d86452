/*
 * Declares the entry points for the app start, login, e-mail login, registration and logout flows,
 * plus callbacks for successful normal and demo logins; every method takes a Context, and logout
 * also receives the error, partner info and message.
 */
package com.zentarix.feature.abstraction

import android.content.Context
import app.archive.AfterLoginData
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.PartnerInfo

interface LoginScenarioHandler {
    fun runAppStartScenario(context: Context, forceUpdate: Boolean = false)
    fun runLoginScenario(info: PartnerInfo?, context: Context)
    fun runLoginOverEmailScenario(context: Context)
    fun onLoginSuccess(afterLoginData: AfterLoginData, context: Context)
    fun onDemoLoginSuccess(context: Context)
    fun runRegisterScenario(context: Context)
    fun runLogoutScenario(zentarixError: NetworkError?,
                          partnerInfo: PartnerInfo?,
                          message: String,
                          context: Context)
}
