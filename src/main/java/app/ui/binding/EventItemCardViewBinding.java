package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.helper.widget.Flow;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.events.SpriteAnimationView;
import com.zentarix.client.widget.NonScrollImageView;
import com.zentarix.client.widget.ProgressBarDeterminate;

/**
 * View references for R.layout.event_item_cardview with a CardView root. All 21 public fields are
 * non-null once bind returns.
 */
public final class EventItemCardViewBinding {
    private final CardView rootView;

    public final TextView cameraGroupName;

    public final TextView cameraName;

    public final TextView errorTextView;

    public final ImageView eventIcon;

    public final SpriteAnimationView imgImage;

    public final ProgressBar loader;

    public final FrameLayout mediaPlayer;

    public final NonScrollImageView menuButton;

    public final Flow onCompleteOverlay;

    public final Flow onTapOverlay;

    public final AppCompatImageView playButton;

    public final Button playClipAgain;

    /**
     * playFullRecord is a Button, while playFullRecord2 is an image view bound from a separate id.
     * The two are not interchangeable.
     */
    public final Button playFullRecord;

    public final AppCompatImageView playFullRecord2;

    public final ProgressBarDeterminate progress;

    public final NonScrollImageView shareButton;

    public final AppCompatImageView stopClipPlaying;

    public final TextView textViewPlayButtonHint;

    public final TextView textViewStopButtonHint;

    public final TextView txtDateTime;

    public final TextView txtEvent;

    /**
     * Takes 28 views. bottomSpacer, rootView2, fullPlayButtonWrapper, replayButtonWrapper,
     * textEndBarrier and textEndSpacer are accepted but not stored. rootView2 is the same object
     * as rootView.
     */
    private EventItemCardViewBinding(
            CardView rootView,
            View bottomSpacer,
            TextView cameraGroupName,
            TextView cameraName,
            TextView errorTextView,
            CardView rootView2,
            ImageView eventIcon,
            FrameLayout fullPlayButtonWrapper,
            SpriteAnimationView imgImage,
            ProgressBar loader,
            FrameLayout mediaPlayer,
            NonScrollImageView menuButton,
            Flow onCompleteOverlay,
            Flow onTapOverlay,
            AppCompatImageView playButton,
            Button playClipAgain,
            Button playFullRecord,
            AppCompatImageView playFullRecord2,
            ProgressBarDeterminate progress,
            FrameLayout replayButtonWrapper,
            NonScrollImageView shareButton,
            AppCompatImageView stopClipPlaying,
            androidx.constraintlayout.widget.Barrier textEndBarrier,
            View textEndSpacer,
            TextView textViewPlayButtonHint,
            TextView textViewStopButtonHint,
            TextView txtDateTime,
            TextView txtEvent
    ) {
        this.rootView = rootView;
        this.cameraGroupName = cameraGroupName;
        this.cameraName = cameraName;
        this.errorTextView = errorTextView;
        this.eventIcon = eventIcon;
        this.imgImage = imgImage;
        this.loader = loader;
        this.mediaPlayer = mediaPlayer;
        this.menuButton = menuButton;
        this.onCompleteOverlay = onCompleteOverlay;
        this.onTapOverlay = onTapOverlay;
        this.playButton = playButton;
        this.playClipAgain = playClipAgain;
        this.playFullRecord = playFullRecord;
        this.playFullRecord2 = playFullRecord2;
        this.progress = progress;
        this.shareButton = shareButton;
        this.stopClipPlaying = stopClipPlaying;
        this.textViewPlayButtonHint = textViewPlayButtonHint;
        this.textViewStopButtonHint = textViewStopButtonHint;
        this.txtDateTime = txtDateTime;
        this.txtEvent = txtEvent;
    }

