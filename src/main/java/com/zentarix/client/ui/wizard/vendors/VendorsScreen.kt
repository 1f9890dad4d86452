/*
 * Draws the vendor picker straight from VendorsViewModel. It reads query, vendors and isLoading,
 * and sends every edit and click to the view model, which decides what happens next. A spinner
 * replaces the list only while loading with nothing to show yet. The scan and manual-input buttons
 * stay under the list, which takes the leftover height.
 */
package com.zentarix.client.ui.wizard.vendors

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.extcam.cameraviewer.R

/** The vendor list with its search field, and the scan and manual-input ways on. */
@Composable
fun VendorsScreen(viewModel: VendorsViewModel) {
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(text = stringResource(R.string.wizard_connection_method_camera_title), style = MaterialTheme.typography.h6)
        // The field shows viewModel.query, so a typed character appears only once onQueryChanged
        // has stored it.
        OutlinedTextField(
            value = viewModel.query,
            onValueChange = viewModel::onQueryChanged,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Loading with vendors already present keeps the list on screen. For example,
            // isLoading = true with 3 vendors shows the 3, not the spinner.
            if (viewModel.isLoading && viewModel.vendors.isEmpty()) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else {
                LazyColumn {
                    // Items are keyed by vendor id, so ids must be unique within the list or
                    // LazyColumn throws. clickable sits between fillMaxWidth and padding, so the
                    // whole row, padding included, takes the tap.
                    items(viewModel.vendors, key = { it.id }) { vendor ->
                        Text(
                            text = vendor.name,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { viewModel.onVendorClicked(vendor) }
                                .padding(vertical = 14.dp),
                        )
                        Divider()
                    }
                }
            }
        }
        Button(onClick = viewModel::onScanClicked, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.wizard_sn_method_scan_with_camera_title))
        }
        OutlinedButton(onClick = viewModel::onManualInputClicked, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.wizard_sn_method_manaul_input_title))
        }
    }
}
