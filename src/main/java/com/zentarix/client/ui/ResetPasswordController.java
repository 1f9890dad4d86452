/*
 * Lets a user who is not signed in ask the server to reset a password for an email address.
 * onCreate inflates the layout and initViews wires the input and button. A click runs
 * validateAndRequestReset, which either shows a local error dialog or hands the address to
 * requestPasswordReset. That method issues the restore-password call through the network SDK and
 * turns each final status into a dialog through showResultDialog. Only the success dialog closes
 * the screen when dismissed, and the field email carries the submitted address into the
 * asynchronous listener.
 */
package com.zentarix.client.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.a_2;
import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.PlaceholderStrings;
import com.zentarix.client.widget.InputItem;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.error.NotFoundError;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import locator.ServiceLocator;
import logging.Logger;

public class ResetPasswordController extends BaseToolbarActivity {

    private static final Logger logger = ServiceLocator.get(Logger.class);

    private InputItem loginInput;

    private Button requestButton;
    /**
     * Last text submitted by validateAndRequestReset; the call listener reads it later to build
     * the success and not-registered messages, so it must be set before the request is sent.
     */
    private String email;

    /**
     * Tells the base activity that this screen needs no token; the lock-time check below is
     * likewise reported as never expired.
     */
    @Override
    protected boolean requiresToken() {
        return false;
    }

    @Override
    protected boolean isLockTimeExpired() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly instead of deferring to the base class behaviour.
        finish();
    }

    private void initViews() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this);
        initDefaultToolbar();
        setTitle(R.string.vResetPassword_txtTitle);
        loginInput = findViewById(R.id.edtLogin);

        requestButton = (Button)findViewById(R.id.btnRequest);
        requestButton.setTypeface(TypefaceHelper.getRegularTypeface(this));

        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndRequestReset();
            }
        });

        loginInput.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the button is enabled only while the field is non-empty
                // and clearing the field disables it again.
                requestButton.setEnabled(!loginInput.getText().toString().equals(""));
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    private void validateAndRequestReset() {
        // Stored in the field before validation so the asynchronous listener quotes exactly the
        // address that was sent.
        email = loginInput.getText().toString();
        // Valid addresses go straight to the network; otherwise an empty field is told apart from
        // a malformed one, e.g. "" shows the empty-email dialog and "abc" the invalid-email
        // dialog.
        if(AppUtils.matchesEmailAddress(email)) {
            requestPasswordReset(email);
        } else {
            if(email.equals("")) {
                showResultDialog(getString(R.string.errTitleEmptyEmail),
                        getString(R.string.errMsgEmptyEmail), false);
            } else {
                showResultDialog(getString(R.string.errTitleInvalidEmail),
                        getString(R.string.errMsgInvalidEmail), false);
            }
        }

    }

    private void requestPasswordReset(String login) {
        // Only builds the call; it runs when createRequest executes it with the listener attached
        // below.
        final NetworkCall<Void> restoreAccessCall = NetworkSdkLookupKt.getNetworkSdk(this).getApi4Service()
                .restorePassword(login);
        CallStatusListener<Void> callListener = new CallStatusListener<Void>() {
            @Override
            public void onChanged(NetworkCall<Void> call, CallStatus status, Void result,
                                  NetworkError error) {
                // Statuses other than SUCCEEDED and FAILED fall through both branches, so
                // intermediate states show no dialog.
                if (status == CallStatus.SUCCEEDED) {
                    // The success dialog has an empty title and passes true, so dismissing it also
                    // closes the screen.
                    showResultDialog("", String.format(getString(R.string.vResetPassword_txtPasswordWasSent), email),
                            true);
                } else if (status == CallStatus.FAILED) {
                    // A NotFoundError means the server does not know the address and gets a
                    // message naming the email; any other error gets the generic reset-failure
                    // text.
                    if (error instanceof NotFoundError) {
                        showResultDialog(getString(R.string.errTitleNotRegistered),
                                PlaceholderStrings.getFormattedString(ResetPasswordController.this,
                                        R.string.errMsgNotRegistered, email), false);
                    } else {
                        showResultDialog(getString(R.string.errTitleResettingPassword),
                                getString(R.string.errMsgResettingPassword), false);
                    }
                }
            }
        };
        createRequest().setListener(callListener).execute(restoreAccessCall);
    }

    /**
     * Builds a dialog from title and message and passes the OK label with a click handler that
     * cancels the dialog and, when finishOnClose is true, finishes the activity.
     */
    private void showResultDialog(String title, String msg, final boolean finishOnClose) {
        a_2 dialog = new a_2(this);
        dialog.q(title).j(msg).h(false).l(getString(R.string.vError_btnOk),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if(finishOnClose) {
                            finish();
                        }
                    }
                });
        dialog.g().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.log(null);
        // The layout must be set before initViews, whose findViewById lookups would otherwise
        // return nothing.
        setContentView(R.layout.reset_password);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.log(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.log(null);
    }

    @Override
    protected void onStop() {
        logger.log(null);
        super.onStop();
    }
}
