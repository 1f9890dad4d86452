/*
 * Exposes the build's tutorial screen names as a List, the names that TutorialSlidesAdapter turns
 * into pages.
 */
package tutorial

import android.content.Context
import com.zentarix.client.BuildConfig

/**
 * The tutorial screens this build ships, by name, in the order the build lists them; an empty list
 * means the app has no tutorial.
 */
class TutorialModel(context: Context) {
    val tutorialScreens: List<String> = BuildConfig.FEATURE_TUTORIAL_SCREENS.toList()
}
