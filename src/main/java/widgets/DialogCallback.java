/*
 * Callback that receives a MaterialDialog through onShow.
 */
package widgets;

import com.afollestad.materialdialogs.MaterialDialog;

public interface DialogCallback {

    void onShow(MaterialDialog materialDialog);
}
