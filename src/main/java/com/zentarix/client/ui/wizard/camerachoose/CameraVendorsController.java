/*
 * Lets the user pick the camera being added in the older wizard. The filter presenter decides
 * which rows to show and calls back showItems. showItems chooses between a three-column vendor
 * grid and a one-column list, remembers the parameters and restores the scroll position of the
 * vendor lists. A tap on a vendor narrows the list to its models, and a tap on a model records it
 * and moves on. setupContent calls the repository's onCameraAdded with this activity unless the
 * repository is loading, and onDestroy calls onCameraSelected with it.
 */
package com.zentarix.client.ui.wizard.camerachoose;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.wizard.BaseWizardActivity;
import com.zentarix.client.utility.TextWatcherAdapter;
import com.zentarix.sdk.network.data.v4.CameraVendor;
import com.zentarix.sdk.network.data.v4.ConnectionScheme;

import java.util.List;

import app.vendors.VendorsRepository;
import app.wizard.flow.WizardNavigator;
import locator.ServiceLocator;
import models.VendorModelBrief;

/**
 * The older wizard's camera choice: a grid of vendors, then the models of the tapped vendor, with a
 * search field over both. Picking a model stores it in the wizard context and goes on to the
 * connection scheme, or straight to the attachment method when the model connects only to the
 * cloud. The QR button (extra "qr_button_state", shown unless false) opens the sticker scanner.
 */
public final class CameraVendorsController extends BaseWizardActivity implements FilterView, WizardCallbacks {

	/**
	 * The column count of the vendor tile grid. The same count is also passed to the adapter.
	 */
	private static final int GRID_COLUMNS = 3;

	/**
	 * Taken from the service locator when the activity is constructed.
	 */
	private final VendorsRepository vendorsRepository = ServiceLocator.get(VendorsRepository.class);
	/**
	 * Keeps the grid's scroll position for each vendor list, so coming back from a vendor's models
	 * lands where the user left the vendors.
	 */
	private final GridScrollState scrollState = new GridScrollState();
	private CameraFilterPresenter presenter;
	private CameraVendorsAdapter adapter;
	private GridView grid;
	private EditText searchField;
	/**
	 * The parameters of the rows shown last; null until the first filter result.
	 */
	private FilterParams shownParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard2_camera_vendors);
		// The wizard context is empty here: this is where the camera is chosen.
		startWizard(getString(R.string.wizard_camera_choose_title), true);
	}

	@Override
	protected void setupContent() {
		// The presenter gets this activity as its FilterView and reports rows back through
		// showItems.
		presenter = new CameraFilterPresenter(vendorsRepository, this);
		adapter = new CameraVendorsAdapter(this, GRID_COLUMNS);
		grid = findViewById(R.id.vendors_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this::onItemClick);

		searchField = findViewById(R.id.search_field);
		searchField.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				// Typing runs a search with the whole text. Emptying the field clears the search
				// instead of searching for an empty pattern.
				if (s.length() > 0) {
					presenter.search(s.toString(), null);
				} else {
					presenter.clearSearch();
				}
			}
		});

		View qrButton = findViewById(R.id.qr_button);
		qrButton.setVisibility(getIntent().getBooleanExtra("qr_button_state", true) ? View.VISIBLE : View.GONE);
		qrButton.setOnClickListener(v -> WizardNavigator.openQrScanner(this));

		// The models come with the full download; until it has run the grid shows what is stored.
		presenter.setOnlyPopular(false);
		if (!vendorsRepository.isLoading()) {
			vendorsRepository.onCameraAdded(this);
		}
	}

	private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = adapter.getItem(position);
		if (item instanceof CameraVendor) {
			// shownParams is already set here, because a vendor row exists only after showItems
			// has run. The position is saved under the current list's flags before the list
			// changes.
			scrollState.savePosition(shownParams.isOnlyPopular(), shownParams.isAllVendors(), grid);
			// A vendor found by the search shows all its models, so the search ends.
			searchField.getText().clear();
			// The current popular flag is kept so that back can bring the same vendor list back.
			presenter.rememberPrevOnlyPopular();
			presenter.selectVendor((CameraVendor) item);
		} else if (item instanceof VendorModelBrief) {
			proceedWithModel((VendorModelBrief) item);
		}
	}

	private void proceedWithModel(VendorModelBrief brief) {
		// The camera is stored first, so it is already set when the next screen opens.
		getWizardContext().setCamera(brief.getVendor(), brief.getModel());
		// A model that can also join the cloud through a server lets the user choose the scheme.
		List<ConnectionScheme> schemes = brief.getModel().getConnectionSchemes();
		// For example, a model without SERVER_TO_CLOUD skips the scheme choice and starts the
		// wizard with the stored context.
		if (schemes.contains(ConnectionScheme.SERVER_TO_CLOUD)) {
			WizardNavigator.openConnectionScheme(this);
		} else {
			WizardNavigator.startWizard(this, getWizardContext());
		}
	}

	@Override
	public void onBackPressed() {
		// From a vendor's models, back returns to the vendors.
		if (shownParams != null && !shownParams.isAllVendors()) {
			presenter.restorePrevOnlyPopular();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Paired with the onCameraAdded call in setupContent. It runs before the activity's own
		// teardown.
		vendorsRepository.onCameraSelected(this);
		super.onDestroy();
	}

	@Override
	public void showItems(List<Object> items, FilterParams params) {
		shownParams = params;
		// Tiles are used only for the popular vendors with no search text. The full list, a search
		// result and one vendor's models all use a single column.
		boolean vendorTiles = params.isOnlyPopular() && params.isAllVendors() && !params.hasRequest();
		grid.setNumColumns(vendorTiles ? GRID_COLUMNS : 1);
		adapter.setData(items, params.getPattern(), params.isOnlyPopular());
		adapter.notifyDataSetChanged();
		// Scroll is restored only for the vendor lists without a search, which are the ones
		// savePosition records.
		if (params.isAllVendors() && !params.hasRequest()) {
			scrollState.restorePosition(params.isOnlyPopular(), grid);
		}
	}

	@Override
	public void relayoutForAll() {
		// Switches to one row per line without touching the data.
		grid.setNumColumns(1);
	}

	@Override
	public void applyOnlyPopular(boolean onlyPopular, boolean indicate) {
		presenter.setOnlyPopular(onlyPopular);
	}

	/**
	 * The vendors with their models have arrived (called on the downloader's thread).
	 */
	@Override
	public void onCancel() {
		// Posted to the UI thread because it touches the presenter and the grid. Rebuilding with
		// the full list picks up the new models.
		runOnUiThread(() -> presenter.setOnlyPopular(false));
	}

	/**
	 * The download has failed.
	 */
	@Override
	public void onDone() {
		// Also posted to the UI thread, because a Toast must be shown from it.
		runOnUiThread(() -> Toast.makeText(this, R.string.errNetwUnavailable, Toast.LENGTH_LONG).show());
	}
}
