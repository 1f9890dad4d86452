/*
 * Supplies a device identifier. Each read of initialValue uses a cached user flag to pick either
 * this object's random UUID or the Firebase instance ID.
 */
package app.device

import com.google.firebase.iid.FirebaseInstanceId
import com.zentarix.client.model.cache.userdata.UserDataCache
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.UUID

internal class DeviceUid : PropertyHolder<String>(""), KoinComponent {

    /**
     * Fixed for this object's lifetime.
     */
    private val randomUid = UUID.randomUUID().toString()

    override val initialValue: String
        get() {
            val uid: String = if (userDataCache.useRandomUid) {
                randomUid
            } else {
                FirebaseInstanceId.getInstance().id
            }
            return uid
        }

    private val userDataCache: UserDataCache by inject()
}
