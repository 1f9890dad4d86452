/*
 * Draws both onboarding steps with one composable whose bottom buttons depend on step; the caller
 * owns step and the permission flag and moves between them. On the permission step, Next reports
 * straight away when permission is already true. Otherwise it asks the system for the camera
 * permission and reports once the user answers. The answer itself is not passed on, so the caller
 * must check the permission again after onPermissionChanged.
 */
package com.zentarix.client.ui.wizard.onboarding

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.extcam.cameraviewer.R

/** The steps before the sticker scanner: what to scan, then the camera permission. */
enum class OnboardingStep {
    Intro,
    CameraPermission
}

/**
 * The scanner onboarding. On the permission step the camera permission is asked for here and
 * [onPermissionChanged] told of the answer; [onGrantCameraAccessClick] is the way to the settings.
 */
@Composable
fun OnboardingScreen(
    step: OnboardingStep,
    permission: Boolean,
    onPermissionChanged: () -> Unit,
    onStartScanningClick: () -> Unit,
    onGrantCameraAccessClick: () -> Unit,
) {
    // The launcher is registered on every composition regardless of step, since a launch needs one
    // registered beforehand. Its callback ignores the granted flag.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        onPermissionChanged()
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(text = stringResource(R.string.wizard_sn_method_scan_with_camera_title), style = MaterialTheme.typography.h6)
        // The explanation takes the leftover height so the buttons sit at the bottom.
        Text(
            text = stringResource(R.string.wizard_sn_method_scan_barcode_title),
            style = MaterialTheme.typography.body1,
            modifier = Modifier.weight(1f),
        )
        when (step) {
            OnboardingStep.Intro -> Button(onClick = onStartScanningClick, modifier = Modifier.fillMaxWidth()) {
                Text(text = stringResource(R.string.vSetup1_btnNext))
            }
            OnboardingStep.CameraPermission -> {
                Button(
                    onClick = {
                        if (permission) onPermissionChanged() else permissionLauncher.launch(Manifest.permission.CAMERA)
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(text = stringResource(R.string.vSetup1_btnNext))
                }
                TextButton(onClick = onGrantCameraAccessClick, modifier = Modifier.fillMaxWidth()) {
                    Text(text = stringResource(R.string.wizard_qr_method_step_error_title))
                }
            }
        }
    }
}
