package jp.co.velralio.advop.scanner.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.co.velralio.advop.scanner.R;

public class PreviewSurfaceView extends SurfaceView {
  /** Kind of class name. */
  private static final String CNAME = PreviewSurfaceView.class
      .getSimpleName();

  /** Constants for specifies all page */
  public static final int DEFINE_ALL_PAGE = -1;

  /** Surface update Handler */
  private static HandlerThread mSurfaceUpdateThread = null;
  private static Handler mSurfaceUpdateHandler = null;

  /** Executor to generate "PixelAveraged Bitmap" in background thread */
  private static ExecutorService mExecutor = Executors.newSingleThreadExecutor();

  /**
   * size and position of the view.<br>
   */
  private static final int VIEW_HEIGHT = 520;

  /**
   * size and position for show area.<br>
   */
  private static final int SHOW_AREA_WIDTH = 794;
  private static final int SHOW_AREA_HEIGHT = 520;
  private static final int SHOW_AREA_CENTER_X = SHOW_AREA_WIDTH/2;
  private static final int SHOW_AREA_CENTER_Y = VIEW_HEIGHT/2;

  /**
   * size and position for max image.<br>
   */
  private static final int IMAGE_START_X = 94;
  private static final int IMAGE_START_Y = 106;
  private static final int IMAGE_START_W = 606;
  private static final int IMAGE_START_H = 430;

  /** Shadow drawable of images */
  private static NinePatchDrawable sShadowBitmap;

  /**
   * Ratio to proceed inertial scroll.<br>
   */
  private static final float INERTIAL_SPEED_DEC_RATIO = 0.8f;

  /**
   * Value to scale-up and down<br>
   */
  private static final float SCALEFACTOR_ZOOMIN = 1.25f;
  private static final float SCALEFACTOR_ZOOMOUT = 0.8f;

  /**
   * Offset to allow overscrolling in centering.
   */
  private static final int OVERSCROLL_OFFSET_X = 95;
  private static final int OVERSCROLL_OFFSET_Y = 66;
  private static final int OVERSCROLL_OFFSET_Y_UNDER = 25;

  /** HashMap : mScale-mPixelAveragedBitmap */
  private ConcurrentHashMap<Float, Bitmap> mPixelAveragedBitmapMap =
      new ConcurrentHashMap<Float, Bitmap>();
  /** Lock Object to prevent mOriginalBitmap is replaced during drawing */
  private ReadWriteLock mBitmapChangeLock = new ReentrantReadWriteLock();

  /** Preview target bitmap */
  private volatile Bitmap mOriginalBitmap;
  /** Internal buffer; Copy of preview target bitmap */
  private volatile Bitmap mOriginalBitmapCopy;
  private int mOriginalBitmapWidth;
  private int mOriginalBitmapHeight;
  /** Current page No. of mOriginalBitmap */
  private int mOriginalBitmapPageNo = DEFINE_ALL_PAGE;

  /**
   * Current offset of the image rect.<br>
   */
  private float mCurrentOffsetX;
  private float mCurrentOffsetY;

  /**
   * Current scaling ratio to original image.<br>
   */
  private float mScale = 1;

  /**
   * Current min and max scale.<br>
   */
  private float mMinScale = 1f;
  private float mMaxScale = 1f;

  /**
   * Inertial scroll speed.<br>
   */
  private PointF mInertialSpeed = new PointF();

  /**
   * Gesture detecor used by to detect different gestures such as scroll and
   * fling.<br>
   */
  private GestureDetector mGestureDetector;

  /**
   * Current scale gesture flag
   */
  private boolean mIsScalling;

  /**
   * Current fling status
   */
  private boolean mCanFlingNextPage = false;
  private boolean mCanFlingPrevPage = false;
  private volatile boolean mCanStartFlingNextPage = false;
  private volatile boolean mCanStartFlingPrevPage = false;

  /** Runnable of the drawing loop */
  private SurfaceRunnable mSurfaceRunnable = null;

