/*
 * Shows the help screen for adding a camera from a desktop computer: onCreate sets the layout,
 * title and tracked screen name, and setupContent then styles the text list, wires the link button
 * to finish the wizard and fills the help lines. One help line comes from createHelpText, a
 * SpannableString whose host text is clickable and opens the downloads page in a browser through
 * openDownloadsPage. setupContent looks views up in the layout that onCreate installs, so it
 * relies on running after setContentView.
 */
package com.zentarix.client.ui.wizard.methods.desktop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.TypefaceHelper;
import com.zentarix.client.ui.wizard.BaseWizardActivity;
import com.zentarix.client.utility.PlaceholderStrings;
import com.zentarix.client.utility.WebUrlBuilder;

import app.wizard.flow.WizardNavigator;

public final class ConnectionViaDesktopHelp extends BaseWizardActivity {

    private CharSequence createHelpText() {
        // The formatted resource must contain the host text, because its position is searched for
        // next; an indexOf result of -1 would hand setSpan a negative start, which it rejects.
        final String placeholderText =
                PlaceholderStrings.getFormattedString(this, R.string.wizard_desktop_method_help_item_1_1, "hq.example");
        int spanStart = placeholderText.indexOf("hq.example");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openDownloadsPage();
            }
        };
        SpannableString result = new SpannableString(placeholderText);
        // The span covers exactly the host characters: if the host starts at index 12, the range
        // is 12 to 22, since the host text is ten characters long. INCLUSIVE_EXCLUSIVE lets text
        // inserted at the start join the span, but not text added at the end.
        result.setSpan(clickableSpan, spanStart, spanStart + "hq.example".length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return result;
    }

    private void openDownloadsPage() {
        // The page is always the fixed downloads address; WebUrlBuilder reads the session from the SDK.
        log.debug("Downloads url fixed to: " + "http://downloads.hq.example");
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://downloads.hq.example")));
    }

    @Override
    protected void setupContent() {
        LinearLayout listWidget =  (LinearLayout)findViewById(R.id.text_block_list);
        // Each child of the list is cast to TextView, so the layout must hold only TextViews there
        // or the cast throws.
        for (int i = 0; i < listWidget.getChildCount(); i++) {
            TextView iWidget = (TextView) listWidget.getChildAt(i);
            iWidget.setTypeface(TypefaceHelper.getRegularTypeface(this));
        }
        TypefaceHelper.applyRegularFont(this, R.id.link_button);
        findViewById(R.id.link_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WizardNavigator.finishWizard(ConnectionViaDesktopHelp.this, false, getCameraMapHolder(),
                        getWizardContext(), getSharedSettings());
            }
        });
        TextView helpText1 = (TextView) findViewById(R.id.text_item_1_1);
        helpText1.setText(createHelpText());
        // Without LinkMovementMethod the TextView ignores taps on the ClickableSpan, and the host
        // text would not open the page.
        helpText1.setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView)findViewById(R.id.wizard_desktop_method_help_item_1_view)).setText(
                PlaceholderStrings.getString(R.string.wizard_desktop_method_help_item_1, this)
        );
        ((TextView)findViewById(R.id.wizard_desktop_method_help_item_2_view)).setText(
                PlaceholderStrings.getString(R.string.wizard_desktop_method_help_item_2, this)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug(null);
        setContentView(R.layout.wizard2_desktop_method_help);
        setWizardTitleRes(R.string.vCameras_menuConnectCamera);

        getStatusStore().trackScreen(this, "Добавить камеру - Добавить веб-камеру");
    }
}