    /**
     * Performs 26 lookups in a fixed order, and every id is required. The first null ends the
     * chain, and only that id is reported, so a layout missing several views shows one error at a
     * time.
     */
    @androidx.annotation.NonNull
    public static EventItemCardViewBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        missingId:
        {
            // id is reassigned before each lookup, so after a null it still holds the id that
            // failed.
            id = R.id.bottom_spacer;
            View bottomSpacer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (bottomSpacer != null) {
                id = R.id.camera_group_name;
                TextView cameraGroupName = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (cameraGroupName != null) {
                    id = R.id.camera_name;
                    TextView cameraName = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                    if (cameraName != null) {
                        id = R.id.errorTextView;
                        TextView errorTextView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                        if (errorTextView != null) {
                            // The root cast happens partway through the chain. A non-CardView root
                            // throws ClassCastException here, before the later lookups run.
                            CardView rootView2 = (CardView) rootView;
                            id = R.id.event_icon;
                            ImageView eventIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                            if (eventIcon != null) {
                                id = R.id.full_play_button_wrapper;
                                FrameLayout fullPlayButtonWrapper = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                if (fullPlayButtonWrapper != null) {
                                    id = R.id.imgImage;
                                    SpriteAnimationView imgImage = (SpriteAnimationView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                    if (imgImage != null) {
                                        id = R.id.loader;
                                        ProgressBar loader = (ProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                        if (loader != null) {
                                            id = R.id.mediaPlayer;
                                            FrameLayout mediaPlayer = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                            if (mediaPlayer != null) {
                                                id = R.id.menuButton;
                                                NonScrollImageView menuButton = (NonScrollImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                if (menuButton != null) {
                                                    id = R.id.onCompleteOverlay;
                                                    Flow onCompleteOverlay = (Flow) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                    if (onCompleteOverlay != null) {
                                                        id = R.id.onTapOverlay;
                                                        Flow onTapOverlay = (Flow) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                        if (onTapOverlay != null) {
                                                            id = R.id.playButton;
                                                            AppCompatImageView playButton = (AppCompatImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                            if (playButton != null) {
                                                                id = R.id.playClipAgain;
                                                                Button playClipAgain = (Button) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                                if (playClipAgain != null) {
                                                                    id = R.id.playFullRecord;
                                                                    Button playFullRecord = (Button) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                                    if (playFullRecord != null) {
                                                                        // The resource name carries a _2 suffix that the
                                                                        // field name drops.
                                                                        id = R.id.playFullRecord_2;
                                                                        AppCompatImageView playFullRecord2 = (AppCompatImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                                        if (playFullRecord2 != null) {
                                                                            id = R.id.progress;
                                                                            ProgressBarDeterminate progress = (ProgressBarDeterminate) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                                            if (progress != null) {
                                                                                id = R.id.replay_button_wrapper;
                                                                                FrameLayout replayButtonWrapper = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                                                if (replayButtonWrapper != null) {
                                                                                    id = R.id.share_button;
                                                                                    NonScrollImageView shareButton = (NonScrollImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                                                    if (shareButton != null) {
                                                                                        id = R.id.stopClipPlaying;
                                                                                        AppCompatImageView stopClipPlaying = (AppCompatImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                                                        if (stopClipPlaying != null) {
                                                                                            id = R.id.text_end_barrier;
                                                                                            // This is ConstraintLayout's Barrier; only its
                                                                                            // presence is checked.
                                                                                            androidx.constraintlayout.widget.Barrier textEndBarrier = (androidx.constraintlayout.widget.Barrier) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                                                            if (textEndBarrier != null) {
                                                                                                id = R.id.text_end_spacer;
                                                                                                View textEndSpacer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                                                                if (textEndSpacer != null) {
                                                                                                    id = R.id.textViewPlayButtonHint;
                                                                                                    TextView textViewPlayButtonHint = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (textViewPlayButtonHint != null) {
                                                                                                        id = R.id.textViewStopButtonHint;
                                                                                                        TextView textViewStopButtonHint = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (textViewStopButtonHint != null) {
                                                                                                            id = R.id.txtDateTime;
                                                                                                            TextView txtDateTime = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (txtDateTime != null) {
                                                                                                                id = R.id.txtEvent;
                                                                                                                TextView txtEvent = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (txtEvent != null) {
                                                                                                                    return new EventItemCardViewBinding((CardView) rootView, bottomSpacer, cameraGroupName, cameraName, errorTextView, rootView2, eventIcon, fullPlayButtonWrapper, imgImage, loader, mediaPlayer, menuButton, onCompleteOverlay, onTapOverlay, playButton, playClipAgain, playFullRecord, playFullRecord2, progress, replayButtonWrapper, shareButton, stopClipPlaying, textEndBarrier, textEndSpacer, textViewPlayButtonHint, textViewStopButtonHint, txtDateTime, txtEvent);
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only after a null lookup. If txtEvent is missing, for example, the error
            // names it even though the 25 earlier views were found.
            break missingId;
        }
        // getResourceName gives the readable package:type/name form of the int id for the message.
        String missingId2 = rootView.getResources().getResourceName(id);
        // A missing view is reported as a NullPointerException. Callers that catch failures from
        // bind must expect that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }

    /**
     * Inflates the layout and binds it to a new instance of {@link EventItemCardViewBinding} for
     * the inflated hierarchy. The new hierarchy is optionally attached to the {@code parent}.
     */
    @androidx.annotation.NonNull
    public static EventItemCardViewBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToRoot) {
        // Inflates unattached so the layout root is returned rather than parent; parent must be
        // non-null when attachToRoot is true.
        View rootView = inflater.inflate(R.layout.event_item_cardview, parent, false);
        if (attachToRoot) {
            parent.addView(rootView);
        }
        return EventItemCardViewBinding.bind(rootView);
    }

    @androidx.annotation.NonNull
    public CardView getRootView() {
        return rootView;
    }
}
