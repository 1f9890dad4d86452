/*
 * Tests CameraVendorsController, reached from ScanBarcode's return-to-manual button. rows turns
 * the grid adapter's items into names so the visible list can be compared as strings. tap clicks
 * an item found by that name. openGrid signs in, grants the camera and follows the activity the
 * button starts. The tests cover search filtering, going from vendors to models and back, and
 * which activity a picked model opens.
 */
package com.zentarix.client.wizard

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.GridView
import app.wizard.flow.WizardContext
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.wizard.ConnectionSchemeChoose
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanBarcode
import com.zentarix.client.ui.wizard.camerachoose.CameraVendorsController
import com.zentarix.client.ui.wizard.methods.wired.AttachmentCodeManualInput
import com.zentarix.sdk.network.data.v4.CameraVendor
import models.VendorModelBrief
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The older flow's vendor/model grid, as the sticker scanner's "choose the vendor" button opens it. */
@RunWith(RobolectricTestRunner::class)
class VendorGridTest : WizardTestBase() {
    private fun rows(grid: GridView) = (0 until grid.adapter.count).map {
        // Items that are neither vendors nor model briefs show as "?", so an unexpected item type
        // still fails the list comparison.
        when (val item = grid.adapter.getItem(it)) { is CameraVendor -> item.name; is VendorModelBrief -> item.model.name; else -> "?" }
    }

    private fun tap(grid: GridView, name: String) {
        // A name that is not in the list gives position -1.
        grid.performItemClick(null, rows(grid).indexOf(name), 0)
        settle()
    }

    private fun openGrid(): CameraVendorsController {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        Robolectric.buildActivity(ScanBarcode::class.java, ScanBarcode.createFullInfoIntent(app)).setup().get()
            .findViewById<View>(R.id.return_to_manual_btn).performClick()
        return next(CameraVendorsController::class.java)
    }

    @Test
    fun gridSearchAndModelPick() {
        val grid = openGrid()
        val view = grid.findViewById<GridView>(R.id.vendors_grid)
        // The vendors in adapter order, which the row indices in StickerScannerTest rely on.
        assertEquals(listOf("Stand-in", "Vistacam"), rows(view))
        // Opened from the scanner, the grid doesn't offer the scanner again.
        assertEquals(View.GONE, grid.findViewById<View>(R.id.qr_button).visibility)

        val search = grid.findViewById<EditText>(R.id.search_field)
        // The lowercase query "vista" finds both the vendor "Vistacam" and its model "Vistacam
        // V1", so the search matches vendor and model names regardless of case.
        search.setText("vista")
        settle()
        assertEquals(listOf("Vistacam", "Vistacam V1"), rows(view))
        // The query is cleared so the full vendor list is back before the taps below.
        search.setText("")
        settle()

        // A vendor shows its models; back shows the vendors again.
        tap(view, "Stand-in")
        assertEquals(listOf("Stand-in Cam", "Stand-in Wired"), rows(view))
        // Back from a model list returns to the vendors instead of finishing the screen.
        grid.onBackPressed()
        settle()
        assertEquals(listOf("Stand-in", "Vistacam"), rows(view))

        tap(view, "Stand-in")
        tap(view, "Stand-in Wired")
        // The picked model is read from the WizardContext held in Koin.
        assertEquals("Stand-in Wired", koin.get<WizardContext>().cameraModel.name)
        // A wired model whose first attachment method is its serial number goes to the serial input.
        next(AttachmentCodeManualInput::class.java)
    }

    @Test
    fun modelWithServerSchemeOffersSchemeChoice() {
        val view = openGrid().findViewById<GridView>(R.id.vendors_grid)
        tap(view, "Vistacam")
        tap(view, "Vistacam V1")
        // The camera-to-cloud choice goes on with the picked model's attachment method.
        next(ConnectionSchemeChoose::class.java).findViewById<View>(R.id.camera2cloud).performClick()
        next(AttachmentCodeManualInput::class.java)
    }
}
