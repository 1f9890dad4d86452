package com.zentarix.sdk.ui.timeline;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import archive.ArchiveRecordsCache;

import app.sync.SyncedEntityCache;

import camera.CameraId;

import gateway.ArchiveRecord2;
import gateway.ArchiveRecordUtils;
import gateway.ArchiveRequest;
import gateway.Gateway;

import app.text.TimeUtils;

/**
 * The Timeline view and animation logic.
 */
public final class Timeline extends View {

  /** Milliseconds per day. */
  static final double MILLIS_PER_DAY = TimeUnit.DAYS.toMillis(1);

  /**
   * Timeline delegate.
   */
  public interface TimelineDelegate {
    /**
     * Called when the shown day has changed and its records are being reloaded.
     *
     * @param dayStart timestamp of the new day
     */
    void onDayChanged(long dayStart);

    /**
     * Called when a record is selected for playback.
     *
     * @param record the selected record
     * @param recordIndex index of the record
     * @param selectedTs time to start playback from
     * @param selected true if the record was tapped by the user
     */
    void onRecordSelected(ArchiveRecord2 record, int recordIndex, long selectedTs, boolean selected);

    /**
     * Called when there is no record at the requested time.
     *
     * @param selectedTs the requested timestamp
     */
    void onNoRecord(long selectedTs);

    /**
     * Called on tapping the date label.
     */
    void onDateLabelClicked();

    /**
     * Called when records have been loaded and applied.
     *
     * @param wasShown true if records were already shown before loading
     * @param hasRecords true if the loaded list is not empty
     */
    void onRecordsLoaded(final boolean wasShown, final boolean hasRecords);

    /**
     * Called when timeline starts loading records.
     */
    void onRecordsLoading(boolean show);

    /**
     * Called when loading records failed.
     *
     * @param show true if records were shown before loading
     * @param error error
     */
    void onRecordsLoadFailed(boolean show, ArchiveRequest.RequestError error);

    /**
     * Called when user has slid to the neighbouring day.
     *
     * @param dayIndex 1 for the next day, -1 for the previous one
     */
    void onDaySwitched(int dayIndex);

    /**
     * Called when zoom factor has changed
     *
     * @param scale the new scale
     * @param unsnap true if zoom was made by a gesture
     */
    void onScaleChanged(double scale, boolean unsnap);

    /**
     * Used to update replayed time.
     *
     * @param pixelsFromLeft current time marker position
     */
    void onCursorMoved(int pixelsFromLeft);

    /**
     * Called when the user touches the timeline.
     */
    default void onUserInteraction() {
    }
  }

  /**
   * Tick layout for one zoom band. divisor is the number of ticks per hour. majorInterval and
   * midInterval choose taller ticks by tick count; a midInterval of 0 makes every non-major tick
   * mid height. labelInterval is the number of ticks between time labels. labelMinutes is how far
   * the label clock advances per label, and it must equal labelInterval × 60 / divisor. For
   * example, 60 ticks per hour with a label every 10th tick is 10 minutes.
   */
  private static class TickScale {
    public int divisor = 1;
    public int midInterval;
    public int majorInterval;
    public int minorOffset;
    public int labelMinutes;
    public int labelInterval;
  }

  /** Multitouch handler. */
  private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

    private float lastSpan;
    private float focusX;

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      // compare size of the current gesture with its previous update
      float span = detector.getCurrentSpan();
      // Span change since the last update, in pixels. A positive value means the fingers spread
      // and the view zooms in.
      float dSpan = span - lastSpan;
      lastSpan = span;
      gestureHandler.onZoom(focusX, dSpan, true);

