/*
 * Shows a text banner inside a container view of an Activity, slides it in from the top or bottom,
 * and can remove it after a set time. display and hide do their view work in runnables posted to a
 * main-looper Handler, so both take effect later on the UI thread. The inflated view is tagged
 * with its BottomNotification, which lets the static show reuse a banner already in the container
 * instead of adding a second one. The listener is told when a banner is shown and when it is
 * hidden.
 */
package com.zentarix.client.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.TypefaceHelper;

import locator.ServiceLocator;
import logging.Logger;

public class BottomNotification {
    private final Logger logger = ServiceLocator.get(Logger.class);
    /**
     * View changes and the auto-hide timer all run on the main thread through this handler,
     * whichever thread calls display or hide.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private int containerId;
    private String message;
    private ViewGroup container;
    private View notificationView;
    /**
     * Calls hide after the duration. It is created only when display runs with a positive
     * duration.
     */
    private Runnable hideTask;
    private TextView messageView;
    private NotificationListener listener;

    private View.OnClickListener clickListener;
    private int gravity = 0;
    private boolean paused = false;
    private boolean replaceExisting = true;
    private NotificationPosition position;
    /**
     * Display time in milliseconds. A value of 0 or less keeps the banner until hide is called.
     */
    private long duration = 0;

    public BottomNotification(Activity activity, int containerId, int stringId, NotificationListener listener) {
        this(activity, containerId, activity.getString(stringId), listener);
    }

    /**
     * Returns null when the container is not found. A child tagged with a BottomNotification is
     * taken as the current banner: its listener is replaced and its text updated, which also
     * restarts its timer. Otherwise a new banner is shown at the bottom for 5000 ms.
     */
    public static BottomNotification show(Activity activity, int containerId, NotificationListener listener, String text) {
        ViewGroup container = activity.findViewById(containerId);
        if (container == null) {
            return null;
        }

        BottomNotification bottomNotification = null;
        if (container.getChildCount() > 0) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                Object tag = child.getTag();
                if (tag instanceof BottomNotification) {
                    bottomNotification = (BottomNotification) tag;
                    break;
                }
            }
        }

        if (bottomNotification == null) {
            bottomNotification = new BottomNotification(activity, containerId, text, listener)
                    .setDuration(5000)
                    .setPosition(NotificationPosition.Bottom);
            bottomNotification.display();
        } else {
            bottomNotification.listener = listener;
            bottomNotification.setMessage(text);
        }

        return bottomNotification;
    }

    public BottomNotification setDuration(long durationMsec) {
        this.duration = durationMsec;
        return this;
    }

    public BottomNotification(Activity activity, int containerId, String message, NotificationListener listener) {
        this.activity = activity;
        this.containerId = containerId;
        this.listener = listener;

        this.message = message;
    }

    /**
     * The text changes only after display has inflated the view; before that, this call only logs.
     * With a positive duration and an existing hide task, the timer restarts. For example, an
     * update 4 s into a 5 s banner keeps it up for 5 s more.
     */
    public BottomNotification setMessage(final String message) {
        if (this.messageView != null) {
            this.message = message;
            this.messageView.setText(message);
        }

        if (duration > 0 && hideTask != null && handler != null) {
            handler.removeCallbacks(hideTask);
            handler.postDelayed(hideTask, duration);
        }

        if (messageView != null) {
            messageView.invalidate();
            logger.debug(message);
        } else {
            logger.debug("Message not appeared, no activity (?): " + message);
        }

        return this;
    }

    /**
     * Posted like display, so it runs after any display queued before it. The listener is told
     * only when a view was actually removed, so a second hide is silent.
     */
    public void hide() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (hideTask != null) {
                    handler.removeCallbacks(hideTask);
                    hideTask = null;
                }

                if (container != null && notificationView != null) {
                    container.removeView(notificationView);
                    container = null;
                    notificationView = null;

                    if (listener != null) {
                        listener.onNotificationHidden();
                    }
                }
            }
        });
    }

    public BottomNotification setPosition(NotificationPosition position) {
        this.position = position;
        return this;
    }

    /**
     * Resuming posts the full duration again, not the time left. For example, pausing at 3 s of a
     * 5 s banner and then resuming hides it 5 s after the resume.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            handler.removeCallbacks(hideTask);
        } else {
            handler.postDelayed(hideTask, duration);
        }
    }

    @SuppressLint("InflateParams")
    public void display() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                container = activity.findViewById(containerId);
                // Removes earlier banners carrying the bottom_notification id from this container
                // before the new one is added.
                if (replaceExisting) {
                    for (int i = 0; i < container.getChildCount(); i++) {
                        View child = container.getChildAt(i);
                        if (child.getId() == R.id.bottom_notification) {
                            child.clearAnimation();
                            container.removeView(child);
                        }
                    }
                } else if (notificationView != null) {
                    for (int i = 0; i < container.getChildCount(); i++) {
                        notificationView = container.getChildAt(i);
                    }
                }

                LayoutInflater inflater = activity.getLayoutInflater();
                // Inflated without a parent. addView then gives the view the container's default
                // layout params, which is why the RelativeLayout cast below matches the container.
                notificationView = inflater.inflate(R.layout.bottom_notification, null);
                notificationView.setId(R.id.bottom_notification);
                container.addView(notificationView, 0);

                logger.debug("Show notification: main, children: " + container.getChildCount());

                notificationView.setOnClickListener(clickListener);
                notificationView.setTag(BottomNotification.this);

                messageView = notificationView.findViewById(R.id.text);
                TypefaceHelper.applyRegularFontToView(notificationView, R.id.text);

                messageView.setText(message);

                // The caller's horizontal gravity is kept and vertical centering is always added.
                // The default of 0 leaves only vertical centering.
                messageView.setGravity(gravity | Gravity.CENTER_VERTICAL);

                if (container instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notificationView.getLayoutParams();
                    // With a null position, the layout rule falls to top while the animation below
                    // picks slide_in_bottom.
                    params.addRule(position == NotificationPosition.Bottom ?
                            RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
                    notificationView.setLayoutParams(params);
                }

                Animation anim = AnimationUtils.loadAnimation(activity,
                        position == NotificationPosition.Top ?
                                R.anim.slide_in_top : R.anim.slide_in_bottom);

                // The view was added at index 0 and is now moved to the end of the child list, so
                // it draws above the container's other children.
                notificationView.bringToFront();
                notificationView.startAnimation(anim);

                if (duration > 0) {
                    hideTask = new Runnable() {
                        @Override
                        public void run() {
                            hide();
                        }
                    };

                    // The timer starts here only when not paused. A paused banner waits for
                    // setPaused(false).
                    if (!paused) {
                        setPaused(false);
                    }
                }

                if (listener != null) {
                    listener.onNotificationShown(BottomNotification.this);
                }
            }
        });
    }

    public BottomNotification setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public enum NotificationPosition {Top, Bottom}

    public interface NotificationListener {
        void onNotificationShown(BottomNotification bottomNotification);

        void onNotificationHidden();
    }
}
