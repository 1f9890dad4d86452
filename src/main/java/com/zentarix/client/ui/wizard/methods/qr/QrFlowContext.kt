/*
 * Fills the wizard context in one pass, from vendor and model ids, so that the older QR-over-Wi-Fi
 * steps can run from it.
 */
package com.zentarix.client.ui.wizard.methods.qr

import app.vendors.VendorsRepository
import app.wizard.flow.WizardContext
import com.zentarix.sdk.network.data.v4.AttachmentMethodType

/**
 * The device wizard's QR-over-Wi-Fi destination is the older wizard's Step0CheckWifi, whose steps
 * read the camera being added from the WizardContext. This sets it as the older vendor grid and
 * WizardNavigator.openMethodWizard do: the picked vendor's model that attaches by QR code (the
 * given model, when one is known), its QR method, and Step0CheckWifi as the flow's target. Without
 * such a model the context stays empty, and the older steps restart the wizard.
 */
internal fun WizardContext.prepareQrFlow(vendors: VendorsRepository, vendorId: String?, modelId: String?) {
    // The reset comes first, so a failed lookup never leaves a camera from an earlier run in the
    // context.
    WizardContext.reset(this)
    val vendor = vendors.vendors.firstOrNull { it.id == vendorId } ?: return
    // A null cameraModels list counts as empty. With modelId null, the first QR-capable model
    // wins; for example, the vendor's second model is picked when the first has no QR method.
    val model = vendor.cameraModels.orEmpty().firstOrNull { model ->
        (modelId == null || model.id == modelId) && model.attachmentMethods.any { it.id == AttachmentMethodType.QR_CODE }
    } ?: return
    setCamera(vendor, model)
    setAttachmentMethods(model.attachmentMethods)
    // first can't throw here, because the model was chosen for having a QR method.
    setAttachmentMethod(model.attachmentMethods.first { it.id == AttachmentMethodType.QR_CODE })
    targetActivity = Step0CheckWifi::class.java
}
