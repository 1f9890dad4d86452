/*
 * Shows a month grid in which the user picks a day that has recorded archive data for the default
 * camera, and returns that day's timestamp to the caller with RESULT_OK, or RESULT_CANCELED on
 * back, cancel or bad setup. Records per month come from ArchiveDaysCache when it has them,
 * otherwise from a network call. Results from either source are posted to a main-looper handler,
 * which sets archiveCalendar and re-renders. Month navigation mutates calendarMonth in place, then
 * re-renders and requests that month. Portrait and landscape views live in one content view, and
 * the view fields are rebound to whichever set matches the current orientation.
 */
package com.zentarix.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.model.NetworkErrorMessage;
import com.zentarix.client.ui.player.PlayerController;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v5.ArchiveCalendar;
import com.zentarix.sdk.network.data.v5.ArchiveCalendarMonth;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import player.analytics.PlayerAnalytics;
import app.archive2.ArchiveDaysCache;
import app.sync.SyncedEntityCache;
import locator.ServiceLocator;
import logging.Logger;
import app.text.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TimeZone;

/**
 * Controller to manage UI interaction of user's input to select a date.<br/>
 * User must select a date with records, if available.
 */
public class CalendarController extends GestureActivity {

    /**
     * Message codes for CalendarHandler: MSG_CALENDAR carries an ArchiveCalendar (or null),
     * MSG_LOADING shows the progress cover, and MSG_FAILED carries an error string.
     */
    private static final int MSG_CALENDAR = 0;
    private static final int MSG_LOADING = 1;
    private static final int MSG_FAILED = 2;

    private final Logger log = ServiceLocator.get(Logger.class);
    private Handler handler;

    /**
     * Together, these three fields mark the highlighted cell; renderMonth compares each rendered
     * day against them, so the selection is only highlighted when the displayed month matches
     * selectedMonth and selectedYear.
     */
    private int selectedDay;
    private int selectedMonth;
    private int selectedYear;

    private String[] monthNames;
    /**
     * Set in onCreate to the start of the month holding the incoming timestamp, then moved a month
     * at a time by add(), so every reader sees the month currently on screen.
     */
    private Calendar calendarMonth;
    /**
     * Null until records for the displayed month arrive; while null, hasRecordForDay is false and
     * every day cell is disabled.
     */
    private ArchiveCalendar archiveCalendar;
    /**
     * Created lazily by getDayCache and dropped by releaseDayCache, so it may be null when a
     * network response arrives.
     */
    private ArchiveDaysCache dayCache;

    // Views
    private TextView monthTitle;
    private ImageView prevMonthButton;
    private ImageView nextMonthButton;
    private LinearLayout coverLayout;
    private TextView statusText;
    private View calendarView;
    private TextView yearTitle;
    private LinearLayout daysTable;

    private ProgressBar progressBar;
    private TextView retryText;

    private View cancelButton;

    private Typeface regularTypeface;
    private Typeface boldTypeface;

    /**
     * On the first layout the previous views' state is not carried over.
     */
    boolean firstLayout = true;

    /**
     * Fades calendarView between the two alphaFor values over 200 ms. For example, true animates
     * from 1.0 to 0.2 to dim the grid under the cover, and false animates from 0.2 back to 1.0.
     * setFillAfter keeps the end alpha after the animation stops.
     */
    private void animateCoverAlpha(final boolean finalState) {
        float fromAlpha = alphaFor(!finalState);
        float toAlpha = alphaFor(finalState);
        AlphaAnimation aa = new AlphaAnimation(fromAlpha, toAlpha);
        aa.setDuration(200);
        aa.setFillAfter(true);
        calendarView.startAnimation(aa);
    }

    /**
     * Loads records for the given month. A non-empty cache entry keyed by the month's millis is
     * used directly (its first item only). Otherwise the request is enqueued, and onMonthResponse
     * gets the year, month and time zone captured here.
     */
    private void requestArchiveMonth(final Calendar month) {
        final SyncedEntityCache.CachedEntries<ArchiveCalendar> r = getDayCache().getEntries(month.getTimeInMillis());
        if (r.hasData() && r.getItems() != null && !r.getItems().isEmpty()) {
            setArchiveCalendar(r.getItems().get(0));
            log.debug("ArchiveDayCache - records gained from cache");
            return;
        }
        // Calendar.MONTH is zero-based, so the request sends m + 1; for March, m is 2 and the API
        // receives 3.
        final int m = month.get(Calendar.MONTH);
        final int y = month.get(Calendar.YEAR);
        final String tz = TimeZone.getDefault().getID();
        // The clone freezes the month's millis as the cache key for the response, because
        // navigation keeps mutating calendarMonth while the call is in flight.
        final Calendar requestedMonth = (Calendar) month.clone();
        NetworkSdkLookupKt.getNetworkSdk(this).getApi5Service().getArchiveCalendar(getDefaultCameraContext().getCameraId(), y, m + 1, tz)
                .enqueue((networkCall, status, response, error) -> onMonthResponse(y, m, tz, requestedMonth, networkCall, status, response, error));
    }

