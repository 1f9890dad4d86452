/*
 * Shows a notification status as one of three text labels or as a spinner, switching the two views
 * so only one of them is visible at a time. setNotifyOn maps a boolean onto the On and Off states,
 * and setState chooses either the matching string or the progress bar.
 */
package com.zentarix.client.widget;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.extcam.cameraviewer.R;

public class NotifyStatusView {
    public enum NotifyState { Wait, On, Off, Error };

    private final TextView statusText;
    private final ProgressBar progressBar;

    NotifyStatusView(TextView statusText, ProgressBar progressBar) {
        this.statusText = statusText;
        this.progressBar = progressBar;
    }

    /**
     * Every text state goes through here, so showing a label also hides the spinner.
     */
    private void showText(int textId) {
        statusText.setText(textId);
        statusText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public void setNotifyOn(boolean status) {
        setState(status ? NotifyState.On : NotifyState.Off);
    }
    
    public void setState(NotifyState state) {
        switch (state) {
            case On: showText(R.string.vSettings_txtNotifyOn);break;
            case Off: showText(R.string.vSettings_txtNotifyOff);break;
            case Error: showText(R.string.vSettings_txtNotifyNa);break;
            case Wait: statusText.setVisibility(View.GONE); progressBar.setVisibility(View.VISIBLE); break;
            default:
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                break;
        }
    }
}