  /** Set on pointer up. If true, the next scroll distance is ignored */
  boolean mIsIgnoreNextMoveEvent = false;

  /** Distance between 2 points to detect pinching */
  float mDistanceBetween2Points = 0;

  /**
   * To Activity. Available zoom-in/out and prev/next buttons
   */
  private PreviewImageListener mPreviewImageListener = null;

  public interface PreviewImageListener {
    public void notifyZoomInOutAvailability(boolean canZoomIn, boolean canZoomOut);

    public void notifyPrevNextAvailability(boolean canPrevPage, boolean canNextPage);

    public void notifyFlingOccurredAsPageChange(boolean isDirectionToNext);
  }

  public PreviewSurfaceView(Context context) {
    super(context);
    getHolder().addCallback(mCallback);
    init(context);
  }

  public PreviewSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    getHolder().addCallback(mCallback);
    init(context);
  }

  public PreviewSurfaceView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    getHolder().addCallback(mCallback);
    init(context);
  }

  private synchronized void init(Context context) {
    if (mSurfaceUpdateThread == null) {
      mSurfaceUpdateThread = new HandlerThread("surfaceLoop");
      mSurfaceUpdateThread.start();
      mSurfaceUpdateHandler = new Handler(mSurfaceUpdateThread.getLooper());
    }

    if (sShadowBitmap == null) {
      // The shadow drawable is loaded once and shared by all instances, as is the loop thread.
      sShadowBitmap = (NinePatchDrawable)getResources().getDrawable(R.drawable.sim_back_previewshadow);
    }
  }

  /**
   * This is called from surfaceChanged and setImageBitmap, and any running loop is cancelled
   * first, so two loops never draw to the same surface.
   */
  public synchronized void startSurfaceUpdate() {
    if (mSurfaceRunnable != null) {
      mSurfaceRunnable.cancel();
    }
    mSurfaceRunnable = new SurfaceRunnable();
    mSurfaceUpdateHandler.post(mSurfaceRunnable);
  }

  public synchronized void stopSurfaceUpdate() {
    if (mSurfaceRunnable != null) {
      mSurfaceRunnable.cancel();
      mSurfaceRunnable = null;
    }
  }

  private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      Log.i(CNAME, "surfaceCreated");
      PreviewSurfaceView.this.setFocusable(true);

      mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        private float mLastMoveX;
        private float mLastMoveY;
        private boolean mIsLastScrollRapid = false;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
          boolean ret = true;
          boolean isNextScrollRapid;

          // A jump of more than 10 px in one event counts as rapid. When the rapid state changes
          // between consecutive events, that event is discarded rather than applied to the offset.
          if (Math.abs(distanceX) > 10.0f || Math.abs(distanceY) > 10.0f) {
            isNextScrollRapid = true;
          }
          else {
            isNextScrollRapid = false;
          }
          if(mIsScalling || mIsLastScrollRapid != isNextScrollRapid){
            ret = false;
          }else{
            mLastMoveX = distanceX;
            mLastMoveY = distanceY;

            if (!mIsIgnoreNextMoveEvent) {
              mCurrentOffsetX -= distanceX;
              mCurrentOffsetY -= distanceY;
            }

            mIsIgnoreNextMoveEvent = false;
          }
          mIsLastScrollRapid = isNextScrollRapid;
          return ret;
        }

        /**
         * Detect fling event for previous page/next page transition
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          // If the fling velocity has the same sign as the last scroll distance, it is flipped.
          // Scroll distances are reported opposite to finger motion, so the last scroll movement
          // decides the direction.
          if(Math.signum(mLastMoveX) == Math.signum(velocityX)){
            velocityX *= -1;
          }
          if(Math.signum(mLastMoveY) == Math.signum(velocityY)){
            velocityY *= -1;
          }
          // If velocityX < 0 -> Next page is selected
          // If velocityX >= 0 -> Previous page is selected
          final boolean isDirectionToNext = (velocityX < 0);

          // A page change needs the edge reached both at touch-down (mCanStart*) and now (mCan*),
          // and a mostly horizontal fling. Inertia is still applied either way.
          if ((mCanStartFlingNextPage && mCanFlingNextPage || mCanStartFlingPrevPage
              && mCanFlingPrevPage) && Math.abs(velocityX) > Math.abs(velocityY)) {
            if (mPreviewImageListener != null) {
              mPreviewImageListener.notifyFlingOccurredAsPageChange(isDirectionToNext);
            }
          }
          synchronized (mInertialSpeed) {
            // Velocity is divided by 20 to get pixels per frame. For example, 2000 px/s starts at
            // 100 px per 30 ms frame and then decays by 0.8 each frame.
            mInertialSpeed.set(velocityX / 20, velocityY / 20);
          }
          return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
          // Double tap toggles between the fit scale and the max scale. It is centered on view
          // coordinates, as a pinch is.
          if (mScale == mMinScale) {
            actScaleChange(e.getX(), e.getY(), mMaxScale);
          }
          else {
            actScaleChange(e.getX(), e.getY(), mMinScale);
          }
          return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
          return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
          return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {

          mLastMoveX = 0;
          mLastMoveY = 0;
          mIsLastScrollRapid = false;

          // Page-fling eligibility is latched at touch-down, so scrolling into an edge during the
          // same gesture does not trigger a page change.
          mCanStartFlingNextPage = mCanFlingNextPage;
          mCanStartFlingPrevPage = mCanFlingPrevPage;

          synchronized (mInertialSpeed) {
            mInertialSpeed.set(0, 0);
          }
          // Returning false when the touch is off the image makes the detector ignore the rest of
          // the gesture, so no scroll or fling starts there.
          return actIsPointerOnImage(e.getX(), e.getY());
        }
      });
      mGestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      Log.i(CNAME, "surfaceDestroyed");
      stopSurfaceUpdate();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
      Log.i(CNAME, "surfaceChanged holder:" + holder + " fmt:" + format + " w:" + w + " h:" + h);
      PreviewSurfaceView.this.setFocusable(true);
      startSurfaceUpdate();
    }
  };

  /**
   * This method receives touch event.<br>
   * Also, process may branched for event detected<br>
   * (i.e. Single touch event, 2 multi-touch event)<br>
   */
  @SuppressWarnings("unused")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean handled = false;
    int action = event.getActionMasked();
    boolean isScaleGestureDetected = false;

    switch (action) {
      // Additional pointer pressed
      case MotionEvent.ACTION_POINTER_DOWN:
        // A second finger cancels any page fling for the current gesture.
        mCanStartFlingNextPage = mCanStartFlingPrevPage = false;
        // If next pointer pressed, Change to Pinch Mode
        if (event.getPointerCount() == 2) {

          mIsScalling = true;
          // Cache 2 points distance for pinch gesture detection
          mDistanceBetween2Points = getDistance(event);
        }
        break;
      // 1st Pointer Released while still 2nd pointer exists
      case MotionEvent.ACTION_POINTER_UP:
        // After one finger lifts, the remaining finger's first scroll delta spans the jump between
        // pointers, so it is dropped in onScroll.
        mIsIgnoreNextMoveEvent = true;
        if (event.getPointerCount() == 2) {
          mIsScalling = false;
        }
        break;

      case MotionEvent.ACTION_MOVE:
        mIsIgnoreNextMoveEvent = false;
        if (event.getPointerCount() == 2) {
          float newDistance = getDistance(event);

          // If the cached distance is 0, the ratio becomes Infinity, which is clamped to 1.1. A
          // 0/0 gives NaN, which fails every comparison and is caught by the NaN checks below.
          float changedScale = newDistance / mDistanceBetween2Points;

          // Each move event changes the scale by at most ±10%. Ratios within 1% of 1 are snapped
          // to 1, so finger jitter does not keep rescaling the image.
          if (changedScale > 1.1f) {
            changedScale = 1.1f;
          }
          else if (changedScale < 0.9f) {
            changedScale = 0.9f;
          }
          else if (changedScale < 1 && changedScale > 0.99f) {
            changedScale = 1;
          }
          else if ((changedScale > 1) && (changedScale < (float)1.01)) {
            changedScale = 1;
          }

          float nextScale = mScale * changedScale;
          if (Float.isNaN(nextScale) || Float.isInfinite(nextScale)) {
            nextScale = mScale;
          }
          if (nextScale > mScale) {
            nextScale = Math.min(nextScale, mMaxScale);
            // A scale that lands within 1% below max is snapped to max, so that floating drift
            // cannot leave the zoom-in control enabled just short of the limit.
            if (mMaxScale / nextScale < 1.01 && mMaxScale / nextScale > 1) {
              nextScale = mMaxScale;
            }
          }
          else {
            nextScale = Math.max(nextScale, mMinScale);
            // A scale within 1% above min is snapped to min. The exact equality with mMinScale is
            // what onDoubleTap and centeringIfNeed test.
            if ((nextScale / mMinScale) < 1.01
               && (nextScale / mMinScale > 1) ){
              nextScale = mMinScale;
            }
          }

          // Update last 2 points distances for next pinch flick detection
          mDistanceBetween2Points = newDistance;
          if (Float.isNaN(nextScale) || Float.isInfinite(nextScale)) {
            nextScale = mScale;
          }
          Point center = new Point();
          getCenter(event, center);

          actScaleChange(center.x, center.y, nextScale);
          // Pinch is handled here without the gesture detector
          return true;
        }
        break;
      default:
        break;
    }

    // Dispatch to Gesture detector
    if (mGestureDetector != null) {
      handled = mGestureDetector.onTouchEvent(event) | isScaleGestureDetected;
    } else {
      handled = isScaleGestureDetected;
    }
    return handled;
  }

  private float getDistance(MotionEvent event) {
    if (event.getPointerCount() == 2) {
      // Compute distances
      float diff_y = Math.abs(event.getY(0) - event.getY(1));
      float diff_x = Math.abs(event.getX(0) - event.getX(1));

      return (float)Math.sqrt((double)(diff_x * diff_x + diff_y * diff_y));
    } else {
      return 0;
    }
  }

  /** Compute CENTER POINT */
  private void getCenter(MotionEvent event, Point point) {
    float x1 = event.getX(0);
    float y1 = event.getY(0);
    float x2 = event.getX(1);
    float y2 = event.getY(1);
    point.x = (int)((x1 + x2) / 2.0f);
    point.y = (int)((y1 + y2) / 2.0f);

    return;
  }

  public void setImageBitmap(Bitmap bm, int pageNo) {
    try {
      mBitmapChangeLock.writeLock().lock();
      // If argument is valid bitmap
      if (bm != null) {
        Log.i(CNAME, "setImageBitmap Locked! curPage:" + mOriginalBitmapPageNo + " newPage:"
            + pageNo);
        // If same page and same size, keep current scaling factor
        if (mOriginalBitmapPageNo != pageNo
            || mOriginalBitmapHeight != bm.getHeight()
            || mOriginalBitmapWidth != bm.getWidth()) {
          mOriginalBitmapPageNo = pageNo;
          mOriginalBitmapHeight = bm.getHeight();
          mOriginalBitmapWidth = bm.getWidth();

          PreviewSurfaceView.this.setFocusable(true);

          // Set current scale
          if (mOriginalBitmapWidth < ((float)IMAGE_START_W)
              && mOriginalBitmapHeight < ((float)IMAGE_START_H)) {
            mMinScale = 1.0f;
          }
          else {
            if (mOriginalBitmapHeight > mOriginalBitmapWidth) {
              // A portrait image fits on its height alone. For example, 1200x1700 gives 430/1700 ≈
              // 0.253, which is the scale at which the full page shows in the frame.
              mMinScale = ((float)IMAGE_START_H / (float)mOriginalBitmapHeight);
            }
            else {
              // Landscape or square images take the tighter of the two fits. For example,
              // 1700x1200 gives min(606/1700 ≈ 0.356, 430/1200 ≈ 0.358) = 0.356.
              mMinScale =
                  Math.min(((float)IMAGE_START_W / (float)mOriginalBitmapWidth),
                      ((float)IMAGE_START_H / (float)mOriginalBitmapHeight));
            }
          }
          // The max scale is never below min. When an image needs no shrinking, min equals max,
          // and zooming is reported as unavailable.
          mMaxScale = Math.max(mMinScale, 1.0f);

          synchronized (mInertialSpeed) {
            mInertialSpeed.set(0, 0);
          }

          mOriginalBitmap = bm;
          // Copy used to restore mOriginalBitmap when it is found broken
          mOriginalBitmapCopy =
              mOriginalBitmap.copy(mOriginalBitmap.getConfig(), false);

          // Adjust scale for fitting ALL page in entire picture frame
          mScale = mMinScale;
          // Clear pixel averaged map
          mPixelAveragedBitmapMap.clear();

          // Can start fling event on both side
          mCanFlingPrevPage = true;
          mCanFlingNextPage = true;

          // Notify availability of Zoom-in/out and Previous/Next button
          if (mPreviewImageListener != null) {
            mPreviewImageListener.notifyZoomInOutAvailability(
                (Float.compare(mMinScale, mMaxScale) != 0),
                false);
            mPreviewImageListener.notifyPrevNextAvailability(mCanFlingPrevPage, mCanFlingNextPage);
          }
          // Actually change scale and move to center
          actScaleChange(SHOW_AREA_CENTER_X, SHOW_AREA_CENTER_Y, mMinScale);
        } else {
          // Same page and same size : Replace bitmap only
          mOriginalBitmap = bm;
          mOriginalBitmapCopy = mOriginalBitmap.copy(mOriginalBitmap.getConfig(), false);
          mPixelAveragedBitmapMap.clear();
        }
        // The loop is restarted because it ends itself when no bitmap is present.
        startSurfaceUpdate();
      }
      // No bitmap given: delete mOriginalBitmap if it is the target page or all pages
      else if (mOriginalBitmapPageNo == pageNo || DEFINE_ALL_PAGE == pageNo) {
        Log.i(CNAME, "setImageBitmap locked! deleteImage! curPage:" + mOriginalBitmapPageNo
            + " tgtPage:" + pageNo);
        mOriginalBitmap = null;
        mOriginalBitmapCopy = null;
        mOriginalBitmapPageNo = DEFINE_ALL_PAGE;
        mPixelAveragedBitmapMap.clear();
      }
    } finally {
      mBitmapChangeLock.writeLock().unlock();
    }
  }

  /**
   * This method adjust image scale and image position if out of visible area.<br>
   */
  private void centeringIfNeed() {

    float areaWidth = SHOW_AREA_WIDTH;
    float areaHeight = SHOW_AREA_HEIGHT;

    float imageWidth = mOriginalBitmapWidth * mScale;
    float imageHeight = mOriginalBitmapHeight * mScale;

    boolean stopInertialX = false;
    boolean stopInertialY = false;
    boolean canFlingPrevPage;
    boolean canFlingNextPage;
    // If non-zoomed mode or image width < screen width, move to horizontal center
    if (mScale == mMinScale || imageWidth <= IMAGE_START_W) {
      stopInertialX = true;
      mCurrentOffsetX = (areaWidth / 2.0f) - (imageWidth / 2.0f);
      canFlingPrevPage = true;
      canFlingNextPage = true;
    }
    // If zoomed-mode and the image width > screen width
    else {
      // if larger than left Edge although able to move to Left-Direction
      if (mCurrentOffsetX >= OVERSCROLL_OFFSET_X) {
        stopInertialX = true;
        mCurrentOffsetX = OVERSCROLL_OFFSET_X;
        canFlingPrevPage = true;
      }
      else {
        canFlingPrevPage = false;
      }
      // if smaller than right Edge although able to move to Right-Direction
      if (mCurrentOffsetX + imageWidth <= areaWidth - OVERSCROLL_OFFSET_X) {
        stopInertialX = true;
        mCurrentOffsetX = areaWidth - OVERSCROLL_OFFSET_X - imageWidth;
        canFlingNextPage = true;
      } else {
        canFlingNextPage = false;
      }
    }

    // If Screen height > Image height, move to vertical middle
    if (imageHeight < areaHeight) {
      stopInertialY = true;
      // A short image is centered within the 430-high image box that starts at y 66. For example,
      // an image 430 high lands at offset 66, and one 200 high lands at 66 + 215 - 100 = 181.
      mCurrentOffsetY = OVERSCROLL_OFFSET_Y
          + (IMAGE_START_H / 2 - (imageHeight / 2.0f));
    }
    // If Screen height < Image height(=zoomed mode), adjust upper-most and lower-most
    else {
      if (mCurrentOffsetY > OVERSCROLL_OFFSET_Y) {
        stopInertialY = true;
        mCurrentOffsetY = OVERSCROLL_OFFSET_Y;
      }
      // The bottom bound is checked last, so an image only slightly taller than the area ends up
      // pinned to the bottom limit of 520 - 25.
      if (mCurrentOffsetY + imageHeight < areaHeight - OVERSCROLL_OFFSET_Y_UNDER) {
        stopInertialY = true;
        mCurrentOffsetY = areaHeight - OVERSCROLL_OFFSET_Y_UNDER - imageHeight;
      }
    }

    // Notify availability of prev or next button
    if (mPreviewImageListener != null) {
      mPreviewImageListener
          .notifyPrevNextAvailability(canFlingPrevPage, canFlingNextPage);
    }

    // Stop inertial translation
    synchronized (mInertialSpeed) {
      if (stopInertialX) {
        mInertialSpeed.x = 0;
      }
      if (stopInertialY) {
        mInertialSpeed.y = 0;
      }
    }

    // Update status of fling
    mCanFlingPrevPage = canFlingPrevPage;
    mCanFlingNextPage = canFlingNextPage;

    // Update status of start fling during scroll
    if (!canFlingPrevPage) {
      mCanStartFlingPrevPage = false;
    }
    if (!canFlingNextPage) {
      mCanStartFlingNextPage = false;
    }
  }

  /**
   * Invoked to zoom in by magnifying glass.
   */
  public void zoomIn() {
    float nextScale = mScale * SCALEFACTOR_ZOOMIN;
    nextScale = Math.min(nextScale, mMaxScale);
    if (mMaxScale / nextScale < 1.01 && mMaxScale / nextScale > 1){
      nextScale = mMaxScale;
    }
    if (Float.isNaN(nextScale) || Float.isInfinite(nextScale)) {
      nextScale = mScale;
    }
    actScaleChange(SHOW_AREA_CENTER_X, SHOW_AREA_CENTER_Y, nextScale);
  }

  /**
   * Invoked to zoom out by magnifying glass.
   */
  public void zoomOut() {
    float nextScale = mScale * SCALEFACTOR_ZOOMOUT;
    nextScale = Math.max(nextScale, mMinScale);
    if ((nextScale / mMinScale) < 1.01 && (nextScale / mMinScale) > 1) {
      nextScale = mMinScale;
    }
    if (Float.isNaN(nextScale) || Float.isInfinite(nextScale)) {
      nextScale = mScale;
    }
    actScaleChange(SHOW_AREA_CENTER_X, SHOW_AREA_CENTER_Y, nextScale);
  }

  /**
   * Invoked for PICH mode or zoom-in-out.
   *
   * @param pointScaleCenterX
   *          X-coordination of scale center
   * @param pointScaleCenterY
   *          Y-coordination of scale center
   * @param newScale
   *          New scale to express
   */
  private void actScaleChange(float pointScaleCenterX, float pointScaleCenterY,
      float newScale) {
    // Translate so as to pinched center becomes origin
    float distanceX = pointScaleCenterX - mCurrentOffsetX;
    float distanceY = pointScaleCenterY - mCurrentOffsetY;

    // Translate so as to produce same distance from pich-center to viewport-LTCorner
    mCurrentOffsetX = pointScaleCenterX - distanceX * newScale / mScale;
    mCurrentOffsetY = pointScaleCenterY - distanceY * newScale / mScale;

    // Notify availability of Zoom-in/out and Previous/Next button
    if (mPreviewImageListener != null) {
      mPreviewImageListener.notifyZoomInOutAvailability(
          (Float.compare(newScale, mMaxScale) < 0),
          (Float.compare(newScale, mMinScale) > 0));
    }

    // mScale is assigned only after the offset math, because that math divides by the old scale.
    mScale = newScale;
  }

  /**
   * This method check if pointer is on image.<br>
   */
  private boolean actIsPointerOnImage(float x, float y) {
    float imageWidth = mOriginalBitmapWidth * mScale;
    float imageHeight = mOriginalBitmapHeight * mScale;

    if (x >= mCurrentOffsetX && x <= mCurrentOffsetX + imageWidth
        && y >= mCurrentOffsetY && y <= mCurrentOffsetY + imageHeight) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Helper method to create scaled pixel-averaged bitmap<br>
   *
   * @param scale scale to be scaled
   */
  private void actCreatePixelAveragedBitmap(final float scale) {
    // Create scaled-bitmap in background thread
    mExecutor.submit(new java.lang.Runnable() {
      @Override
      public void run() {
        // If scale is not changed and not scalled-bitmap cache already generated
        if (mScale == scale && !mPixelAveragedBitmapMap.containsKey(scale)) {
          mPixelAveragedBitmapMap.clear();
          // To make sure Bitmap is not changed to another
          mBitmapChangeLock.readLock().lock();

          if (mOriginalBitmapCopy != null) {
            try {
              mPixelAveragedBitmapMap.put(scale,
                  PreviewImageUtils.createScaledBitmap2(mOriginalBitmapCopy, scale));
            } catch (OutOfMemoryError ex) {
              // Do nothing for OOM, the original bitmap is drawn instead
            }
          }
          mBitmapChangeLock.readLock().unlock();
        }
      }
    });
  }

  public void setPreviewImageListener(PreviewImageListener listener) {
    mPreviewImageListener = listener;
  }

  /**
   * Runnable executed in sub-thread to show image contents smoothly.<br>
   */
  private class SurfaceRunnable implements Runnable {
    private boolean hasCanceled = false;

    @Override
    public void run() {
      int lastPageNo = -1;
      float lastOffsetX = 0;
      float lastOffsetY = 0;
      float lastScale = 1;

      Log.i(CNAME, "mSurfaceRunnable START");

      // Only one loop runs per view. startSurfaceUpdate cancels the previous runnable before
      // posting a new one, and all views share one static loop thread.
      while (!Thread.interrupted() && !hasCanceled) {
        Canvas canvas = null;

        try {
          // mOriginalBitmap should not be replaced to another object during "draw"
          mBitmapChangeLock.readLock().lock();

          // PRECONDITION :
          // Since mOriginalBitmap==null means no previewing bitmap exists,
          // surfaceview is needed to be cleared; draw GREY background after finishing thread
          if (mOriginalBitmap == null) {
            // With no bitmap, the surface is painted grey once and the loop ends. setImageBitmap
            // restarts it when a bitmap arrives.
            canvas = getHolder().lockCanvas();
            if (canvas != null) {
              canvas.drawColor(Color.LTGRAY);
              getHolder().unlockCanvasAndPost(canvas);
            }
            Log.i(CNAME, "SurfaceRunnable bitmap NULL");
            // Terminate thread
            break;
          }

          // If the sampled pixels are all transparent, the bitmap is regarded as broken
          // and restored from the copy
          int c00 = mOriginalBitmap.getPixel(0, 0);
          int cCenter =
              mOriginalBitmap.getPixel(mOriginalBitmapWidth / 2, mOriginalBitmapHeight / 2);
          int cXY =
              mOriginalBitmap.getPixel(mOriginalBitmapWidth - 1, mOriginalBitmapHeight - 1);
          if (c00 == cXY && c00 == cCenter && c00 == 0) {
            Log.i(CNAME, "SurfaceRunnable bitmap BROKEN");
            mOriginalBitmap =
                mOriginalBitmapCopy.copy(mOriginalBitmapCopy.getConfig(), false);

            // Clear pixelAveragedBitmapMap because downed bitmap refers to broken one
            mPixelAveragedBitmapMap.clear();
          }

          synchronized (mInertialSpeed) {
            if (mInertialSpeed.x != 0 || mInertialSpeed.y != 0) {
              mCurrentOffsetX += mInertialSpeed.x;
              mCurrentOffsetY += mInertialSpeed.y;

              // Speed decays by 0.8 each frame and stops below 1 px. For example, 100 px per frame
              // drops under 1 after about 21 frames, or roughly 0.6 s.
              mInertialSpeed.set(mInertialSpeed.x * INERTIAL_SPEED_DEC_RATIO,
                  mInertialSpeed.y * INERTIAL_SPEED_DEC_RATIO);

              if (Math.abs(mInertialSpeed.x) < 1) {
                mInertialSpeed.x = 0;
              }
              if (Math.abs(mInertialSpeed.y) < 1) {
                mInertialSpeed.y = 0;
              }
            }
          }

          // Adjust offset and scale as term is up
          centeringIfNeed();

          float offsetX = mCurrentOffsetX;
          float offsetY = mCurrentOffsetY;
          float scale = mScale;

          // If pixel-averaged bitmap is available, use it
          Bitmap tmp = null;

          // During a pinch the scale changes every event, so no cached bitmap is requested. The
          // full bitmap is drawn with filtering instead.
          if (!mIsScalling) {
            // Find pixel averaged bitmap exists(or not)
            tmp = mPixelAveragedBitmapMap.get(scale);
            if (tmp == null) {
              // Create pixel averaged bitmap in background thread
              actCreatePixelAveragedBitmap(scale);
            }
          }
          // If not available, use original bitmap
          if (tmp == null) {
            tmp = mOriginalBitmap;
          }

          // Draw only if change is performed
          if (lastPageNo != mOriginalBitmapPageNo || lastOffsetX != offsetX
              || lastOffsetY != offsetY || lastScale != scale) {
            try {
              // Lock and get canvas object.
              canvas = getHolder().lockCanvas();

              // only if Canvas is not null
              if (canvas != null) {
                // Draw gray background
                canvas.drawColor(Color.LTGRAY);

                // Draw shadow rectangle
                sShadowBitmap.setBounds((int)offsetX - 7, (int)offsetY - 7,
                    (int)(offsetX + mOriginalBitmapWidth * scale + 7),
                    (int)(offsetY + mOriginalBitmapHeight * scale + 7));
                sShadowBitmap.draw(canvas);

                // Actually draw bitmap
                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                canvas.drawBitmap(tmp, null,
                    new Rect((int)offsetX, (int)offsetY,
                        (int)(offsetX + mOriginalBitmapWidth * scale),
                        (int)(offsetY + mOriginalBitmapHeight * scale)), paint);
              }
            } finally {
              if (canvas != null) {
                // Unlock canvas object, and support drawing information in the surface view.
                getHolder().unlockCanvasAndPost(canvas);
              }
            }
          }

          lastPageNo = mOriginalBitmapPageNo;
          lastOffsetX = offsetX;
          lastOffsetY = offsetY;
          lastScale = scale;
          try {
            // Interval to next drawing
            Thread.sleep(30);
          } catch (InterruptedException e1) {
          }
        } finally {
          mBitmapChangeLock.readLock().unlock();
        }
        // end of while-loop
      }
      Log.i(CNAME, "mSurfaceRunnable END");
    }

    /** Cancel Draw-Activity */
    public void cancel() {
      hasCanceled = true;
    }
  }
}
