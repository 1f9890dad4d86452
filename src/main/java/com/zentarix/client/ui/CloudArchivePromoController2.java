/*
 * Shows a cloud archive recording promo for the default camera. It is built from a string array:
 * the first two entries fill the header and its description, and each later entry becomes its own
 * inflated row. onCreate finishes at once when the camera is missing; otherwise it inflates the
 * layout and calls setupScreen. setupScreen also sizes the tariff button from the narrower screen
 * side. Pressing the button records an analytics event when an access token exists, then opens the
 * recording proposal for the camera's server and id.
 */
package com.zentarix.client.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.PlaceholderStrings;
import com.zentarix.client.utility.UiHelper;
import com.zentarix.client.utility.WebUrlBuilder;
import com.zentarix.sdk.network.data.v5.auth.RawAccessToken;

public final class CloudArchivePromoController2 extends BaseToolbarActivity {

    /**
     * Set in onCreate before setupScreen runs, and createPromoItem relies on it being non-null.
     */
    private LayoutInflater inflater;
    private TextView chooseTariffButton;

    /**
     * Inflates one row with no parent, so the row gets its layout params only when setupScreen
     * adds it to the content box.
     */
    private View createPromoItem(String text) {
        View item = inflater.inflate(R.layout.cloud_archive_promo_item, null);
        TextView textView = (TextView) item.findViewById(com.facebook.stetho.R.id.text);
        textView.setText(text);
        return item;
    }

    private void adjustButtonWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);

        // Taking the smaller display side gives the same button width in portrait and landscape.
        // Example: a 1080x1920 display with 16 px padding and 8 px margin gives 1080 - 2 * (16 +
        // 8) = 1032 px.
        int screenSize = Math.min(p.x, p.y);
        Resources resources = getResources();
        int contentPadding = resources.getDimensionPixelSize(R.dimen.cloud_archive_content_padding_h);
        int buttonMargin = resources.getDimensionPixelSize(R.dimen.cloud_archive_button_margin_h);
        int newButtonSize = screenSize - 2 * (contentPadding + buttonMargin);
        // The cast requires the button's parent to be a LinearLayout, and requestLayout makes the
        // new width take effect.
        LinearLayout.LayoutParams bp = (LinearLayout.LayoutParams) chooseTariffButton.getLayoutParams();
        bp.width = newButtonSize;
        chooseTariffButton.requestLayout();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CloudArchivePromoController2.class);
        context.startActivity(intent);
    }

    private void setupScreen() {
        initDefaultToolbar();

        setTitle(getDefaultCameraContext().getCamera().getName());

        chooseTariffButton = findViewById(R.id.choose_tariff);
        chooseTariffButton.setText(UiHelper.getDailyConnectText(this));
        chooseTariffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RawAccessToken token = NetworkSdkLookupKt.getNetworkSdk(CloudArchivePromoController2.this).getAccessToken();
                // The event needs the owner id from the token, so it is sent only when a token
                // exists, but the proposal opens either way.
                if (token != null) {
                    String label = "Cloud Promo " + UiHelper.getDailyConnectTextInEnglish(CloudArchivePromoController2.this);
                    getStatusStore().trackEvent("Android", "Connect cloud archive Go To Tariffs Page Button Pressed", label, token.getOwnerId());
                }

                AppUtils.showRecordingProposal(
                        CloudArchivePromoController2.this,
                        getDefaultCameraContext().getServerId(),
                        getDefaultCameraContext().getCameraIdOnly(),
                        WebUrlBuilder.UrlSourceEvent.CameraAddCloudRecording,
                        true,
                        getAppVersionHolder().getValue(),
                        getStatusStore()
                );
            }
        });
        // Must run after chooseTariffButton is assigned above, because it changes that view's
        // layout params.
        adjustButtonWidth();

        ViewGroup box = (ViewGroup) findViewById(R.id.content);
        TextView header = (TextView) findViewById(R.id.header);
        TextView header_desc = (TextView) findViewById(R.id.header_desc);
        String[] items = PlaceholderStrings.getStringArray(this, R.array.cloud_archive_promo_description_others);
        // The array must hold at least two entries for the header and description. Any entries
        // after those become list rows, so exactly two gives no rows.
        header.setText(items[0]);
        header_desc.setText(items[1]);
        for (int i = 2; i < items.length; i++) {
            View v = createPromoItem(items[i]);
            box.addView(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is read from the camera, so without one the screen finishes before any content
        // is set.
        if (!getDefaultCameraContext().isCameraPresent(getCameraMapHolder())) {
            finish();
            return;
        }

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.cloud_archive_promo_2);
        setupScreen();
    }

}