      return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      // The focus is fixed when the pinch starts, so the zoom stays anchored there even if the
      // fingers drift.
      focusX = detector.getFocusX();
      lastSpan = detector.getCurrentSpan();
      gestureHandler.onScaleStart();
      return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
  }

  /** Handles simple touch gestures. */
  private class GestureListener implements GestureDetector.OnGestureListener {

    private boolean dragging;

    private float lastX;

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
      return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent end, float distanceX, float arg3) {
      if (dragging) {
        // dx is measured from this listener's own last position, not taken from distanceX. It is
        // positive when moving right, which increases offsetX.
        float dx = end.getX() - lastX;
        lastX = end.getX();
        gestureHandler.onScroll(dx);
      }
      return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
      getGateway().getLogger().debug(null);
      return false;
    }

    @Override
    public boolean onDown(MotionEvent arg0) {

      // initialize drag
      lastX = arg0.getX();
      dragging = true;
      gestureHandler.onTouchDown();
      return false;
    }
  }

  /**
   * Receives gestures from both detectors. It is implemented in configure.
   */
  private interface GestureHandler {
    void onScaleStart();

    void onZoom(float focusX, float dSpan, boolean fromUser);

    void onTouchDown();

    void onScroll(float dx);

    void onTap(float pressX);

    void onTouchUp();

    boolean isScaling();
  }

  private GestureDetector gestureDetector;
  private ScaleGestureDetector scaleDetector;

  private Bitmap flippedArrowBitmap;
  private Bitmap arrowBitmap;

  private float offsetX;
  /**
   * Gap in pixels between neighbouring days. configure replaces it with twice the arrow bitmap
   * height.
   */
  private float arrowWidth = 36;
  /**
   * Width of the opaque edges of the range highlight: 2 dp in pixels.
   */
  private final float handleWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

  private Context context;

  private int viewWidth;
  private int viewHeight;
  private float scaledDensity;
  private float density;
  private boolean enabled = true;
  private boolean showUnavailable = true;
  TimelineDelegate delegate;

  private final Object recordsLock = new Object();
  private List<ArchiveRecord2> records;

  private Paint backgroundPaint;
  private Paint primaryRecordPaint;
  private Paint primaryStrokePaint;
  private Paint secondaryRecordPaint;
  private Paint secondaryStrokePaint;
  private Paint cursorPaint;
  private Paint textPaint;
  private Paint labelPaint;
  private Paint rangePaint;
  private Paint tickPaint;
  private Paint linePaint;

  private Bitmap primaryTile;
  private Bitmap secondaryTile;

  private int cursorColor;
  private int textColor;
  private int tickTextColor;
  private int labelBackgroundColor;
  private int tickColor;
  private int rangeColor;
  private int strokeWidth;

  private int loadAttempts;

  private long cursorTime;
  private int dayIndex;

  private GregorianCalendar calendar;
  private GestureHandler gestureHandler;
  private long touchDownTime;
  private float touchDownX;
  private float touchDownY;

  private long selectionStart = 0;
  private long selectionEnd = 0;
  private boolean drawingDate = true;

  /**
   * Integer.MAX_VALUE means no day's records are applied. Otherwise it is the dayIndex whose
   * records setRecords stored last.
   */
  private int lastRequestedDay = Integer.MAX_VALUE;
  private boolean clickDetected;
  private PointF lastTapPoint = new PointF();

  private Gateway gateway;

  /**
   * Packed as ARGB, this default has a zero alpha channel.
   */
  private int backgroundColor = 0xFFFFFF;

  private final TickScale tickScale = new TickScale();

  /**
   * Result of the last duration check, returned unchanged until the next recompute.
   */
  boolean durationOverflow = false;

  /**
   * Play time of the last duration check. 0 forces the next check to recompute.
   */
  long lastCheckTime = 0;

  private String archiveId = "";

  private Integer archiveType = 0;

  /** Records cache to reduce load. */
  private ArchiveRecordsCache archiveCache;

  private Timer updateTimer;

  /** Delay between archive update loads. */
  private long updateIntervalMs;

  /** Time of the last update for each requested timestamp. */
  private Map<Long, Long> lastUpdateTimes = new HashMap<Long, Long>();

  private RectF labelRect = new RectF();

  /**
   * Records used for playback lookups. After a day switch they may belong to a different day than
   * records.
   */
  private List<ArchiveRecord2> playingRecords;

  private final Object playingLock = new Object();

  private double scaleFactor = 1d;

  /**
   * Initializes a new instance of the Timeline view.
   *
   * @param ctxt the Context the view is running in
   * @param attrs the AttributeSet of Timeline View
   */
  public Timeline(Context ctxt, AttributeSet attrs) {
    super(ctxt, attrs);
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
  }

  /**
   * Draw selected range.
   *
   * @param canvas destination canvas
   */
  private void drawSelection(Canvas canvas) {
    // A zero at either end means no selection.
    if (selectionStart != 0 && selectionEnd != 0) {
      drawRangeHighlight(canvas, offsetX, offsetX + dayWidth, dayIndex);
    }
  }

  private float dayWidth;

  /**
   * Maps new gateway, context and settings to this Timeline.
   *
   * @param gateway gateway
   * @param context context used for resources and the records cache
   * @param arrowBitmap arrow drawable
   * @param primaryTileDrawable tile for available records
   * @param secondaryTileDrawable tile for unavailable records
   * @param cursorColor time cursor color
   * @param textColor date label text color
   * @param labelBackgroundColor date label background
   * @param tickTextColor text next to tick marks and arrows
   * @param tickColor tick, arrows, separator color
   * @param rangeColor range markers color
   * @param strokeWidth tile stroke width
   * @param updateIntervalMs archive update interval
   * @param eventsUpdatePeriod not used by the view
   * @param archiveId archive ID (to use in archive cache)
   * @param archiveType archive type (to use in archive cache)
   * @param delegate timeline delegate to handle callbacks
   */
  public void configure(Gateway gateway, Context context, Bitmap arrowBitmap, Bitmap primaryTileDrawable, Bitmap secondaryTileDrawable, int cursorColor, int textColor,
                        int labelBackgroundColor, int tickTextColor, int tickColor, int rangeColor, int strokeWidth,
                        long updateIntervalMs, int eventsUpdatePeriod, String archiveId, int archiveType, TimelineDelegate delegate) {
    // Must run before any other use: getGateway throws IllegalStateException until then, and
    // dayStartMillis returns 0 while calendar is null.
    this.gateway = gateway;
    this.context = context;
    this.arrowBitmap = arrowBitmap;
    this.primaryTile = primaryTileDrawable;
    this.secondaryTile = secondaryTileDrawable;
    this.cursorColor = cursorColor;
    this.textColor = textColor;
    this.labelBackgroundColor = labelBackgroundColor;
    this.tickTextColor = tickTextColor;
    this.tickColor = tickColor;
    this.rangeColor = rangeColor;
    this.strokeWidth = strokeWidth;
    this.updateIntervalMs = updateIntervalMs;
    this.delegate = delegate;
    this.archiveId = archiveId;
    this.archiveType = archiveType;

    if (arrowBitmap != null) {
      int bitmapWidth = arrowBitmap.getWidth();
      int bitmapHeight = arrowBitmap.getHeight();
      // Reserves twice the bitmap height for the arrow. Without a bitmap, arrowWidth stays at 36
      // px.
      this.arrowWidth = bitmapHeight * 2;

      Matrix flipMatrix = new Matrix();
      // Rotated copy used as the arrow for the next day.
      flipMatrix.postRotate(180);
      flippedArrowBitmap = Bitmap.createBitmap(this.arrowBitmap, 0, 0, bitmapWidth, bitmapHeight, flipMatrix, true);
    }

    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    this.scaledDensity = metrics.scaledDensity;
    this.density = metrics.density;

    getGateway().getLogger().info(String.format("Screen density dpi:%d, factor:%.2f, density:%.2f", metrics.densityDpi, this.scaledDensity, this.density));
    // The calendar holds the moment of configuration, not midnight. Every day index is a whole-day
    // step from that moment.
    calendar = new GregorianCalendar();
    dayIndex = 0;
    cursorTime = 0;

    // Relies on scaledDensity and the tile bitmaps assigned above.
    initPaints(context);

    gestureDetector = new GestureDetector(context, new GestureListener());
    scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

    // Bridges both detectors to the view. touching is true from a pinch start until the next DOWN
    // or UP, and isScaling reports it.
    gestureHandler = new GestureHandler() {

      public boolean touching = false;

      @Override
      public void onScaleStart() {
        touching = true;
      }

      @Override
      public void onZoom(float focusX, float dSpan, boolean fromUser) {
        // Reads as (a && b) || (c && d): zoom in only below 240 and zoom out only above 1.
        if (scaleFactor > 1 && dSpan < 0 || scaleFactor < 240 && dSpan > 0) {
          double scale = applyZoom(dSpan, fromUser);
          applyScaleFactor(focusX, scale);
        }
      }

      @Override
      public void onTouchDown() {
        touching = false;
      }

      @Override
      public void onScroll(float dx) {
        // restrict scrolling to next day if current day is selected
        if (dayIndex != 0 || offsetX + dayWidth + dx >= viewWidth) {
          offsetX += dx;
          getGateway().getLogger().debug(String.format("timeline swipe: dx=%f; current base: %f", dx, offsetX));
          postInvalidateLater();
        }
      }

      @Override
      public void onTap(float pressX) {

        getGateway().getLogger().debug(null);

        // convert press position into timestamp
        long dayStart = dayStartMillis(dayIndex);
        Long timeStart = TimeUtils.startOfDay(dayStart);
        Long timeEnd = TimeUtils.endOfDay(dayStart);

        // add margins and use pixels
        double start = offsetX + 16 * scaledDensity;
        double end = offsetX + dayWidth - 16 * scaledDensity;

        // Linear map from the margin-to-margin pixels onto the span between TimeUtils.startOfDay
        // and TimeUtils.endOfDay.
        long timestamp = (long) (timeStart + (timeEnd - timeStart) * ((pressX - start) / (end - start)));

        // check if the record is known at this time
        int recordIdx = findSelectedRecordIndex(timestamp);
        ArchiveRecord2 record = null;

        // Wherever both locks are held, recordsLock is taken before playingLock.
        synchronized (recordsLock) {
          if (recordIdx != -1) {
            record = records.get(recordIdx);
            if (!record.isAvailable() && !showUnavailable) {
              // user cant see if this record exists
              record = null;
            }

            if (record != null) {
              synchronized (playingLock) {
                // Playback now shares the selected day's list object. A later day switch replaces
                // records but leaves playback on this list.
                playingRecords = records;
              }
            }
          }
        }

        if (delegate != null && record != null) {
          // if the tapped time is inside the record, don't shift time
          boolean selected = ArchiveRecordUtils.contains(record, timestamp);
          // If the tap falls in a gap, the following record was found, and playback starts at that
          // record's start.
          delegate.onRecordSelected(record, recordIdx, !selected ? record.getStartDate().getTime() : timestamp, true);
        }
      }

      @Override
      public boolean isScaling() {
        return touching;
      }

      @Override
      public void onTouchUp() {

        boolean swiped = false;

        touching = false;

        // "snap threshold"
        float threshold = 150 * density;

        // if "view box" is left of the "snap to previous day" threshold, animate "slide right"
        if (offsetX > threshold) {
          slideToPreviousDay();
          swiped = true;
        }

        // if "view box" gets right of the "snap to next day" threshold, animate "slide left"
        else if (Float.compare(offsetX + dayWidth, viewWidth - threshold) < 0) {

          // Today has no next day, so releasing past the threshold resets to the unzoomed full day
          // instead.
          if (dayIndex == 0) {
            resetView();
          } else {
            slideToNextDay();
            swiped = true;
          }

        } else if (offsetX > 0) {
          snapToLeft();
        } else if (Float.compare(offsetX + dayWidth, viewWidth) < 0) {
          snapToRight();
        }

        // A tap is ignored when the same release also switched days.
        if (!swiped && clickDetected) {

          getGateway().getLogger().debug("click detected");

          // onTap runs before the label test, so a tap on the date label also selects the record
          // under it.
          onTap(lastTapPoint.x);

          if (drawingDate) {
            // check if date label is pressed
            if (labelRect.contains(lastTapPoint.x, lastTapPoint.y)) {
              delegate.onDateLabelClicked();
            }
          }
        }

        getGateway().getLogger().debug("slide detected: " + swiped);

        // request redraw
        postInvalidateLater();
      }
    };
  }

  /**
   * Checks if the currently selected day is today.
   *
   * @return true, if the currently selected day is today.
   */
  public boolean isToday() {
    // Day index 0 is the day of the configuration moment.
    return dayIndex == 0;
  }

  /**
   * Should be called when parent Activity has paused.
   */
  public void onPause() {
    cancelUpdater();
  }

  public void onStart() {
  }

  public void onResume() {
  }

  /**
   * Call to activate cursor at current position.
   *
   * @param timestamp time of the current position
   *
   * @return index of the selected record or -1 if there is none.
   */
  public int selectRecordAtTime(long timestamp) {

    int recordIndex = findSelectedRecordIndex(timestamp);
    ArchiveRecord2 record = null;

    synchronized (recordsLock) {
      if (recordIndex != -1) {
        record = records.get(recordIndex);
      }

      if (record != null) {
        synchronized (playingLock) {
          playingRecords = records;
        }
      }
    }

    if (delegate != null) {
      if (record != null) {
        // if the time is inside the record, don't shift time
        boolean selected = ArchiveRecordUtils.contains(record, timestamp);
        delegate.onRecordSelected(record, recordIndex, !selected ? record.getStartDate().getTime() : timestamp, false);
      } else {
        // notify about "no video"
        delegate.onNoRecord(timestamp);
      }
    }

    lastCheckTime = 0;

    return recordIndex;
  }

  /**
   * Retrieves currently selected day index.
   *
   * @return selected day index.
   */
  public int getSelectedDayIndex() {
    return dayIndex;
  }

  /**
   * Zooms the view one step in or out around its center.
   *
   * @param forwards true to zoom in, false to zoom out.
   */
  public void scrollStep(boolean forwards) {
    if (enabled) {
      float focusX = viewWidth / 2f;
      // An eighth of the view width: zooming in from scale 1 multiplies dayWidth by 1.125.
      float dSpan = viewWidth / 8f;
      dSpan *= forwards ? 1 : -1;
      gestureHandler.onZoom(focusX, dSpan, false);
    }
  }

  /**
   * Changes the view to draw the given record range.
   *
   * @param startTime - the starting timestamp of the range
   * @param endTime - the ending timestamp of the range
   */
  public void showRange(long startTime, long endTime) {

    if (startTime > endTime) {
      throw new IllegalArgumentException("from cannot be larger then to");
    }

    // Both ends zero means no range, so the whole day is shown.
    if (startTime == 0 && endTime == 0) {
      resetView();
      return;
    }

    if (!enabled) {
      return;
    }

    // Calculates the day index difference from startTime to current day
    Calendar current = Calendar.getInstance();
    Calendar stamp = Calendar.getInstance();
    stamp.setTimeInMillis(startTime);

    int newIndex = (int) Math.round((TimeUtils.startOfDay(stamp.getTimeInMillis()) - TimeUtils.startOfDay(current.getTimeInMillis())) / MILLIS_PER_DAY);

    // For the same day the records stay and only the view resets; another day is reloaded.
    if (newIndex == dayIndex) {
      resetView();
    } else {
      switchToDay(newIndex);
    }

    // resetView has put dayWidth back to viewWidth, so applying scaleFactor as the step gives an
    // absolute zoom. Focus 0 keeps the left edge in place.
    this.scaleFactor = zoomForRange(startTime, endTime);
    delegate.onScaleChanged(this.scaleFactor, false);

    long dayStart = TimeUtils.startOfDay(dayStartMillis(dayIndex));
    applyScaleFactor(0, this.scaleFactor);

    // Midpoint of the range in milliseconds since midnight. For example, 10:00 to 10:20 centres on
    // 10:10.
    double center = (startTime - dayStart + endTime - dayStart) / 2d;
    centerOnTime((long) center);
  }

  /**
   * Returns the time of the last records update or 0(zero) if no updates were performed.
   *
   * @return the time of the last records update.
   */
  public Long getDayLastUpdate() {
    return getLastUpdateTime(getDayStart());
  }

  /** Sets a timer to reload archive records for given day. */
  public void scheduleUpdate(long delay, final long dayTimestamp) {
    // Only one updater exists at a time.
    cancelUpdater();

    // For today, loading repeats every updateIntervalMs after the first delay, on the Timer's
    // thread; Timer rejects a period that is not positive. A past day loads once, immediately, on
    // the caller's thread.
    if (isToday()) {
      updateTimer = new Timer("ArchiveRecordsUpdater");
      updateTimer.schedule(new TimerTask() {

        @Override
        public void run() {
          getGateway().getLogger().debug("archive-update: auto started");
          loadArchiveRecords(dayTimestamp);
          getGateway().getLogger().debug("TIMELINE_UPDATER: " + new Date(dayTimestamp) + " tried by timer");
        }
      }, delay, updateIntervalMs);
    } else {
      loadArchiveRecords(dayTimestamp);
      getGateway().getLogger().debug("TIMELINE_UPDATER: " + new Date(dayTimestamp) + " tried for old date");
    }
  }

  /**
   * Stops update timer.
   */
  public void cancelUpdater() {
    if (updateTimer != null) {
      updateTimer.cancel();
      updateTimer.purge();
      // A cancelled Timer cannot be scheduled again, so scheduleUpdate creates a new one each
      // time.
      updateTimer = null;

      getGateway().getLogger().debug("mArchiveRecordsUpdateTimer cancelled.");
    }
  }

  /**
   * Animates the transition to the previous day.
   */
  public void slideToPreviousDay() {

    // Slides the day fully off to the right, then shows the previous day with its right end at the
    // view's right edge, continuing the drag.
    animateOffset(offsetX, dayWidth, new Runnable() {

      @Override
      public void run() {
        // The delegate hears of the switch before dayIndex changes.
        delegate.onDaySwitched(-1);
        dayIndex -= 1;

        getGateway().getLogger().debug(String.format("switched to PREV, day index: %d", dayIndex));
        synchronized (recordsLock) {
          // Old records are dropped so one day's records are never drawn on another.
          records = null;
        }

        offsetX = viewWidth - dayWidth;
        notifyDayChanged();
      }
    });
  }

  /**
   * Animates the transition to the next day.
   */
  public void slideToNextDay() {

    // Slides the day fully off to the left, then shows the next day from its start.
    animateOffset(offsetX, -dayWidth, new Runnable() {

      @Override
      public void run() {
        delegate.onDaySwitched(1);
        dayIndex += 1;

        getGateway().getLogger().debug(String.format("switched to NEXT, day index: %d", dayIndex));
        synchronized (recordsLock) {
          records = null;
        }

        offsetX = 0;
        notifyDayChanged();
      }
    });
  }

  /**
   * Resets offset, width and zoom of the view.
   */
  private void resetView() {
    offsetX = 0;
    dayWidth = viewWidth;
    scaleFactor = 1.0;
  }

  /**
   * Switches to the given day and reloads its records.
   *
   * @param newIndex index of the day (0 = today)
   */
  public void switchToDay(int newIndex) {
    dayIndex = newIndex;

    getGateway().getLogger().debug(String.format("switched to day index: %d", dayIndex));
    synchronized (recordsLock) {
      records = null;
    }

    resetView();
    notifyDayChanged();
  }

  /**
   * Restores the default background color.
   */
  public void resetBackgroundColor() {
    this.backgroundColor = 0xFFFFFF;
    onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
  }

  /**
   * Loads archive records for a single day. The day will contain the requested timestamp.
   *
   * @param requestTime time to load record for
   */
  public void loadArchiveRecords(final long requestTime) {

    if (!enabled) {
      // timeline is disabled - ignore call
      return;
    }

    getGateway().getLogger().debug(null);

    // remember the requested day
    setDate(TimeUtils.startOfDay(requestTime));

    getGateway().getLogger().debug(null);

    long currentStamp = System.currentTimeMillis();

    // check timeout
    if (isCurrentDay() && currentStamp - getLastUpdateTime(requestTime) <= updateIntervalMs) {

      getGateway().getLogger().debug("archive-update ignored for day #" + dayIndex);

      // drop off
      return;
    }

    // The time is stored before the request is sent, so a failed or abandoned request still opens
    // a new interval.
    lastUpdateTimes.put(requestTime, currentStamp);

    SyncedEntityCache.CachedEntries cached = getOrCreateArchiveRecordsCache().getEntries(getDayStart());

    // Cached records are shown at once, and the request below still goes out to refresh them. An
    // empty cache entry is applied as an empty list.
    if (cached.hasData()) {
      List<ArchiveRecord2> list = cached.isEmptyDay ? new ArrayList<ArchiveRecord2>() : new ArrayList<ArchiveRecord2>(cached.getItems());

      for (ArchiveRecord2 o : list) {
        getGateway().getLogger().debug("IArchiveRecord for time: " + new Date(requestTime) + ", record: " + o.getId());
      }

      applyRecords(true, list);

      getGateway().getLogger().debug("ArchiveRecordsCache - records gained from cache, size: " + list.size());
    }

    // Records count as already shown if the cache had them or this day was applied before.
    boolean wasShown = cached.hasData() || isCurrentDay();

    getGateway().getLogger().debug("ArchiveRecordsCache - update records");

    if (delegate != null) {
      delegate.onRecordsLoading(wasShown);
    }

    Date start = new Date(TimeUtils.startOfDay(requestTime));
    Date end = new Date(TimeUtils.endOfDay(requestTime));

    // Captured so the callback can tell whether the user moved to another day in the meantime.
    final long day = getDayStart();

    // While the gateway is unavailable the periodic updater is stopped. onRecordsLoading has
    // already been sent by this point.
    if (!getGateway().isAvailable()) {
      onPause();
      return;
    }

    final CameraId cameraId = new CameraId(archiveId, archiveType);
    ArchiveRequest request = getGateway().requestArchive(cameraId.toString(), start, end);

    ArchiveRequest.Callback callback = new ArchiveRequest.Callback<List<ArchiveRecord2>>() {

      @Override
      public void onFailure(ArchiveRequest<List<ArchiveRecord2>> rq, ArchiveRequest.RequestError error) {
        String logLine;
        // Failures reach the delegate only while this day has no applied records. Otherwise the
        // shown records are kept and the failure is only logged.
        if (!isCurrentDay()) {
          loadAttempts++;
          getGateway().getLogger().debug(String.format("Getting arch, attempt:%d failed", loadAttempts));

          resetRequestedDay();

          if (delegate != null) {
            delegate.onRecordsLoadFailed(wasShown, error);
          }
          loadAttempts = 0;
          logLine = "show";
        } else {
          logLine = "ignored" + "[ arch=" + lastRequestedDay + ", di=" + dayIndex + "]";
        }
        getGateway().getLogger().debug("archive-update failed: " + rq + ", " + logLine + " " + "error[" + (error != null ? error.toString() : "{null}") + "]");

        getGateway().getLogger().debug("TIMELINE_UPDATER: " + new Date(requestTime) + " onFailed");
      }

      @Override
      public void onSuccess(ArchiveRequest<List<ArchiveRecord2>> rq, List<ArchiveRecord2> response) {

        loadAttempts = 0;

        final long currentDay = getDayStart();

        // The response is cached under the requested day even if that day is no longer shown.
        if (archiveCache != null) {
          archiveCache.storeRecords(response, day);
        }

        // Applied only if the user is still on the requested day.
        if (TimeUtils.isSameDay(day, currentDay)) {
          applyRecords(wasShown, response);
        } else {
          getGateway().getLogger().debug("archive-update success: " + rq + ", ignored");
        }

        getGateway().getLogger().debug("TIMELINE_UPDATER: " + new Date(requestTime) + " onSuccess");
      }
    };

    getGateway().getLogger().debug("archive-update prepared: " + request);

    request.enqueue(callback);

    getGateway().getLogger().debug("TIMELINE_UPDATER: " + new Date(requestTime) + " enqueued");
  }

  /**
   * Sets time timing cursor and invalidates view.
   *
   * @param timestamp of cursor time
   */
  public void setCursorTime(long timestamp) {
    cursorTime = timestamp;
    postInvalidateLater();
  }

  /**
   * Removes all records of the selected and the playing day.
   */
  public void clearRecords() {
    synchronized (recordsLock) {
      if (records != null) {
        records.clear();
      }
    }

    synchronized (playingLock) {
      if (playingRecords != null) {
        playingRecords.clear();
      }
    }
  }

  /**
   * Returns the timestamp of the selected day (according to what the calendar is set to).
   *
   * @return the timestamp of the day start
   */
  public long getDayStart() {
    // Returns the configuration moment moved by dayIndex days, not midnight. Callers that need
    // midnight pass it through TimeUtils.startOfDay.
    return dayStartMillis(dayIndex);
  }

  /**
   * Returns last record of the day.
   *
   * @return the last record or {@code null} if there are no records
   */
  public ArchiveRecord2 getLastRecord() {
    synchronized (recordsLock) {
      if (records != null && !records.isEmpty()) {
        return records.get(records.size() - 1);
      }
      return null;
    }
  }

  /**
   * Lazy-initialize archive records cache to cut down archive load operations.
   */
  ArchiveRecordsCache getOrCreateArchiveRecordsCache() {

    if (archiveCache == null) {
      // One cache per archive ID and archive type.
      archiveCache = new ArchiveRecordsCache(gateway, context, archiveId + "-" + archiveType);
    }
    return archiveCache;
  }

  /**
   * Retrieves current zoom factor.
   *
   * @return current zoom factor.
   */
  public double getScaleFactor() {
    return scaleFactor;
  }

  /**
   * Converts a zoom percent into a scale factor.
   *
   * @param percent percents of maximum (0 to 100)
   *
   * @return scale to set
   */
  private double scaleFromPercent(double percent) {
    // eliminate float crop
    return percent / 100 * 239 + 1 + 0.0001;
  }

  /**
   * Returns the index of a record playing at the specified time.
   *
   * @param timestamp time to check archive
   *
   * @return record index or -1 if there is none
   *
   * @see #findSelectedRecordIndex(long)
   */
  public int findPlayingRecordIndex(long timestamp) {
    return findRecordIndex(timestamp, false);
  }

  /*
  * Draws the "current day" Timeline snapshot.
  * @see android.view.View#onDraw(android.graphics.Canvas)
  */
  @Override
  protected void onDraw(Canvas canvas) {
    drawBackground(canvas);
    drawRecords(offsetX, offsetX + dayWidth, canvas);
    drawTimeAxis(canvas);
    drawSelection(canvas);
    drawCursor(offsetX, offsetX + dayWidth, canvas);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    float resizeFactor = 0;

    // On the first layout viewWidth is 0, so the factor stays 0 and offsetX becomes 0. Otherwise
    // the offset scales with the width: going from 1000 to 500 px turns an offset of -300 into
    // -150.
    if (viewWidth != 0) {
      // keep the offset proportional to the new width
      resizeFactor = (float) w / viewWidth;
    }

    viewWidth = w;
    viewHeight = h;

    // The background paint is rebuilt here, which is why both background color setters call this
    // with the current size.
    backgroundPaint = new Paint();
    backgroundPaint.setAntiAlias(true);
    backgroundPaint.setColor(backgroundColor);

    offsetX *= resizeFactor;
    // dayWidth follows the stored zoom.
    dayWidth = (float) (viewWidth * scaleFactor);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Starts as true, so a disabled timeline still consumes every touch event without acting on
    // it.
    boolean eaten = true;

    if (enabled) {
      int action = event.getAction();
      getGateway().getLogger().debug(String.format("action: %d", event.getAction()));

      // a click is a DOWN and UP within 1000 ms and 15 dp
      if (action == MotionEvent.ACTION_DOWN) {
        touchDownTime = System.currentTimeMillis();
        touchDownX = event.getX();
        touchDownY = event.getY();

        clickDetected = false;
        if (delegate != null) {
          delegate.onUserInteraction();
        }
        // DOWN is left unconsumed so the gesture detector sees it and starts a drag in onDown.
        eaten = false;
      } else if (action == MotionEvent.ACTION_UP) {

        long now = System.currentTimeMillis();
        // getTouchDistance returns dp, so the 15 threshold does not depend on screen density.
        if (now - touchDownTime < 1000 && (getTouchDistance(touchDownX, touchDownY, event.getX(), event.getY())) < 15) {
          clickDetected = true;
          lastTapPoint.set(event.getX(), event.getY());
          // A click's UP is kept from the gesture detector. onTouchUp runs for every UP and
          // performs the tap itself.
          eaten = true;
        } else {
          eaten = false;
        }

        gestureHandler.onTouchUp();
      } else {
        eaten = false;
      }

      // While a pinch is active the drag detector is bypassed, so scrolling does not fight the
      // zoom.
      if (!eaten && !gestureHandler.isScaling()) {
        eaten = gestureDetector.onTouchEvent(event);
      }

      // The gesture listener always returns false, so the scale detector receives every event not
      // taken as a click.
      if (!eaten) {
        try {
          eaten = scaleDetector.onTouchEvent(event);
        } catch (Exception e) {
          // Exceptions from the scale detector are logged and the event counts as not consumed.
          getGateway().getLogger().error(String.format("ScaleDetector: %s", e.getLocalizedMessage()));
        }
      }
    }

    return eaten;
  }

  /**
   * Returns the index of a record visible at the specified time.
   *
   * @param timestamp time to check archive
   *
   * @return record index or -1 if there is none
   *
   * @see #findPlayingRecordIndex(long)
   */
  public int findSelectedRecordIndex(long timestamp) {
    return findRecordIndex(timestamp, true);

  }

  /**
   * Reloads current day.
   */
  public void reloadCurrentDay() {
    scheduleUpdate(0, getDayStart());
  }

  /**
   * Reloads specified day.
   *
   * @param dayTimestamp will load archive onto specified day
   */
  public void reloadDay(long dayTimestamp) {
    scheduleUpdate(0, dayTimestamp);
  }

  /**
   * Sets delay between mArchiveRecordsUpdateTimer calls
   *
   * @param updateInterval delay between archive update calls
   */
  public void setArchiveRecordsUpdateInterval(long updateInterval) {
    this.updateIntervalMs = updateInterval;
  }

  @Override
  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
    onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
  }

  /**
   * Selects the day that contains the given timestamp.
   *
   * @param timeStamp timestamp within the day
   */
  public void setDate(long timeStamp) {
    // Only times before the configuration moment are accepted; later ones are logged and ignored.
    if (timeStamp < calendar.getTimeInMillis()) {
      // The cast truncates toward zero. With the calendar at 15:00 today, yesterday's midnight is
      // 39 h earlier (1.625 days) and gives -1; today's midnight gives 0.
      int newIndex = (int) -((calendar.getTimeInMillis() - timeStamp) / MILLIS_PER_DAY);
      if (newIndex != dayIndex) {
        dayIndex = newIndex;

        getGateway().getLogger().debug(String.format("New day index: %d.", dayIndex));
        postInvalidateLater();
      }
    } else {
      getGateway().getLogger().debug("wrong timestamp passed");
    }
  }

  /**
   * Set Timeline delegate object.
   *
   * @param delegate delegate to receive callbacks
   */
  public void setDelegate(Timeline.TimelineDelegate delegate) {
    this.delegate = delegate;
  }

  /**
   * Enables or disables timeline records and archive records update.
   *
   * When timeline is disabled, onTouchEvent(..) does not handle user input and loadArchiveRecords(..) drops off.
   *
   * @param enable represents whether timeline receiver must be enabled
   */
  @Override
  public void setEnabled(boolean enable) {
    enabled = enable;
  }

  /**
   * Updates flag to draw the Date.
   *
   * @param drawingDate flag to draw the Date.
   */
  public void setIsDrawingDate(boolean drawingDate) {
    this.drawingDate = drawingDate;
  }

  /**
   * Updates the flag of displaying unavailable records.
   *
   * @param show true if flag indicates unavailable records should be shown, false otherwise
   */
  public void setNeedToDrawUnAvailableRecords(boolean show) {
    showUnavailable = show;
    invalidate();
  }

  /**
   * Sets up the selected day index.
   */
  public void setSelectedDayIndex(int index) {
    dayIndex = index;
  }

  /**
   * Returns a playing record by its index.
   *
   * @param currentIndex index of the record
   *
   * @return the record or null if the index is out of range
   */
  public ArchiveRecord2 getPlayingRecordAt(int currentIndex) {
    return getRecordAt(currentIndex, false);
  }

  /**
   * Checks if the duration of playing records exceeded the given limit.
   *
   * @param timeLimit at which switch to the next record
   * @param startTime checking is stopped at this timestamp
   *
   * @return true if record play time was over, false otherwise
   */
  public boolean checkRecordDuration(long timeLimit, long startTime) {

    // lock here when user selects new day
    synchronized (recordsLock) {
      // Recomputes at most once per second of advancing play time and returns the previous result
      // in between. selectRecordAtTime clears lastCheckTime to force a recompute.
      if (startTime - lastCheckTime > 1000) {

        int recordIndex = findPlayingRecordIndex(startTime);
        durationOverflow = false;

        if (recordIndex != -1) {

          long playTime = 0;

          // Sums the remaining play time from the current record onward and stops at the first
          // overflow; gaps between records are not counted. A 10-minute record from 10:00 played
          // at 10:04, followed by a 5-minute record, gives 6 + 5 = 11 minutes, which exceeds an
          // 8-minute limit.
          for (int idx = recordIndex; idx < playingRecords.size() && !durationOverflow; idx++) {

            ArchiveRecord2 rec = playingRecords.get(idx);
            playTime += rec.getDuration();

            if (idx == recordIndex) {
              // correct first record
              playTime -= startTime - rec.getStartDate().getTime();
            }

            durationOverflow = playTime > timeLimit;
          }

          lastCheckTime = startTime;
        }

      }
      return durationOverflow;
    }
  }

  /**
   * Sets range to be highlighted.
   *
   * @param from timestamp to start highlight at
   * @param to timestamp to end highlight at
   */
  public void setVisibleRange(long from, long to) {

    if (from > to) {
      throw new IllegalArgumentException("from is larger then to");
    }

    selectionStart = from;
    selectionEnd = to;
    invalidate();
  }

  /**
   * Inits paints according to the preferences.
   *
   * @param context to init setting from
   */
  private void initPaints(Context context) {
    BitmapShader primaryShader = makeTileShader(primaryTile);
    BitmapShader secondaryShader = makeTileShader(secondaryTile);

    primaryRecordPaint = makeTexturePaint(primaryShader);
    primaryStrokePaint = makeStrokePaint(primaryShader);

    secondaryRecordPaint = makeTexturePaint(secondaryShader);
    secondaryStrokePaint = makeStrokePaint(secondaryShader);

    cursorPaint = new Paint();
    cursorPaint.setColor(cursorColor);
    cursorPaint.setStyle(Style.FILL);
    cursorPaint.setStrokeWidth(0.0f);
    cursorPaint.setAntiAlias(true);

    textPaint = new Paint();
    textPaint.setColor(textColor);
    textPaint.setStyle(Style.FILL);
    textPaint.setAntiAlias(true);
    textPaint.setTextSize(14 * scaledDensity);
    textPaint.setTypeface(Typeface.create("Helvetica", Typeface.NORMAL));

    labelPaint = new Paint();
    labelPaint.setColor(labelBackgroundColor);
    labelPaint.setStyle(Style.FILL);
    labelPaint.setAntiAlias(true);

    rangePaint = new Paint();
    rangePaint.setColor(rangeColor);
    rangePaint.setStyle(Style.FILL);

    tickPaint = new Paint();
    tickPaint.setColor(tickTextColor);
    tickPaint.setStyle(Style.FILL);
    tickPaint.setAntiAlias(true);
    tickPaint.setStrokeWidth(0);
    tickPaint.setTextSize(12 * scaledDensity);

    linePaint = new Paint();
    linePaint.setColor(tickColor);
    linePaint.setStyle(Style.FILL);
    linePaint.setStrokeWidth(0);
  }

  private void postInvalidateLater() {
    // Posting defers invalidate to the UI thread, so this can be called from timer and request
    // callbacks.
    post(new Runnable() {
      @Override
      public void run() {
        invalidate();
      }
    });
  }

  /**
   * Returns the current zoom level in percent of the maximum.
   *
   * @return zoom percent
   */
  private double getZoomPercent() {
    // Inverse of scaleFromPercent: scale 1 is 0 % and scale 240 is 100 %. tickScaleFor picks its
    // band from this value.
    return (scaleFactor - 1.0) / 239.0 * 100.0;
  }

  /**
   * Returns the width of one hour in pixels.
   *
   * @return pixels per hour
   */
  private double getPixelsPerHour() {
    // Hours share the day width less both margins. For example, 1000 px at scaledDensity 2 gives
    // (1000 - 64) / 24 = 39 px per hour.
    return (dayWidth - scaledDensity * 32.0F) / 24.0;
  }

  /**
   * Creates struct with parameters for tick painting. Adjusts them according to current zoom level.
   *
   * @param zoomPercent the current zoom level
   *
   * @return scale configuration to use for painting
   */
  private TickScale tickScaleFor(double zoomPercent) {
    // Every call overwrites and returns the same shared instance, so read it before calling again.
    final TickScale res = tickScale;

    if (zoomPercent >= 0 && zoomPercent < 0.5f) {

      res.divisor = 1;
      res.majorInterval = 2;
      res.midInterval = 0;
      res.minorOffset = -1;
      res.labelMinutes = 240;
      res.labelInterval = 4;

    } else if (zoomPercent >= 0.5f && zoomPercent < 1.5f) {

      res.divisor = 2;
      res.majorInterval = 4;
      res.midInterval = 2;
      res.minorOffset = 0;
      res.labelMinutes = 120;
      res.labelInterval = 4;

    } else if (zoomPercent >= 1.5f && zoomPercent < 4f) {

      res.divisor = 6;
      res.majorInterval = 6;
      res.midInterval = 3;
      res.minorOffset = 0;
      res.labelMinutes = 60;
      res.labelInterval = 6;

    } else if (zoomPercent >= 4f && zoomPercent < 8f) {

      res.divisor = 12;
      res.majorInterval = 6;
      res.midInterval = 3;
      res.minorOffset = 0;
      res.labelMinutes = 30;
      res.labelInterval = 6;

    } else if (zoomPercent >= 8f && zoomPercent < 30f) {

      res.divisor = 60;
      res.majorInterval = 10;
      res.midInterval = 5;
      res.minorOffset = 0;
      res.labelMinutes = 10;
      res.labelInterval = 10;

    } else if (zoomPercent >= 30 && zoomPercent < 75f) {

      res.divisor = 120;
      res.majorInterval = 10;
      res.midInterval = 2;
      res.minorOffset = 0;
      res.labelMinutes = 5;
      res.labelInterval = 10;

    } else {

      res.divisor = 360;
      res.majorInterval = 6;
      res.midInterval = 3;
      res.minorOffset = 0;
      res.labelMinutes = 1;
      res.labelInterval = 6;
    }

    return res;
  }

  private float getTouchDistance(float x1, float y1, float x2, float y2) {
    float deltaX = x1 - x2;
    float deltaY = y1 - y2;
    float distancePx = (float) Math.sqrt((deltaX * deltaX + deltaY * deltaY));
    return pxToDp(distancePx);
  }

  private Gateway getGateway() {
    if (gateway == null) {
      throw new IllegalStateException("Timeline must be initialized first.");
    } else {
      return gateway;
    }
  }

  /**
   * Returns shader to use for filling tiles.
   *
   * @param tileBitmap bitmap to repeat
   *
   * @return {@link BitmapShader}
   */
  private BitmapShader makeTileShader(Bitmap tileBitmap) {
    return new BitmapShader(tileBitmap, TileMode.REPEAT, TileMode.REPEAT);
  }

  /**
   * Creates paint configured for texture fill.
   *
   * @param shader shader to get texture from
   *
   * @return configured {@link Paint}
   */
  private Paint makeTexturePaint(BitmapShader shader) {
    Paint paint = new Paint();
    paint.setShader(shader);
    return paint;
  }

  /**
   * Creates paint configured for texture-scaled outline.
   *
   * @param shader shader to get texture from
   *
   * @return configured {@link Paint}
   */
  private Paint makeStrokePaint(BitmapShader shader) {
    Paint paint = makeTexturePaint(shader);
    paint.setStyle(Style.STROKE);
    paint.setStrokeWidth(strokeWidth);
    return paint;
  }

  /**
   * Converts specified number of pixels to density-independent pixels.
   *
   * @param dimensionInPixel dimension in pixels
   *
   * @return number of density-independent pixels
   */
  private float pxToDp(float dimensionInPixel) {
    return dimensionInPixel / density;
  }

  /**
   * Draws solid background.
   *
   * @param canvas current canvas
   */
  private void drawBackground(Canvas canvas) {
    canvas.drawPaint(backgroundPaint);
  }

  /**
   * Draws the day label centered vertically between the given bounds.
   *
   * @param startPx drawing start as position in pixels
   * @param endPx drawing end as position in pixels
   * @param dayIndex index of day to draw (0 = today)
   * @param canvas current canvas
   */
  private void drawDateLabel(float startPx, float endPx, int dayIndex, Canvas canvas) {

    if (textPaint == null) {
      // skip early cycles
      return;
    }
    // Draws date
    final float horizontalPadding = (int) (14 * scaledDensity);
    final float verticalPadding = (int) (4 * scaledDensity);

    final long time = dayStartMillis(dayIndex);
    final String dateText = TimeUtils.dayLabelFormat().format(new Date(time));

    // Gets the Bounds of the Date text in order to draw it
    final float textWidth = textPaint.measureText(dateText);

    // draw label
    if (drawingDate) {
      final float centerX = startPx + ((endPx - startPx) / 2f);
      final float textStartX = centerX - textWidth / 2;
      final float textEndY = viewHeight / 2 + textPaint.getTextSize() / 2;
      final float rectStartY = viewHeight / 2 - textPaint.getTextSize() / 2 - verticalPadding;
      final float rectEndX = centerX + textWidth / 2 + horizontalPadding;
      final float rectEndY = textEndY + verticalPadding * 2;
      // update selectable area which will react on clicks
      labelRect.set(textStartX - horizontalPadding, rectStartY, rectEndX, rectEndY);
      canvas.drawRoundRect(labelRect, 8, 8, labelPaint);
      canvas.drawText(dateText, textStartX, textEndY, textPaint);
    }
  }

  /**
   * Draws ticks and the date label for the current day and the visible parts of its neighbours.
   *
   * @param canvas current canvas
   */
  private void drawTimeAxis(Canvas canvas) {
    double pixelsPerHour = getPixelsPerHour();
    TickScale scale = tickScaleFor(getZoomPercent());
    drawTicks(offsetX, offsetX + dayWidth, pixelsPerHour, scale, dayIndex, canvas, false);
    if (drawingDate) {
      // The date label is centred on the view, not on the day, so it stays put while scrolling.
      drawDateLabel(0, viewWidth, dayIndex, canvas);
    }
    // A neighbouring day is drawn only when the gap beside the current day exceeds arrowWidth.
    // Each neighbour sits arrowWidth away from the current day.
    if (offsetX > arrowWidth) {
      drawTicks(offsetX - arrowWidth - dayWidth, offsetX - arrowWidth, pixelsPerHour, scale, dayIndex - 1, canvas, false);
    }
    if (offsetX + dayWidth + arrowWidth < viewWidth) {
      drawTicks(offsetX + dayWidth + arrowWidth, offsetX + dayWidth + arrowWidth + dayWidth, pixelsPerHour, scale, dayIndex + 1, canvas, true);
    }
  }

  /**
   * Render ticks on the timeline.
   *
   * @param startPx drawing start as position in pixels
   * @param endPx drawing end as position in pixels
   * @param pixelsPerHour width of an hour in pixels
   * @param scale tick scale
   * @param dayIndex day index, 0 for today
   * @param canvas current canvas
   * @param lastDay true when drawing the day after the current one
   */
  private void drawTicks(float startPx, float endPx, double pixelsPerHour, TickScale scale, int dayIndex, Canvas canvas, boolean lastDay) {

    final int majorHeight = (int) (6 * scaledDensity);
    final int midHeight = (int) (4.5 * scaledDensity);
    final int minorHeight = (int) (3 * scaledDensity);
    final float labelHeight = (int) (18 * scaledDensity);

    int tickHeight = 0;
    int tickCount = 0;

    // start labels at midnight
    Calendar tickCal = Calendar.getInstance(Locale.getDefault());
    // Only the hour and minute of this calendar reach the labels, so it starts at today's midnight
    // whichever day is drawn.
    tickCal.set(Calendar.HOUR_OF_DAY, 0);
    tickCal.set(Calendar.MINUTE, 0);
    tickCal.set(Calendar.SECOND, 0);
    tickCal.set(Calendar.MILLISECOND, 0);

    long time;
    String strTime;

    if (arrowBitmap != null) {

      float arrowTop;
      float arrowVerticalCenter;
      float textWidth;

      // lastDay marks the day after the current one: its arrow is the flipped bitmap and is
      // labelled with that day. Otherwise the arrow carries the previous day's date.
      if (lastDay) {

        // paint flipped arrow left of startPx, labelled with this day
        canvas.drawBitmap(flippedArrowBitmap, startPx - (int) (arrowWidth * 0.75), viewHeight / 2 - flippedArrowBitmap.getHeight() / 2, linePaint);
        arrowTop = viewHeight / 2 + arrowBitmap.getHeight();

        time = dayStartMillis(dayIndex);
        strTime = TimeUtils.dayLabelFormat().format(new Date(time));
        textWidth = tickPaint.measureText(strTime);

        arrowVerticalCenter = startPx - arrowWidth / 2 - textWidth / 2;
      } else {

        // paint arrow left of startPx, labelled with the previous day
        canvas.drawBitmap(arrowBitmap, startPx - (int) (arrowWidth * 0.75), viewHeight / 2 - arrowBitmap.getHeight() / 2, linePaint);
        arrowTop = viewHeight / 2 + arrowBitmap.getHeight();

        time = dayStartMillis(dayIndex) - 24 * 60 * 60 * 1000;
        strTime = TimeUtils.dayLabelFormat().format(new Date(time));
        textWidth = tickPaint.measureText(strTime);

        arrowVerticalCenter = startPx - arrowWidth / 2 - textWidth / 2;
      }

      canvas.drawText(strTime, arrowVerticalCenter, arrowTop + textPaint.getTextSize() / 2, tickPaint);
    } else {
      // Without an arrow bitmap, plain bars arrowWidth wide mark both day boundaries.
      canvas.drawRect(startPx - arrowWidth, 0, startPx, viewHeight, linePaint);
      canvas.drawRect(endPx, 0, endPx + arrowWidth, viewHeight, linePaint);
    }

    double tickIncrement = pixelsPerHour / scale.divisor;

    // provide more space to ticks
    float horizontalPadding = 16 * scaledDensity;
    double tickPos = startPx + horizontalPadding;
    // The small excess keeps the final tick at the day end from being lost to floating-point
    // error.
    double tickEnd = endPx - horizontalPadding + 0.001;          // avoid double crop off

    // Arrows or separator bars are always drawn; ticks and labels only when the date is drawn.
    if (!drawingDate) {
      return;
    }

    while (tickPos <= tickEnd) {

      // Off-canvas ticks are not painted but still advance tickPos, tickCount and the label clock,
      // so the visible labels stay in step.
      if (tickPos < 0 || tickPos > viewWidth) {
        // out of canvas area, silently skip
      } else {

        // check time tick value
        if (tickCount == 0 || tickCount % scale.majorInterval == 0) {
          tickHeight = majorHeight;
        } else if (scale.midInterval == 0 || tickCount % scale.midInterval == 0) {
          tickHeight = midHeight;
        } else if (scale.minorOffset == 0 || tickCount % scale.minorOffset == 0) {
          tickHeight = minorHeight;
        }

        // paint tick
        canvas.drawRect((float) tickPos, 0, (float) tickPos + 1 * scaledDensity, tickHeight, linePaint);

        // see if we need a label for this tick
        if (tickCount % scale.labelInterval == 0) {

          strTime = TimeUtils.hourMinuteFormat().format(tickCal.getTime());

          // the last label of the day
          if (tickPos + tickIncrement > endPx - 16 * scaledDensity) {
            strTime = "24:00";
          }

          // add label
          canvas.drawText(strTime, (float) tickPos, labelHeight, tickPaint);
        }
      }

      // add increment for next round
      tickPos += tickIncrement;

      // advance time calendar
      if (tickCount % scale.labelInterval == 0) {
        // Advances once per label slot, so tickCal always holds the time of the next labelled
        // tick.
        tickCal.add(Calendar.MINUTE, scale.labelMinutes);
      }

      tickCount++;
    }
  }

  /**
   * Process visible time window and draw all records.
   *
   * @param offsetX day start, in pixels
   * @param scalePx day end, in pixels
   * @param canvas current canvas
   */
  private void drawRecords(float offsetX, float scalePx, Canvas canvas) {

    synchronized (recordsLock) {
      if (records == null || records.size() < 1) {
        // do not have enough data to draw, just leave an empty frame
        return;
      }

      // Record positions are measured from midnight of the selected day.
      long dayStart = TimeUtils.startOfDay(dayStartMillis(dayIndex));
      int size = records.size();
      ArchiveRecord2 record;

      for (int recIdx = 0; recIdx < size; recIdx++) {
        record = records.get(recIdx);

        double left = timeToX(record.getStartDate().getTime() - dayStart, offsetX, scalePx);
        double right = timeToX(record.getStartDate().getTime() - dayStart + record.getDuration(), offsetX, scalePx);

        // Drawn if either end is on screen or the record spans the whole view.
        if ((left >= 0 && left < viewWidth) || (right > 0 && right <= viewWidth) || (left <= 0 && right >= viewWidth)) {

          // check if the record can be displayed to a user in terms of setting
          Boolean showRecord = record.isAvailable();
          if (showUnavailable || showRecord) {

            // draw an "watchable" record with the primary paints
            boolean available = showRecord == null || showRecord;

            // Records narrower than the stroke width become a vertical line at their start, so
            // short records stay visible.
            double width = right - left;

            if (width < strokeWidth) {
              // if the width < record strokeWidth, draw a stroke instead of a rect
              Paint paint = available ? primaryStrokePaint : secondaryStrokePaint;
              // paint stroke
              canvas.drawLine((float) left, getRecordTop(), (float) left, getRecordBottom(), paint);
            } else {
              Paint paint = available ? primaryRecordPaint : secondaryRecordPaint;
              // paint rectangle
              canvas.drawRect((float) left, getRecordTop(), (float) right, getRecordBottom(), paint);
            }
          }
        }
      }
    }
  }

  /**
   * Returns the timestamp of the day, according to the day offset.
   *
   * @param offset specifies the day (0 is for today, 1 for the next day, -1 for previous)
   *
   * @return the timestamp of the day
   */
  private long dayStartMillis(int offset) {
    if (calendar == null) {
      return 0;
    }
    // Works on a copy so the shared calendar stays fixed. Calendar.add rolls over months and
    // years.
    Calendar c = (Calendar) calendar.clone();
    c.add(Calendar.DATE, offset);
    return c.getTimeInMillis();
  }

  /**
   * Returns the last records update time
   *
   * @param requestTime the time record was requested at
   *
   * @return timestamp of the last update (0 if there were no updates since the app launch)
   */
  private Long getLastUpdateTime(long requestTime) {
    Long lastTime = lastUpdateTimes.get(requestTime);
    return lastTime != null ? lastTime : 0L;
  }

  /**
   * Returns the coordinate of the record bottom.
   *
   * @return the y coordinate of the record bottom edge
   */
  private float getRecordBottom() {
    return viewHeight - (float) Math.ceil(6 * scaledDensity);
  }

  /**
   * Returns the coordinate of the record top.
   *
   * @return the y coordinate of the record top edge
   */
  private float getRecordTop() {
    return (float) Math.ceil(24 * scaledDensity);
  }

  /**
   * Checks if the last applied records belong to the selected day.
   */
  private boolean isCurrentDay() {
    return lastRequestedDay == dayIndex;
  }

  /**
   * Forgets the day of the last applied records.
   */
  private void resetRequestedDay() {
    lastRequestedDay = Integer.MAX_VALUE;
  }

  /**
   * If there is any range to display for the provided day, add it to canvas.
   *
   * @param canvas destination
   * @param startPx day start in pixels
   * @param endPx day end in pixels
   * @param dayIndex 0 for today
   */
  private void drawRangeHighlight(Canvas canvas, float startPx, float endPx, int dayIndex) {

    long time = dayStartMillis(dayIndex);
    long dayStart = TimeUtils.startOfDay(time);
    long dayEnd = TimeUtils.endOfDay(time);

    // Only a selection that starts after this day is skipped.
    if (selectionStart > dayEnd) {
      // no range for the specified day
      return;
    }

    float offsetStart = timeToX(selectionStart - dayStart, startPx, endPx);
    float offsetEnd = timeToX(selectionEnd - dayStart, startPx, endPx);

    // paint range
    float top = getRecordTop();
    float bottom = getRecordBottom();

    // Draws a half-transparent fill, then opaque handles handleWidth wide at both ends; the
    // paint's alpha ends at 255.
    rangePaint.setAlpha(127);
    canvas.drawRect(offsetStart, top, offsetEnd, bottom, rangePaint);

    rangePaint.setAlpha(255);
    canvas.drawRect(offsetStart, top, offsetStart + handleWidth, bottom, rangePaint);
    canvas.drawRect(offsetEnd - handleWidth, top, offsetEnd, bottom, rangePaint);
  }

  /**
   * Paint a cursor at its location.
   *
   * @param startPx day start at this position in pixels
   * @param endPx day end at this position in pixels
   * @param canvas destination canvas
   */
  private void drawCursor(float startPx, float endPx, Canvas canvas) {

    if (!drawingDate) {
      return;
    }

    // At least one whole pixel wide.
    double w = Math.ceil(1 * scaledDensity) * 1f;
    double h = 8 * scaledDensity * 1f;
    double tailHeight = 5 * scaledDensity * 1f;

    long time = dayStartMillis(dayIndex);
    long dayStart = TimeUtils.startOfDay(time);
    long dayEnd = TimeUtils.endOfDay(time);

    // get current X
    if (cursorTime >= dayStart && cursorTime <= dayEnd) {
      double posThis = timeToX(cursorTime - dayStart, startPx, endPx);

      // check that cursor is visible
      if (posThis >= 0 && posThis <= viewWidth) {
        // draw cursor
        canvas.drawRect((float) (posThis - w / 2), 2f * scaledDensity, (float) (posThis + w / 2), (float) (viewHeight - tailHeight + w), cursorPaint);
        // draw arrow
        Path path = new Path();
        path.moveTo((float) posThis, (float) (viewHeight - tailHeight));
        path.lineTo((float) (posThis + h / 2), viewHeight);
        path.lineTo((float) (posThis - h / 2), viewHeight);
        path.lineTo((float) posThis, (float) (viewHeight - tailHeight));
        path.close();
        canvas.drawPath(path, cursorPaint);

        if (delegate != null) {
          delegate.onCursorMoved((int) posThis);
        }
      }
    }
  }

  /**
   * Find a record at specified time.
   *
   * @param timestamp time to find
   * @param selected true to search the selected day, false to search the playing day
   *
   * @return record index or -1 if there is no record to process
   */
  private int findRecordIndex(long timestamp, boolean selected) {

    synchronized (selected ? recordsLock : playingLock) {

      List<ArchiveRecord2> records = selected ? this.records : playingRecords;

      if (records == null || records.size() < 1) {
        // no records to search
        return -1;
      }

      for (int recIdx = 0; recIdx < records.size(); recIdx++) {

        ArchiveRecord2 record = records.get(recIdx);

        // Records are scanned in list order, and the first one that contains the time or starts
        // after it wins, so a time in a gap yields the next record. This relies on the records
        // being in start order.
        if (ArchiveRecordUtils.contains(record, timestamp) || timestamp < record.getStartDate().getTime()) {

          Date recTime = new Date(record.getStartDate().getTime());

          getGateway().getLogger().info(String.format("%s record #%d selected, starts at %s %s", selected ?
                "Selected day" : "Playing day", recIdx, TimeUtils.logDateFormat().format(recTime),
              TimeUtils.logTimeFormat().format(recTime)));

          return recIdx;
        }
      }
    }

    // not found
    return -1;
  }

  /**
   * Converts a time offset from the day start into a horizontal position.
   *
   * @param pos time since the day start
   * @param offsetPx where the day starts (in pixels)
   * @param scalePx where the day ends (in pixels)
   *
   * @return position in pixels
   */
  private float timeToX(long pos, float offsetPx, float scalePx) {

    // Both ends of the day keep a margin of 16 × scaledDensity, matching getPixelsPerHour, onTap
    // and centerOnTime. With offset 0, day end 1000 and scaledDensity 2, noon maps to 32 + 936 ×
    // 0.5 = 500.
    double startX = offsetPx + 16 * scaledDensity;
    double endX = scalePx - 16 * scaledDensity;

    double result = startX + (endX - startX) * (pos / MILLIS_PER_DAY);
    // Rounded up to whole pixels, so records, the range highlight and the cursor share one grid.
    return (float) Math.ceil(result);
  }

  /**
   * Scale view by specified amount.
   *
   * @param focusX where scale is applied
   * @param dScale factor to scale
   */
  private void applyScaleFactor(double focusX, double dScale) {

    // scale from the focal point of the gesture
    dayWidth *= dScale;
    // Keeps the time under focusX at the same pixel: offset = focus - step * (focus - offset).
    // With focus 500, offset 0 and step 2, the offset becomes -500, so the point 500 px into the
    // day is now 1000 px in and still at x = 500.
    offsetX = (float) (focusX - dScale * (focusX - offsetX));

    // restrict scrolling back
    if (offsetX > 0) {
      dayWidth = Math.max(dayWidth - offsetX, viewWidth);   // do not collapse
      offsetX = 0;
    }

    // restrict scrolling forward
    float offsetPos = viewWidth - (offsetX + dayWidth);
    if (offsetPos > 0) {
      offsetX = Math.min(offsetX + offsetPos, 0);
      dayWidth = viewWidth - offsetX;
    }

    invalidate();
  }

  /**
   * Moves view so that the given time is centered.
   *
   * @param centerpx time since the day start to center on
   */
  private void centerOnTime(long centerpx) {
    // Solves timeToX(centerpx) = viewWidth / 2 for offsetX, that is offset = viewWidth/2 - 16s -
    // (dayWidth - 32s) * (share of the day), where s is scaledDensity. centerpx is milliseconds
    // since the day start, not pixels.
    offsetX = (float) ((viewWidth / 2d) - ((dayWidth - 16 * scaledDensity) * (centerpx / MILLIS_PER_DAY)) - 16 * scaledDensity * (1 - centerpx / MILLIS_PER_DAY));

    // do not leave empty space on the right
    offsetX = Math.max(-dayWidth + viewWidth, offsetX);
    // do not leave empty space on the left
    if (offsetX > 0) {
      offsetX = 0;
    }

    invalidate();
  }

  /**
   * Picks a zoom level that fits the given range.
   *
   * @param start timestamp of starting position to zoom at
   * @param end timestamp of end position to zoom at
   *
   * @return fitting scale
   */
  private double zoomForRange(long start, long end) {

    // get the difference in minutes
    long deltaMin = TimeUnit.MILLISECONDS.toMinutes(end - start);

    // Shorter ranges get deeper zoom. scaleFromPercent maps p to 1 + 2.39 p, plus 0.0001 so
    // getZoomPercent reads back at or above the band's lower edge in tickScaleFor. A range under
    // 30 minutes gives 8 %, about 20.12, which is the band with 10-minute labels.
    if (deltaMin < 5) {
      return scaleFromPercent(75);
    } else if (deltaMin < 10) {
      return scaleFromPercent(30);
    } else if (deltaMin < 30) {
      return scaleFromPercent(8);
    } else if (deltaMin < 60) {
      return scaleFromPercent(4);
    } else if (deltaMin < 120) {
      return scaleFromPercent(1.5f);
    } else if (deltaMin < 300) {
      return scaleFromPercent(0.5f);
    }

    return scaleFromPercent(0);
  }

  /**
   * Calculate zoom step based on current scale.
   *
   * @param focus gesture span delta
   * @param unsnap passed to the delegate; true for gesture zooms
   *
   * @return scale step to apply
   */
  private double applyZoom(float focus, boolean unsnap) {
    double factor = scaleFactor;
    // the step grows with the current scale, relative to the view width
    double dSpan = ((factor - 1) * 4 / 239 + 1) * (focus / viewWidth) + 1;
    double scale = scaleFactor * dSpan;

    // handle the zoom limit
    if (scale > 240) {
      // Shrinks the step so that scaleFactor times the step lands exactly on 240. At scale 200, a
      // step of 1.5 would give 300, so the step becomes 1.2.
      dSpan = 240.0 * dSpan / scale;
      scale = 240;

    } else if (scale < 1) {
      // At the lower bound the step becomes 1 / scaleFactor, so the product is exactly 1.
      dSpan = 1 * dSpan / scale;
      scale = 1;
    }

    // scaleFactor holds the absolute zoom (1 to 240). The returned value is the relative step that
    // applyScaleFactor multiplies into dayWidth.
    scaleFactor = scale;

    delegate.onScaleChanged(scale, unsnap);

    return dSpan;
  }

  /**
   * Animates the transition to the "snap to the left edge".
   */
  private void snapToLeft() {
    animateOffset(offsetX, 0, null);
  }

  /**
   * Animates the transition to the "snap to the right edge".
   */
  private void snapToRight() {
    animateOffset(offsetX, viewWidth - dayWidth, null);
  }

  /**
   * Animates X-axis offset of the timeline to the given end value.
   *
   * @param start starting value of offsetX
   * @param end ending value of offsetX
   * @param postAnimation an optional runnable callback to be called at animation end (may be {@code null})
   */
  private void animateOffset(float start, final float end, final Runnable postAnimation) {

    ValueAnimator anim = ValueAnimator.ofFloat(start, end);
    anim.setDuration(250);
    anim.addUpdateListener(new AnimatorUpdateListener() {

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        offsetX = value;
        invalidate();
        if (Float.compare(offsetX, end) == 0 && postAnimation != null) {
          postAnimation.run();
        }
      }
    });
    anim.start();
  }

  private void notifyDayChanged() {
    reloadCurrentDay();
    if (delegate != null) {
      delegate.onDayChanged(dayStartMillis(dayIndex));
    }
  }

  /**
   * Applies records loaded with request, updating the view and calling delegate method.
   *
   * @param wasShown passed to the delegate
   * @param records loaded records
   */
  private void applyRecords(boolean wasShown, List<ArchiveRecord2> records) {

    if (records.size() > 0) {
      getGateway().getLogger().debug("archive-update success, count: " + records.size());
      setRecords(records);
    } else {
      getGateway().getLogger().debug("archive-update success, empty; day: " + dayIndex);
      setRecords(null);
    }

    if (delegate != null) {
      delegate.onRecordsLoaded(wasShown, records.size() > 0);
    }
  }

  private void setRecords(List<ArchiveRecord2> newRecords) {
    synchronized (recordsLock) {
      records = null;
      if (newRecords != null) {
        // Empty loads are stored as null, so "no records" shows up as a null or empty records
        // list.
        records = clipRecordsToDay(newRecords, dayStartMillis(dayIndex));
      }
    }

    postInvalidateLater();
    // Marks this day as applied. isCurrentDay then enables throttling and suppresses failure
    // reports for it.
    lastRequestedDay = dayIndex;
  }

  /**
   * Cuts records that start before or end after the day to the day bounds.
   *
   * @param updatedRecords records to clip
   * @param dayStartMillis timestamp within the day
   */
  private List<ArchiveRecord2> clipRecordsToDay(List<ArchiveRecord2> updatedRecords, long dayStartMillis) {

    // Returns a new list; the input list is left as it is.
    List<ArchiveRecord2> clippedRecords = new ArrayList<ArchiveRecord2>();

    // cut through midnight
    long lowerBound = TimeUtils.startOfDay(dayStartMillis);
    long higherBound = TimeUtils.endOfDay(dayStartMillis);

    ArchiveRecord2 record;
    long duration;
    long start;
    long loTstamp;
    long hiTstamp;

    int size = updatedRecords.size();
    for (int i = 0; i < size; i++) {

      record = updatedRecords.get(i);
      duration = record.getDuration();
      start = record.getStartDate().getTime();

      loTstamp = start;
      hiTstamp = start + duration;

      // A record that begins before midnight is trimmed to start at the day start. For example,
      // 23:50 lasting 20 minutes becomes 00:00 lasting 10 minutes. Trimmed records are new objects
      // from the gateway; records inside the day are kept unchanged.
      if (loTstamp < lowerBound) {
        // cut the first record
        duration -= lowerBound - loTstamp;
        start = lowerBound;

        record = getGateway().createRecord(new Date(start), duration, 0, record.isAvailable());
      } else if (hiTstamp > higherBound) {
        // cut the last record
        duration -= hiTstamp - higherBound;

        record = getGateway().createRecord(new Date(start), duration, 0, record.isAvailable());
      }

      clippedRecords.add(record);
    }

    return clippedRecords;
  }

  private ArchiveRecord2 getRecordAt(int recordIndex, boolean selected) {
    ArchiveRecord2 record = null;

    synchronized (selected ? recordsLock : playingLock) {

      List<ArchiveRecord2> records = selected ? this.records : playingRecords;

      if (recordIndex != -1 && recordIndex < records.size()) {
        record = records.get(recordIndex);
      }
    }

    if (record != null) {
      Date recTime = new Date(record.getStartDate().getTime());
      // The logged record number is 1-based.
      String recText = String.format("#%d, starts at %s", recordIndex + 1, TimeUtils.logDateFormat().format(recTime) + " " + TimeUtils.logTimeFormat().format(recTime));
      getGateway().getLogger().info("Next record - " + recText);
    }

    return record;
  }
}
