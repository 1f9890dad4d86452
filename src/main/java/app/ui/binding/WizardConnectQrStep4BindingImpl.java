/*
 * Implements the QR step 4 binding for a layout without data variables. The constructor gets a
 * thirteen-slot array from mapBindings, hands slots 3 to 12 to the base class as typed views,
 * binds the included header and footer if present, clears the root's tag and schedules a rebind. A
 * single dirty-flag long, guarded by the object's lock, records whether a rebind is still due.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.custom.WizardQRCameraView;

public class WizardConnectQrStep4BindingImpl extends WizardConnectQrStep4Binding {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new android.util.SparseIntArray();
    // Ids map to slots 3 through 12; slot 0, the root, and slots 1 and 2, the header and footer,
    // are absent from this table and come from the layout's tags.
    sViewsWithIds.put(R.id.scroll_view, 3);
    sViewsWithIds.put(R.id.image_wrapper, 4);
    sViewsWithIds.put(R.id.camera_image, 5);
    sViewsWithIds.put(R.id.status_progress_layout, 6);
    sViewsWithIds.put(R.id.description, 7);
    sViewsWithIds.put(R.id.connection_hint, 8);
    sViewsWithIds.put(R.id.cancel_button, 9);
    sViewsWithIds.put(R.id.status_success_layout, 10);
    sViewsWithIds.put(R.id.camera_name_edit, 11);
    sViewsWithIds.put(R.id.live_button, 12);
  }
  // views
  @NonNull
  private final LinearLayout rootLayout;

  public WizardConnectQrStep4BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 13 is one more than the highest slot, 12.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }
  private WizardConnectQrStep4BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (WizardQRCameraView) bindings[5]
        , (android.widget.EditText) bindings[11]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[7]
        , (android.widget.RelativeLayout) bindings[4]
        , (android.widget.Button) bindings[12]
        , (android.widget.ScrollView) bindings[3]
        , (android.widget.LinearLayout) bindings[6]
        , (android.widget.LinearLayout) bindings[10]
        );
    // The header and footer slots can be null when those views are not found, so each is bound
    // only when present.
    if (bindings[1] != null) {
      WizardHeaderBinding.bind((View) bindings[1]);
    }
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    if (bindings[2] != null) {
      WizardFooterBinding.bind((View) bindings[2]);
    }
    // Attaches this binding to the root view so it can later be retrieved from that view.
    setRootTag(root);
    invalidateAll();
  }
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
      // No variables in this layout.
      return true;
  }


  public void invalidateAll() {
    synchronized(this) {
        // A single bit is enough because this binding has no variables to track. requestRebind() runs outside
        // the lock.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returns false because the constructor registers no local fields, so no field change needs a
    // rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
