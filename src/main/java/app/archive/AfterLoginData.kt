/*
 * Bundles the signed-in user with tariff flags and derives whether faces are enabled at
 * construction.
 */
package app.archive

import com.zentarix.sdk.network.data.v5.user.isFacesEnabled
import user.slice.UserSlice

data class AfterLoginData(
    val user: UserSlice,
    val usingFixedTariffs: Boolean,
    val hasCamerasWithFaceTariff: Boolean,
) {
    /**
     * Computed once from user; being in the body, it is left out of equals, hashCode and toString.
     */
    val facesEnabled: Boolean = user.isFacesEnabled()
}
