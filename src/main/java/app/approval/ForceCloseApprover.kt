/*
 * Enabled when the held intent has extras and either the forceClose boolean extra is true or the
 * signOutReason extra equals "finish", with forceClose checked first. Each approving read logs
 * through the injected Logger. A null intent or missing extras gives false.
 */
package app.approval

import android.content.Intent
import com.zentarix.client.common.Toggleable
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Approves when the intent asks to force close or to finish after sign-out.
 */
class ForceCloseApprover(private val intent: Intent?) : Toggleable, KoinComponent {
    private val logger by inject<Logger>()

    override val isEnabled: Boolean
        get() = when {
            intent?.extras != null -> when  {
                intent.getBooleanExtra("forceClose", false) -> {
                    logger.log("actual closing")
                    true
                }
                intent.getStringExtra("signOutReason")=="finish" -> {
                    logger.log("finish - reason= finish")
                    true
                }
                else -> false
            }
            else -> false
        }
}
