package com.zentarix.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.extcam.cameraviewer.R;
import com.zentarix.client.widget.SettingsItem;

/**
 * Class controls the connection of video quality button and video quality settings activity
 */
public class VideoQualitySettings {
    private Activity activity;
    private SettingsItem videoQualityItem;

    /*
     * Binds video quality button and activity (for getting result). Adds listener for video quality setting button.
     *
     * Calls VideoQualityAppSettingsController`s activity if button is pressed.
     */
    public VideoQualitySettings(Activity activity, SettingsItem videoQualityItem, final int requestCode) {
        this.activity = activity;
        this.videoQualityItem = videoQualityItem;
        videoQualityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back to the host activity's onActivityResult with requestCode.
                // The host must forward it to handleResult.
                Intent intent = new Intent(VideoQualitySettings.this.activity, VideoQualityAppSettingsController.class);
                intent.putExtra("VALUE_KEY", getSavedQuality(VideoQualitySettings.this.activity));
                VideoQualitySettings.this.activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    /**
     * Valid values are 0 to 3 only. Any other value throws.
     */
    public static String getQualityName(int value) {
        switch (value) {
            case 0:
                return "Low";
            case 1:
                return "Mid";
            case 2:
                return "High";
            case 3:
                return "Auto";
            default:
                throw new RuntimeException("Unknown video quality mode");
        }
    }

    /**
     * Returns 3 ("Auto") when nothing has been saved yet. It reads the same file and key that
     * saveQuality writes.
     */
    public static int getSavedQuality(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("player", Context.MODE_PRIVATE);
        return preferences.getInt("quality", 3);
    }

    public static void saveQuality(int value, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("player", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("quality", value);
        editor.apply();
    }

    /*
     * Sets video quality sub text in menu
     */
    private void showQuality(int value) {
        String[] descriptionStrings = activity.getResources().getStringArray(R.array.videoQualities);
        // value indexes the videoQualities array directly, so that array must cover every stored
        // value.
        String description = descriptionStrings[value];
        videoQualityItem.setSubText(description);
    }


    /* Handling VideoQualityAppSettingsController result
    * int resultCode - returned result code
    * Intent data - result data
     */
    public void handleResult(int resultCode, Intent data) {
        // Any other result leaves the saved quality and the sub text unchanged. On RESULT_OK, data
        // must be non-null, and a missing extra falls back to 3.
        if (resultCode == Activity.RESULT_OK) {
            int value = data.getIntExtra("VALUE_KEY", 3);
            saveQuality(value, activity);
            showQuality(value);
        }
    }

    /*
     * Refreshes the sub text with the saved video quality
     */
    public void refresh() {
        showQuality(getSavedQuality(activity));
    }
}
