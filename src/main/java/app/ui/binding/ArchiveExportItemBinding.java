/*
 * Declares the data-binding view holder for the archive_export_item_view layout, exposing its
 * image, texts, buttons and progress bar as fields. Both inflate methods route to the data binding
 * library's inflateInternal. That call builds the layout and returns the concrete binding object
 * the library maps to it. This abstract class fixes only the field set and the constructor shape
 * that such an object fills in.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.extcam.cameraviewer.R;

public abstract class ArchiveExportItemBinding extends ViewDataBinding {
    @NonNull
    public final ImageView cameraImage;

    @NonNull
    public final TextView cameraNameText;

    @NonNull
    public final ImageButton dotsBtn;

    @NonNull
    public final TextView errorOverlayText;

    @NonNull
    public final TextView exportTimeframeLabel;

    @NonNull
    public final TextView groupLabel;

    @NonNull
    public final ImageButton overlayBtn;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final TextView statusLabel;

    /**
     * Takes every view in the layout, including the barriers, the guideline and the timeframe
     * liner, but keeps only the nine listed above as fields. The first three arguments go straight
     * to ViewDataBinding.
     */
    protected ArchiveExportItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView cameraImage, Barrier cameraInfoBlockBarrier,
            Guideline cameraInfoBlockStartSize, Barrier cameraNameBlockBarrier,
            TextView cameraNameText, ImageButton dotsBtn, TextView errorOverlayText,
            TextView exportTimeframeLabel, TextView groupLabel, ImageButton overlayBtn,
            ProgressBar progress, TextView statusLabel, Barrier timeFrameLiner) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cameraImage = cameraImage;
        this.cameraNameText = cameraNameText;
        this.dotsBtn = dotsBtn;
        this.errorOverlayText = errorOverlayText;
        this.exportTimeframeLabel = exportTimeframeLabel;
        this.groupLabel = groupLabel;
        this.overlayBtn = overlayBtn;
        this.progress = progress;
        this.statusLabel = statusLabel;
    }

    @NonNull
    public static ArchiveExportItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses whatever default binding component DataBindingUtil holds, which may be null, and
        // forwards to the four-argument overload.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ArchiveExportItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast relies on the library mapping this layout to a subclass of this type.
        // attachToRoot is passed through, so here the library does the attaching rather than an
        // explicit addView.
        return (ArchiveExportItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.archive_export_item_view, root, attachToRoot, bindingComponent);
    }
}
