/*
 * Declares a view that exposes the full and searched vendor lists and a loading flag, and takes
 * wizard callbacks for camera selection, addition and removal.
 */
package camera.wizard;

import com.zentarix.client.ui.wizard.camerachoose.WizardCallbacks;
import com.zentarix.sdk.network.data.v4.CameraVendor;

import java.util.List;

public interface CameraChooseView {
    void onCameraSelected(WizardCallbacks callback);

    List<CameraVendor> getVendors();

    List<CameraVendor> getSearchVendors();

    boolean isLoading();

    void onCameraAdded(WizardCallbacks callback);

    void onCameraRemoved(WizardCallbacks callback);

}