    /**
     * Maps a Monday-first column index (0 = Monday through 6 = Sunday) to a short day name,
     * matching the firstDayInd numbering in renderMonth; any other value is returned as its
     * digits.
     */
    private String dayName(int day) {
        String retVal;
        switch (day) {
            case 0:
                retVal = getString(R.string.mon_short);
                break;
            case 1:
                retVal = getString(R.string.tue_short);
                break;
            case 2:
                retVal = getString(R.string.wed_short);
                break;
            case 3:
                retVal = getString(R.string.thu_short);
                break;
            case 4:
                retVal = getString(R.string.fri_short);
                break;
            case 5:
                retVal = getString(R.string.sat_short);
                break;
            case 6:
                retVal = getString(R.string.sun_short);
                break;
            default:
                retVal = String.valueOf(day);
                break;
        }
        return retVal;
    }

    /**
     * Builds the cache on first use for the default camera, so calls after releaseDayCache, such
     * as a fresh request from onStart, get a new instance.
     */
    private ArchiveDaysCache getDayCache() {
        if (dayCache == null) {
            dayCache = new ArchiveDaysCache(this, getDefaultCameraContext().getCameraId());
        }
        return dayCache;
    }

    /**
     * Handles each call status. PREPARED shows the loading cover. SUCCEEDED builds an
     * ArchiveCalendar from the response and hands it on. FAILED posts a readable error text. Other
     * statuses are ignored.
     */
    private void onMonthResponse(int callbackYear, final int month, final String tz, final Calendar monthCacheTs, final NetworkCall networkCall, final CallStatusListener.CallStatus status, final ArchiveCalendarMonth response, final NetworkError error) {
        switch (status) {
            case PREPARED:
                handler.sendEmptyMessage(CalendarController.MSG_LOADING);
                break;
            case SUCCEEDED:
                ArchiveCalendar calendar = new ArchiveCalendar(response, callbackYear, month, tz);
                // The response is written to the cache only if it still exists; after onStop or a
                // finish, the calendar is still posted but nothing is stored.
                if (dayCache != null) {
                    List<ArchiveCalendar> items = new ArrayList<>(1);
                    items.add(calendar);
                    dayCache.replaceEntries(items, monthCacheTs.getTimeInMillis());
                }
                log.debug("ArchiveDayCache - updated");
                setArchiveCalendar(calendar);
                break;
            case FAILED:
                // The error text is derived from the NetworkError; a null text is replaced with a
                // generic message in showError.
                final Message msg = Message.obtain(handler, CalendarController.MSG_FAILED, NetworkErrorMessage.getMessageForCalendar(error, this));
                handler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Gives 0.2 when the cover is drawn over the grid and 1.0 when the grid is fully visible.
     */
    private float alphaFor(final boolean draw) {
        return draw ? 0.2f : 1.0f;
    }

    /**
     * For the back-arrow click, the analytics call records a backward, non-swipe change; the first
     * argument is false for previous and the second is false for buttons.
     */
    private void onPrevClick(final View v) {
        goPrevMonth();
        PlayerAnalytics analytics = PlayerAnalytics.getRegistered();
        if (analytics != null) {
            analytics.logCalendarMonthChanged(false, false);
        }
    }

    /**
     * For the forward-arrow click, the first argument is true for next and the second is false
     * because a button, not a swipe, caused it.
     */
    private void onNextClick(final View v) {
        goNextMonth();
        PlayerAnalytics analytics = PlayerAnalytics.getRegistered();
        if (analytics != null) {
            analytics.logCalendarMonthChanged(true, false);
        }
    }

    private void onRetryClick(final View v) {
        requestArchiveMonth(calendarMonth);
    }

    private void onCancelClick(View v) {
        cancel();
    }

    /**
     * The cell index minus the first-day offset, plus one, is the day of month. For example, cell
     * 9 with firstDayInd 2 selects day 8.
     */
    private void onDayClick(final int pDayNum, final int pFirstDayInd, final View v) {
        selectDay(pDayNum - pFirstDayInd + 1);
    }

    /**
     * Advances only when the displayed month is strictly before the current month. For example, if
     * today is in March 2024, February 2024 may advance to March, but March itself only logs a
     * warning.
     */
    private void goNextMonth() {
        log.debug("Next month requested.");
        GregorianCalendar currentTime = new GregorianCalendar();
        // The year test lets any earlier year advance, whatever its month. Within the current
        // year, the month must be smaller.
        if (currentTime.get(Calendar.YEAR) > calendarMonth.get(Calendar.YEAR) || (currentTime.get(Calendar.YEAR) == calendarMonth.get(Calendar.YEAR) && currentTime.get(Calendar.MONTH) > calendarMonth.get(Calendar.MONTH))) {
            calendarMonth.add(Calendar.MONTH, 1);
            updateNavButtons();
            renderMonth();
            requestArchiveMonth(calendarMonth);
        } else {
            log.warn("Viewing the future is not allowed.");
        }
    }

    /**
     * Disables and dims the forward arrow to 0.33 alpha while the displayed month is the current
     * month or later, and restores full alpha otherwise.
     */
    @SuppressLint("NewApi")
    private void updateNavButtons() {
        Calendar currentCalendar = new GregorianCalendar();
        // The test checks year and month separately. For example, December 2023 viewed in March
        // 2024 fails the year test, so the arrow stays enabled.
        final boolean currentOrNewer = calendarMonth.get(Calendar.YEAR) >= currentCalendar.get(Calendar.YEAR) && calendarMonth.get(Calendar.MONTH) >= currentCalendar.get(Calendar.MONTH);
        nextMonthButton.setEnabled(!currentOrNewer);
        nextMonthButton.setAlpha(currentOrNewer ? 0.33f : 1);
    }

    /**
     * Puts the cover over the dimmed grid with the retry text instead of the progress bar.
     * Clearing archiveCalendar means no day stays clickable from an old result.
     */
    private void showError(final String msg) {
        archiveCalendar = null;
        animateCoverAlpha(true);
        coverLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        retryText.setVisibility(View.VISIBLE);
        statusText.setText(msg == null ? getString(R.string.msgArchiveOther) : msg);
    }

    /**
     * Re-renders after removing the cover so that the cells pick up the archiveCalendar just set
     * by the handler.
     */
    private void hideCover() {
        animateCoverAlpha(false);
        coverLayout.setVisibility(View.GONE);
        renderMonth();
    }

    /**
     * Clears the records before showing the progress bar, so a slow response cannot leave the
     * previous month's days clickable.
     */
    private void showLoading() {
        archiveCalendar = null;
        animateCoverAlpha(true);
        coverLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        retryText.setVisibility(View.GONE);
        statusText.setText(getString(R.string.msgArchiveLoading));
    }

    /**
     * Records the chosen day in the displayed month, then ends the activity with that day's
     * timestamp under the "timestamp" extra.
     */
    private void selectDay(int pDayNum) {
        selectedDay = pDayNum;
        selectedYear = calendarMonth.get(Calendar.YEAR);
        selectedMonth = calendarMonth.get(Calendar.MONTH);
        log.debug(String.format(Locale.US, "Day selected: %d", selectedDay));
        // Prepare day information
        Calendar dayCalendar = (Calendar) calendarMonth.clone();
        // calendarMonth is at the start of the month, so only the day of month changes; the
        // timestamp keeps the month start's time of day.
        dayCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
        // Send day info back and close
        Intent data = new Intent();
        data.putExtra("timestamp", dayCalendar.getTimeInMillis());
        setResult(RESULT_OK, data);
        // The cache is saved and released before finish(), just as in cancel().
        releaseDayCache();
        finish();
    }

    /**
     * Hides the other orientation's views and switches the fields to the current ones. After the
     * first layout, it copies each old view's visibility and TextView text onto its counterpart,
     * so loading or error state survives rotation. It then shows the system UI in portrait and
     * hides it in landscape.
     */
    private void applyOrientationLayout() {
        final boolean portLayout = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // findViews also overwrites the view fields, so this call must come before the one for the
        // current orientation; otherwise the fields would point at hidden views.
        final View[] old = findViews(!portLayout);
        final int[] visibility = new int[old.length];

        for(int i=0; i<old.length; i++) {
            if (old[i] != null) {
                visibility[i] = old[i].getVisibility();
                old[i].setVisibility(View.GONE);
            } else {
                // A view that is missing in the old layout, such as yearTitle in portrait, gives
                // its counterpart a VISIBLE state.
                visibility[i] = View.VISIBLE;
            }
        }

        // Indexes match those of old because findViews always returns the same eleven views in the
        // same order.
        final View[] views = findViews(portLayout);
        // Set subviews' visibility and values on the new layout according to the previous values.
        if (firstLayout) {
            // On the first layout, the views keep their layout-file state, and every later call
            // copies state over.
            firstLayout = !firstLayout;
        } else {
            for (int i = 0; i < views.length; i++) {
                if (views[i] != null) {
                    views[i].setVisibility(visibility[i]);

                    if (old[i] != null && old[i] instanceof TextView && views[i] instanceof TextView) {
                        CharSequence text = ((TextView) old[i]).getText();
                        ((TextView) views[i]).setText(text);
                    }
                }
            }
        }

        // Portrait keeps the system bars shown; landscape hides them.
        if (portLayout) {
            PlayerController.showSystemUi(this);
        } else {
            PlayerController.hideSystemUi(this);
        }
    }

    /**
     * Goes back a month with no lower bound, then redraws and requests that month's records.
     */
    private void goPrevMonth() {
        log.debug("Previous month requested.");
        calendarMonth.add(Calendar.MONTH, -1);
        updateNavButtons();
        renderMonth();
        requestArchiveMonth(calendarMonth);
    }

    /**
     * Saves and clears the cache and drops the reference, so it does nothing if the cache is
     * already released.
     */
    private void releaseDayCache() {
        if (dayCache != null) {
            dayCache.saveAndClear();
            dayCache = null;
        }
    }

    /**
     * Binds every view field to the portrait or landscape id, and returns them in a fixed order
     * that applyOrientationLayout relies on to pair old and new views.
     */
    private View[] findViews(boolean portLayout) {
        monthTitle = (TextView) findViewById(portLayout ? R.id.port_txtMonthTitle : R.id.land_txtMonthTitle);
        prevMonthButton = (ImageView) findViewById(portLayout ? R.id.port_imgMonthBck : R.id.land_imgMonthBck);
        nextMonthButton = (ImageView) findViewById(portLayout ? R.id.port_imgMonthFwd : R.id.land_imgMonthFwd);
        coverLayout = (LinearLayout) findViewById(portLayout ? R.id.port_loutCover : R.id.land_loutCover);
        statusText = (TextView) findViewById(portLayout ? R.id.port_txtStatus : R.id.land_txtStatus);
        calendarView = findViewById(portLayout ? R.id.port_calendar_view : R.id.land_calendar_view);
        // Only the landscape layout has a year title, so in portrait this field is null and
        // renderMonth skips it.
        yearTitle = portLayout ? null : (TextView) findViewById(R.id.land_txtYearTitle);
        daysTable = (LinearLayout) findViewById(portLayout ? R.id.port_tblMonthDays : R.id.land_tblMonthDays);
        progressBar = (ProgressBar) findViewById(portLayout ? R.id.port_progress : R.id.land_progress);
        retryText = (TextView) findViewById(portLayout ? R.id.port_textRetry : R.id.land_textRetry);
        cancelButton = findViewById(portLayout ? R.id.port_btnCancel : R.id.land_btnCancel);

        return new View[]{monthTitle, prevMonthButton, nextMonthButton, coverLayout, statusText, calendarView, yearTitle, daysTable, progressBar, retryText, cancelButton};
    }

    /**
     * Runs on creation and on each configuration change. Because applyOrientationLayout rebinds
     * the fields to a different set of views, the typefaces and click listeners are set again here
     * every time.
     */
    private void initViews() {
        // On a TV the screen is locked to landscape before the orientation is read.
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);

        regularTypeface = TypefaceHelper.getRegularTypeface(this);
        boldTypeface = TypefaceHelper.getMediumTypeface(this);

        // This must come before the listener setup below, which uses the fields that this call
        // assigns.
        applyOrientationLayout();

        monthTitle.setTypeface(boldTypeface);
        prevMonthButton.setOnClickListener(CalendarController.this::onPrevClick);
        nextMonthButton.setOnClickListener(CalendarController.this::onNextClick);
        statusText.setTypeface(regularTypeface);
        retryText.setTypeface(regularTypeface);
        retryText.setOnClickListener(CalendarController.this::onRetryClick);

        cancelButton.setOnClickListener(this::onCancelClick);
        if (cancelButton instanceof TextView) {
            TextView cancelTextView = (TextView) cancelButton;
            cancelTextView.setTypeface(boldTypeface);
        }

        renderMonth();
        updateNavButtons();
    }

    /**
     * Redraws the titles and the day grid for calendarMonth. A header row of day names is followed
     * by six week rows of seven cells each, which is enough for any month, starting on Monday.
     * Only in-month days with records are clickable; the selected day is highlighted and disabled.
     */
    private void renderMonth() {
        final int currentMonth = calendarMonth.get(Calendar.MONTH);
        final int currentYear = calendarMonth.get(Calendar.YEAR);

        monthTitle.setText(String.format(Locale.US, "%s  %d", monthNames[currentMonth], calendarMonth.get(Calendar.YEAR)));

        // In landscape, the year goes to its own title and the month title shows just the name.
        // Portrait shows "name  year" in one title.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (yearTitle != null) {
                yearTitle.setTypeface(regularTypeface);
                yearTitle.setText(String.valueOf(currentYear));
            }
            monthTitle.setText(monthNames[currentMonth]);
        } else {
            monthTitle.setText(String.format(Locale.US, "%s  %d", monthNames[currentMonth], calendarMonth.get(Calendar.YEAR)));
        }

