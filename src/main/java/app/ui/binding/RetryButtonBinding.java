package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.extcam.cameraviewer.R;

/**
 * Has no inflate method; bind expects an already inflated LinearLayout root.
 */
public final class RetryButtonBinding {
    private final LinearLayout rootView;

    public final Button retryButton;

    private RetryButtonBinding(
            LinearLayout rootView,
            Button retryBtn
    ) {
        this.rootView = rootView;
        this.retryButton = retryBtn;
    }

    @androidx.annotation.NonNull
    public static RetryButtonBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        missingId:
        {
            // Looks up R.id.retry_btn, although the field is named retryButton. Renaming retry_btn
            // in the layout makes bind throw.
            id = R.id.retry_btn;
            Button retryBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (retryBtn != null) {
                return new RetryButtonBinding((LinearLayout) rootView, retryBtn);
            }
            break missingId;
        }
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }

    @androidx.annotation.NonNull
    public LinearLayout getRootView() {
        return rootView;
    }
}
