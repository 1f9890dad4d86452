/*
 * Delegates to the cache's needToShowNewFeature for the feature name fixed at construction, so the
 * answer is worked out again on each read.
 */
package app.approval

import com.zentarix.client.common.Toggleable
import com.zentarix.client.model.cache.userdata.UserDataCache

/**
 * @see UserDataCache.needToShowNewFeature
 */
class NewFeatureApprover(
    private val userDataCache: UserDataCache,
    private val featureName: String
) : Toggleable {
    override val isEnabled: Boolean
        get() = userDataCache.needToShowNewFeature(featureName)
}