        Calendar calCurrent = new GregorianCalendar();
        // This sets only the enabled state; the dimming alpha is left to updateNavButtons.
        if (calCurrent.get(Calendar.YEAR) == calendarMonth.get(Calendar.YEAR) && calCurrent.get(Calendar.MONTH) <= calendarMonth.get(Calendar.MONTH)) {
            nextMonthButton.setEnabled(false);
        } else {
            nextMonthButton.setEnabled(true);
        }


        // Build days table for current month
        // Set month's calendar for days counting and to assign timestamps to
        GregorianCalendar monthCal = (GregorianCalendar) calendarMonth.clone();
        // 0 - Monday, .. , 6 - Sunday
        int firstDayInd = monthCal.get(Calendar.DAY_OF_WEEK) - 2;
        // DAY_OF_WEEK is 1 for Sunday and 2 for Monday, so the offset is Monday-first. For
        // example, a Wednesday start gives 4 - 2 = 2, and a Sunday start gives -1, which becomes
        // 6.
        if (firstDayInd < 0) {
            firstDayInd += 7;
        }
        // Days count actual for current month
        int daysCnt = calendarMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Set last day of this month
        monthCal.add(Calendar.DAY_OF_MONTH, daysCnt - 1);
        monthCal.add(Calendar.MONTH, -1);

