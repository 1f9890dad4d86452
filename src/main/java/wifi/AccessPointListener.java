/*
 * Callback that receives a chosen WifiAccessPoint together with its network name.
 */
package wifi;

import com.zentarix.sdk.network.data.v5.WifiAccessPoint;

public interface AccessPointListener {

    void onNetworkSelected(WifiAccessPoint networkInfo, CharSequence networkName);
}
