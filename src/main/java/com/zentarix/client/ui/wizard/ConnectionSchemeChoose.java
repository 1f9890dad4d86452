/*
 * Lets the user choose how a camera is attached: one option starts the camera wizard and the other
 * opens desktop help, both with the shared wizard context. The page is built through
 * setWizardTitleRes and setupContent. Once the window gains focus, the two circle views are
 * resized to equal height.
 */
package com.zentarix.client.ui.wizard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.utility.PlaceholderStrings;

import app.wizard.flow.WizardNavigator;

/**
 * Screen for choosing the connection method.
 */
public final class ConnectionSchemeChoose extends BaseWizardActivity {

	/**
	 * Adjusts the Views with IDs {@code circle1} and {@code circle2} so that the heights are equal:
	 * the taller one gets the height of the smaller one.
	 */
	private void matchCircleHeights() {
		View left = findViewById(R.id.circle1);
		View right = findViewById(R.id.circle2);
		int left_h = left.getHeight();
		int right_h = right.getHeight();
		int min = Math.min(left_h, right_h);
		// Shrinks only the taller view; for heights 120 and 100 the left view gets a layout height
		// of 100, and equal heights change nothing.
		if (left_h != right_h) {
			View v = (left_h > right_h) ? left : right;
			v.getLayoutParams().height = min;
			v.invalidate();
			// The new height takes effect only on the next layout pass that this requests.
			v.requestLayout();
		}
	}

	@Override
	protected void setupContent() {

		findViewById(R.id.camera2cloud).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WizardNavigator.startWizard(ConnectionSchemeChoose.this, ConnectionSchemeChoose.this.getWizardContext());
			}
		});

		findViewById(R.id.server2cloud).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WizardNavigator.openDesktopHelp(ConnectionSchemeChoose.this, ConnectionSchemeChoose.this.getWizardContext());
			}
		});

		TextView titleServer = (TextView) findViewById(R.id.wizard_connection_method_server_title_view);
		titleServer.setText(PlaceholderStrings.getString(R.string.wizard_connection_method_server_title, this));
		TextView titleCamera = (TextView) findViewById(R.id.wizard_connection_method_camera_title_view);
		titleCamera.setText(PlaceholderStrings.getString(R.string.wizard_connection_method_camera_title, this));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log.debug(null);

		// Set before the title call, because that call builds the page and setupContent looks up
		// views in this layout.
		setContentView(R.layout.wizard2_connection_scheme_chooser);
		setWizardTitleRes(R.string.wizard_connection_method_title);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Heights read before layout are zero, so the matching waits for window focus.
		if (hasFocus) {
			/* this is done to make circles have equal size */
			matchCircleHeights();
		}
	}
}
