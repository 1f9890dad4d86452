/*
 * Holds a card's preview image, progress bar and status text, which are looked up once from the
 * given view, and fills the status line for a camera. updateStatus gets the camera's status text
 * from AppUtils and passes it to setStatusLine. When that text is blank, setStatusLine shows a
 * formatted last-update time instead. Subclasses can call setStatusLine directly with a status
 * they have already computed.
 */
package com.zentarix.client.ui.cameras;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.sdk.network.data.v4.camera.Camera;

import app.text.TimeUtils;

import java.util.Date;
import java.util.Locale;

public abstract class BaseCameraViewHolder {

    protected final CamerasProvider camerasProvider;
    public final ImageView preview;
    public final ProgressBar progressBar;
    public final TextView statusText;
    public final View view;

    public BaseCameraViewHolder(View view, CamerasProvider camerasProvider) {
        this.view = view;
        preview = view.findViewById(R.id.imgPreview);
        progressBar = view.findViewById(R.id.progress);
        statusText = view.findViewById(R.id.txtCameraStatus);
        this.camerasProvider = camerasProvider;
    }

    /**
     * The time always includes seconds, and the date is added only when the timestamp is not
     * today, so an update from the same day shows just the time.
     */
    private  String formatLastUpdate(long lastModified){

        final Date date =  new Date(lastModified);
        final String time = AppUtils.formatTimeWithSeconds(view.getContext(), date);
        final String day = DateUtils.isToday(lastModified) ? "" : TimeUtils.getDateFormat().format(date);

            return String.format(Locale.getDefault(), "%s %s", time, day);
    }

    public void updateStatus(Camera camera, long lastModified) {
        final String status = AppUtils.getCameraStatusText(camera, camerasProvider, view.getContext());
        setStatusLine(status, camera, lastModified);
    }

    protected void setStatusLine(String status, Camera camera, long lastModified) {
        // A null or blank status on a camera that is not fake is replaced by the update time. When
        // lastModified is zero or negative, such as the -1 passed at bind time, it becomes an
        // empty string instead. Fake cameras keep their blank status.
        if ((status == null || kotlin.text.StringsKt.isBlank(status)) && !camerasProvider.getCameraMap().isFakeCamera(camera)) {
            status = lastModified > 0 ? formatLastUpdate(lastModified) : "";
        }
        statusText.setText(status);
    }
}
