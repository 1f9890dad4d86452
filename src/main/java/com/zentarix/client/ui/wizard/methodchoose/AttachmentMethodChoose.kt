/*
 * Lets the user choose how a camera is attached and then starts the wizard. A two-page pager shows
 * illustration images. The wired button maps to SERIAL_NUMBER and the wireless button maps to
 * QR_CODE. The chosen type picks the first camera model of the first repository vendor that
 * supports it, and this vendor and model are stored on wizardContext before the wizard opens.
 */
package com.zentarix.client.ui.wizard.methodchoose

import android.os.Bundle
import android.view.View
import app.ui.binding.WizardAttachmentMethodChooseBinding
import app.wizard.flow.WizardNavigator
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.BaseToolbarActivity
import com.zentarix.client.utility.AppUtils
import app.vendors.VendorsRepository
import org.koin.android.ext.android.inject
import com.zentarix.sdk.network.data.v4.AttachmentMethodType
import pager.PageAdapter

class AttachmentMethodChoose : BaseToolbarActivity() {
    private val vendorsRepository: VendorsRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this)
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this)

        WizardAttachmentMethodChooseBinding.inflate(layoutInflater).run {
            setContentView(root)

            initToolbar()
            setTitle(R.string.wizard_attachment_method_title)

            // Exactly two pages: index 0 shows the port image and index 1 shows the connection
            // scheme; any other index throws.
            viewPager.adapter = PageAdapter(2) { position ->
                setImageResource(
                    when (position) {
                        0 -> R.drawable.ic_camera_ethernet_port
                        1 -> R.drawable.ic_camera_ethernet_connecting_scheme
                        else -> throw IllegalArgumentException("Unexpected page with index: $position")
                    }
                )
            }

            wiredConnectionButton.setOnClickListener(::onSerialNumberClicked)
            wirelessConnectionButton.setOnClickListener(::onQrCodeClicked)
        }
    }

    private fun onSerialNumberClicked(view: View) {
        chooseAttachmentMethod(AttachmentMethodType.SERIAL_NUMBER)
    }

    private fun onQrCodeClicked(view: View) {
        chooseAttachmentMethod(AttachmentMethodType.QR_CODE)
    }

    private fun chooseAttachmentMethod(type: AttachmentMethodType) {
        // first() throws NoSuchElementException when the repository holds no vendors.
        val vendor = vendorsRepository.vendors.first()
        // Picks the first model whose attachmentMethods contain the type. It throws when
        // cameraModels is null or no model matches.
        val model = vendor.cameraModels?.firstOrNull {
            it.attachmentMethods.firstOrNull { method -> method.id == type } != null
        } ?: throw IllegalArgumentException("Unexpected method: $type")
        wizardContext.setCamera(vendor, model)
        // The wizard starts only after the vendor and model are selected on wizardContext.
        WizardNavigator.startWizard(this, wizardContext)
    }
}
