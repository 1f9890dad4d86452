/*
 * Enabled when the tutorial model lists at least one screen and the cache shows that no login was
 * ever performed; an empty screen list skips the cache check.
 */
package app.approval

import com.zentarix.client.common.Toggleable
import com.zentarix.client.model.cache.userdata.UserDataCache
import tutorial.TutorialModel

/**
 * @see TutorialModel.getTutorialScreens
 */
class TutorialApprover(
    private val tutorialScreensSource: TutorialModel,
    private val userDataCache: UserDataCache
) : Toggleable {
    override val isEnabled: Boolean
        get() = tutorialScreensSource.tutorialScreens.isNotEmpty() && !userDataCache.wasLoginEverPerformed
}