        // Prepare to populate the table
        daysTable.removeAllViews();
        // Six week rows share the table's height equally, and the header row's weight is counted
        // against the same sum.
        daysTable.setWeightSum(6);
        // Get layout inflater to inflate day layouts
        LayoutInflater inflater = getLayoutInflater();
        // Populate day "cells"
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        boolean overflow = false;

        // The cell is a seventh of the shorter screen side, capped by daycell_size. For example, a
        // 1080 px side gives round(154.29) = 154 px unless the cap is smaller.
        int cellSize = Math.min(size.x, size.y);
        cellSize = Math.round(cellSize / 7.f);
        int maxCellSize = getResources().getDimensionPixelSize(R.dimen.daycell_size);
        cellSize = Math.min(cellSize, maxCellSize);
        int headerPad = cellSize / 5;

        // Row -1 is the day-name header, and rows 0 to 5 are the weeks.
        for (int i = -1; i < 6; i++) {
            // Create line
            LinearLayout linr = new LinearLayout(this);
            linr.setOrientation(LinearLayout.HORIZONTAL);
            linr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            linr.setWeightSum(7);
            Set<Long> daysDeployed = new HashSet<Long>();

            for (int j = 0; j < 7; j++) {
                // Inflate from layout
                RelativeLayout relr = (RelativeLayout) inflater.inflate(R.layout.day, null);
                // Prepare up to inner views
                TextView txtNum = (TextView) relr.findViewById(R.id.txtNum);
                txtNum.setTypeface(regularTypeface);

                View todayMark = relr.findViewById(R.id.todayMark);
                View topBorder = relr.findViewById(R.id.top_border);

                RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(cellSize, cellSize);
                relr.setLayoutParams(rlParams);

                // Header cells show the names from dayName(j), sit at the bottom with padding of a
                // fifth of the cell, have no top border and are disabled.
                if (i == -1) {
                    // Render header as names of days
                    txtNum.setText(dayName(j));
                    txtNum.setTextAppearance(this, R.style.calendarDayNames);
                    txtNum.setTypeface(regularTypeface);

                    topBorder.setVisibility(View.INVISIBLE);
                    txtNum.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    txtNum.setPadding(0, 0, 0, headerPad);
                    relr.setLayoutParams(rlParams);
                    relr.setEnabled(false);
                } else {
                    txtNum.setTextAppearance(CalendarController.this, R.style.calendarDateHeader);

                    // With firstDayInd 2 and 31 days, cells 2 to 32 are in the month: cell 2 shows
                    // "1", and cell 32 (row 4, column 4) shows "31".
                    final int cellInd = i * 7 + j;
                    final int dayNum = cellInd - firstDayInd;
                    // Each in-month cell builds its own Calendar by adding dayNum days to the
                    // month start, and that time is used to check for records.
                    if (cellInd >= firstDayInd && cellInd < (firstDayInd + daysCnt)) {
                        txtNum.setText(String.format(Locale.US, "%d", dayNum + 1));

                        Calendar relCal = (Calendar) calendarMonth.clone();
                        relCal.add(Calendar.DAY_OF_MONTH, dayNum);
                        boolean hasRec = hasRecordForDay(relCal.getTimeInMillis());

                        // The selected day is drawn on the today mark in bold on-dark text and is
                        // disabled, so picking it again is impossible.
                        if (relCal.get(Calendar.YEAR) == selectedYear
                                && relCal.get(Calendar.MONTH) == selectedMonth
                                && relCal.get(Calendar.DATE) == selectedDay) { // Currently selected
                            relr.setEnabled(false);
                            // Set text white
                            txtNum.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryTextOnDark));
                            todayMark.setVisibility(View.VISIBLE);
                            txtNum.setTypeface(boldTypeface);

                        } else if (hasRec) {
                            txtNum.setTypeface(boldTypeface);
                            final int firstInd = firstDayInd;
                            // The captured cell index and offset are resolved to a day of month in
                            // onDayClick.
                            relr.setOnClickListener(view -> CalendarController.this.onDayClick(cellInd, firstInd, view));
                        } else { // No records
                            relr.setEnabled(false);
                            // Set text grey
                            txtNum.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
                        }
                    } else { // Rendering out of this month - hide that cell's border
                        // Blank cells in the first week row always keep their top border. In later
                        // rows, borders are hidden only once a row begins with a blank cell, so
                        // trailing blanks in the row of the last day still show theirs.
                        if (i > 0) { // Exclude the first week row
                            if (!overflow && j == 0) { // First out-of-month cell after days
                                overflow = true;
                            }
                            if (overflow) {
                                topBorder.setVisibility(View.INVISIBLE);
                            }
                        }
                        txtNum.setText("");
                        relr.setEnabled(false);
                    }
                }

