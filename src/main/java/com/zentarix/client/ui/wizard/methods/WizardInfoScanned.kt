/*
 * Shows the camera model and scanned attachment code gathered earlier in the wizard, and lets the
 * user continue either by QR scanning or by submitting the code over a wired connection. onCreate
 * first checks the shared wizardContext. It restarts the wizard when the model or code is missing
 * or when hasSupportedAttachment returns true; otherwise it records this screen as the target
 * activity. Each button handler picks an entry from wizardContext.attachmentMethods, stores it as
 * the chosen method and hands off to WizardNavigator.
 */
package com.zentarix.client.ui.wizard.methods

import android.os.Bundle
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.wizard.BaseWizardActivity
import com.zentarix.client.ui.wizard.methods.qr.Step0CheckWifi
import com.zentarix.sdk.network.data.v4.AttachmentMethod
import com.zentarix.sdk.network.data.v4.AttachmentMethodType
import app.ui.binding.WizardFullInfoScannedBinding
import app.wizard.flow.WizardNavigator

class WizardInfoScanned : BaseWizardActivity() {
    private lateinit var binding: WizardFullInfoScannedBinding

    private fun connectBySerialOrMac() {
        val wizardContext = wizardContext
        // first throws NoSuchElementException when nothing matches. A screen that passed the
        // onCreate check has a QR_CODE entry and exactly one of SERIAL_NUMBER or MAC_ADDRESS, so a
        // match exists here.
        wizardContext.attachmentMethods.first {
            it.id == AttachmentMethodType.SERIAL_NUMBER || it.id == AttachmentMethodType.MAC_ADDRESS
        }.apply {
            wizardContext.attachmentMethod = this
            WizardNavigator.submitAttachmentCode(
                this@WizardInfoScanned,
                wizardContext.attachmentCode,
                wizardContext,
            )
        }
    }

    private fun connectByQrCode() {
        val wizardContext = wizardContext
        wizardContext.attachmentMethods.first {
            it.id == AttachmentMethodType.QR_CODE
        }.apply {
            wizardContext.attachmentMethod = this
            // Replaces the WizardInfoScanned target recorded in onCreate with Step0CheckWifi
            // before the scanner opens.
            wizardContext.targetActivity = Step0CheckWifi::class.java
            WizardNavigator.openQrScanner(this@WizardInfoScanned)
        }
    }

    // True when the attachment methods are not enough to show this screen
    private fun hasSupportedAttachment(methods: List<AttachmentMethod>): Boolean {
        // Example: QR_CODE plus SERIAL_NUMBER reaches the second branch and gives false, so the
        // screen stays; a list without QR_CODE gives true at the first branch.
        return when {
            methods.none { it.id == AttachmentMethodType.QR_CODE } -> true
            methods.any {
                it.id == AttachmentMethodType.SERIAL_NUMBER || it.id == AttachmentMethodType.MAC_ADDRESS
            } -> methods.any { it.id == AttachmentMethodType.SERIAL_NUMBER } &&
                    methods.any { it.id == AttachmentMethodType.MAC_ADDRESS }
            else -> true
        }
    }

    /**
     * Reads binding, so it must run after onCreate has assigned it; any earlier use throws
     * UninitializedPropertyAccessException.
     */
    override fun setupContent() {
        with(binding) {
            cameraModelName.text = wizardContext.cameraModel?.name
            cameraSerialTv.text = wizardContext.attachmentCode
            connectWithWifiBtn.setOnClickListener { connectByQrCode() }
            connectionWithEthernetBtn.setOnClickListener { connectBySerialOrMac() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = WizardFullInfoScannedBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        val cameraModel = wizardContext.cameraModel
        if (
            cameraModel == null || hasSupportedAttachment(wizardContext.attachmentMethods)
            || wizardContext.attachmentCode == null
        ) {
            log.warn(
                "not enough info in wizard context, wizardContext.modelInfo = " +
                    "${wizardContext.cameraModel} wizardContext.attachmentMethods = " +
                    "${wizardContext.attachmentMethods} wizardContext.attachmentCode =" +
                    " ${wizardContext.attachmentCode}"
            )
            restartWizard()
            // Returning here skips recording this screen as targetActivity and skips setting the
            // title.
            return
        }
        wizardContext.targetActivity = WizardInfoScanned::class.java
        setWizardTitle(getString(R.string.scan_to_add_camera_connection_your_camera))
    }
}
