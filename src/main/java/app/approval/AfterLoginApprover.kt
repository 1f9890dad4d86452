/*
 * Enabled only when the repository's current after-login data is present and has facesEnabled set;
 * absent data reads as disabled.
 */
package app.approval

import app.archive.AfterLoginData
import com.zentarix.client.common.Toggleable
import com.zentarix.client.model.data.AfterLoginDataRepository

class AfterLoginApprover(private val afterLoginDataRepository: AfterLoginDataRepository) : Toggleable {
    override val isEnabled: Boolean
        get() {
            val data =
                afterLoginDataRepository.afterLoginDataLiveData.value.value
            return data != null && data.facesEnabled
        }
}