                linr.addView(relr);
            }
            daysTable.addView(linr);
        }
    }

    private void setArchiveCalendar(ArchiveCalendar arCal) {
        // Set on the main thread with the message, after a loading message sent before it (which
        // clears the calendar) has run.
        handler.obtainMessage(MSG_CALENDAR, arCal).sendToTarget();
    }

    /**
     * Returns RESULT_CANCELED with no data, saving the cache first; it is also used when onCreate
     * finds the setup incomplete.
     */
    private void cancel() {
        setResult(RESULT_CANCELED);
        releaseDayCache();
        finish();
    }

    /**
     * With no records loaded, this is false for every day.
     */
    private boolean hasRecordForDay(long ts) {
        return archiveCalendar != null && archiveCalendar.hasRecordForDay(ts);
    }

    @Override
    public void onSwipeUp() {
        // Not used
    }

    @Override
    public void onSwipeDown() {
        // Not used
    }

    /**
     * A left swipe moves to the next month under the same future limit as the arrow, and it is
     * logged as a swipe.
     */
    @Override
    public void onSwipeLeft() {
        goNextMonth();
        PlayerAnalytics analytics = PlayerAnalytics.getRegistered();
        if (analytics != null) {
            analytics.logCalendarMonthChanged(true, true);
        }
    }

    /**
     * A right swipe goes to the previous month, and it is logged as a swipe.
     */
    @Override
    public void onSwipeRight() {
        goPrevMonth();
        PlayerAnalytics analytics = PlayerAnalytics.getRegistered();
        if (analytics != null) {
            analytics.logCalendarMonthChanged(false, true);
        }
    }

    /**
     * Back cancels with RESULT_CANCELED, just as the cancel button does.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * Rebuilds the view bindings for the new orientation and redraws the grid into the newly shown
     * table.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        initViews();
        renderMonth();
    }

    /**
     * Reads the "timestamp" extra and the default camera. The activity cancels before any layout
     * is set if either is unavailable; otherwise it builds the views and posts an empty calendar,
     * so the grid starts with no clickable days.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log.debug(null);

        handler = new CalendarHandler(this);
        Intent intent = getIntent();

        // getCameraAndServer signals a missing camera by throwing NoSuchElementException, which is
        // caught here as a setup failure.
        boolean ready = true;
        try {
            getDefaultCameraContext().getCameraAndServer(getCameraMapHolder());
        } catch (NoSuchElementException e) {
            ready = false;
        }
        // A missing extra reads as 0 and is treated as no timestamp.
        long ts = intent.getLongExtra("timestamp", 0);

        if (ts == 0) {
            ready = false;
        } else {
            Calendar relTime = new GregorianCalendar();
            relTime.setTimeInMillis(ts);
            selectedDay = relTime.get(Calendar.DAY_OF_MONTH);
            // Set current month to view
            relTime.setTimeInMillis(TimeUtils.getMonthStart(ts));
            calendarMonth = relTime;
            selectedMonth = calendarMonth.get(Calendar.MONTH);
            selectedYear = calendarMonth.get(Calendar.YEAR);
        }

        // At this point the handler already exists, but no content view or views have been set, so
        // nothing below may run.
        if (!ready) {
            log.error("Not enough setup information supplied.");
            cancel();
            return;
        }

        monthNames = getResources().getStringArray(R.array.months);
        setContentView(R.layout.calendar);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        initViews();

        // The null object clears archiveCalendar and removes the cover, leaving all days disabled
        // until records arrive.
        handler.sendEmptyMessage(MSG_CALENDAR);
    }

    /**
     * Releases the cache in case the activity is destroyed without going through cancel or
     * selectDay.
     */
    @Override
    protected void onDestroy() {
        log.debug(null);
        releaseDayCache();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        log.debug(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.debug(null);
    }

    /**
     * The records are requested on every start, which reloads them after onStop has cleared them.
     */
    @Override
    protected void onStart() {
        super.onStart();
        log.debug(null);
        requestArchiveMonth(calendarMonth);
    }

    /**
     * Saves and drops the cache, then forgets the records and redraws, so a restarted activity
     * shows no stale clickable days until onStart reloads them.
     */
    @Override
    protected void onStop() {
        log.debug(null);
        releaseDayCache();
        archiveCalendar = null;
        renderMonth();
        super.onStop();
    }

    /**
     * Runs UI updates on the main looper, whichever thread posts the message; both cached and
     * network results arrive as messages here.
     */
    private static class CalendarHandler extends Handler {

        /**
         * A weak reference lets a finished activity be collected while messages are still queued.
         */
        private WeakReference<CalendarController> controllerRef;

        CalendarHandler(CalendarController ctrl) {
            super(ctrl.getMainLooper());
            controllerRef = new WeakReference<CalendarController>(ctrl);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity is already gone, the message is dropped.
            CalendarController ctrl = controllerRef.get();
            if (ctrl == null) {
                return;
            }

            switch (msg.what) {
                case MSG_CALENDAR:
                    // A null object is accepted and leaves no day clickable.
                    ctrl.archiveCalendar = (ArchiveCalendar) msg.obj;
                    ctrl.hideCover();
                    break;
                case MSG_LOADING:
                    ctrl.showLoading();
                    break;
                case MSG_FAILED:
                    ctrl.showError((String) msg.obj);
                    break;
            }
        }
    }
}
