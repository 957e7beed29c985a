/*
 * Shows the pages of the current scan job one at a time and lets the user zoom, page through them,
 * cancel, or send the job. Each page gets a container in a ViewFlipper and a PageData entry in
 * mPageList, in the same order, so a list index always equals a flipper child index. Turning a
 * page queues its PageData, and the background GetImageTask decodes that page's thumbnail, frees
 * every other page's bitmap, and hands the result back to the UI thread, which draws it on the
 * PreviewSurfaceView once the slide animation has ended. Pressing start shows a running overlay
 * that finishes the activity once the job state allows it.
 */
package jp.co.velralio.advop.scanner.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.ImageResource;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.resources.common.PreviewImageInfo;
import jp.co.velralio.advop.scanner.widget.PreviewSurfaceView;
import jp.co.velralio.advop.simpleapp.common.CompatUtils;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.ssdk.function.scan.ScanThumbnail;

/**
 * プレビュー画面のActivityクラス。<br>
 * 原稿1枚を1ページとみなし、表示ページ内の領域のみをイメージビューに描画する。<br>
 *
 */
public class PreviewActivity extends Activity {

    // Tag
    private static final String TAG = "KS:AC:Prvw";

    // RequestCode
    public static final int REQUEST_CODE_PREVIEW_ACTIVITY = 2000;

    /**
     * Receives callbacks from the PreviewSurfaceView, saves the zoom and paging flags it reports,
     * and posts key refreshes and page turns to the UI thread through the activity handler.
     */
    private class MyPreviewImageListener implements PreviewSurfaceView.PreviewImageListener {
        @Override
        public void notifyZoomInOutAvailability(boolean is_zoom_in_ok, boolean is_zoom_out_ok) {
            // These flags are only half of the rule: the refresh methods also require a decoded
            // preview for the focused page.
            mIsZoomInFuncOk = is_zoom_in_ok;
            mIsZoomOutFuncOk = is_zoom_out_ok;
            actUpdateZoomInOutKey();
        }

        @Override
        public void notifyPrevNextAvailability(boolean is_prev_ok, boolean is_next_ok) {
            mIsPrevFuncOk = is_prev_ok;
            mIsNextFuncOk = is_next_ok;
            actUpdatePrevNextKey();
        }

        @Override
        public void notifyFlingOccurredAsPageChange(boolean is_next_ok) {
            // A fling on the surface view pages the flipper the same way the prev and next keys
            // do.
            actChangeFocusPage(is_next_ok);
        }

    }

    private static final int IMAGE_MEMORY_AMOUNT = 0;

    private ImageView mImageStartKeyEffect;
    private Animation mStartKeyAnim;
    private PreviewSurfaceView mPreviewSurfaceView;
    private View mPreviewSurfaceBackGround;
    private ViewFlipper mImageFlipper;
    private ImageView mStartKeyImage;
    private FrameLayout mZoomInKey;
    private FrameLayout mZoomOutKey;
    private FrameLayout mCancelKey;
    private FrameLayout mPrevKey;
    private FrameLayout mNextKey;

    private TextView mCurPageView;
    private TextView mTotalPageView;
    /**
     * The remaining memory, scanned page count and destination count are read once in
     * initPreviewActivity and only passed to the running view when start is pressed.
     */
    private String mMemory;
    private int mTotalDestNum;
    private int mScanPages;

    private GestureDetector mGestureDetector;
    private SingleGestureListener mSingleGestureListener;

    /**
     * The four flags are written from listener callbacks and read inside posted runnables, so they
     * only take effect at the next key refresh.
     */
    boolean mIsZoomInFuncOk = false;
    boolean mIsZoomOutFuncOk = false;
    boolean mIsPrevFuncOk = false;
    boolean mIsNextFuncOk = false;

    /**
     * Zero-based index of the shown page, kept equal to the flipper's current child index by
     * actUpdateCurrentPageInfo; GetImageTask compares against it to drop queued pages that are no
     * longer shown.
     */
    int mCurrentFocusedPage;

    /**
     * A copy-on-write list, because the UI thread iterates it while GetImageTask calls indexOf on
     * it from its worker thread.
     */
    List<PageData> mPageList;

    /**
     * Per-page state: the flipper child and its progress bar, the 1-based number used to fetch the
     * thumbnail, the decoded preview, and whether the slide-in animation for the page has ended.
     */
    private class PageData {
        RelativeLayout viewContainer;
        ProgressBar viewProgress;
        int pageNo;
        PreviewImageInfo imageInfo = new PreviewImageInfo();
        /**
         * Starts true so the first page, which never slides in, can be drawn as soon as its bitmap
         * is decoded.
         */
        boolean isEndAnimation = true;
    }

    private ScanApplication mScanApplication;
    private RunningViewManager mRunningViewManager;

    /**
     * Created while the activity is constructed on the main thread, so every runnable posted to it
     * runs on the UI thread; the background task uses it to reach the views.
     */
    protected Handler handler = new Handler();
    private ScanThumbnail mThumbnail;

    /**
     * Pages waiting for decoding; offered from the UI thread and polled by GetImageTask, so it
     * must be a thread-safe queue.
     */
    ConcurrentLinkedQueue<PageData> mGetImageQueue = new ConcurrentLinkedQueue<PageData>();

    /**
     * Recreated on every onResume and cancelled on every onPause, so at most one decoding loop
     * runs while the activity is visible.
     */
    AsyncTask<Void, PageData, Void> mGetImageTask;
    MyPreviewImageListener mPreviewImageListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // The foreground name is set before the layout, and the view lookups in
        // actCreateViewSettings must finish before initPreviewActivity, which uses the flipper,
        // the page counters and the gesture detector.
        mScanApplication = (ScanApplication) getApplication();
        mScanApplication.setForegroundActivityName(this.getClass().getName());
        setContentView(R.layout.act_preview);
        actCreateViewSettings();
        // Without a current job id the pages, the thumbnail source and mPageList are never
        // created.
        if (mScanApplication.getScanJob().getCurrentJobId() != null) {
            initPreviewActivity();
        }
        mScanApplication.setPreviewActivity(this); // プレビュー画面のインスタンスをアプリケーションに保持
    }

    /**
     * Builds one page per scanned original and starts on the first page; the counters show 1-based
     * numbers, so a three-page job starts as 1 of 3.
     */
    private void initPreviewActivity() {
        mScanPages = mScanApplication.getScannedPages();
        mThumbnail = new ScanThumbnail(mScanApplication.getScanJob());
        mPageList = new CopyOnWriteArrayList<PageData>();
        mMemory = String.valueOf(mScanApplication.getMemory());
        mTotalDestNum = mScanApplication.getDestinationCount();
        actCreatePage();

        mCurrentFocusedPage = 0;
        mCurPageView.setText("1");
        mTotalPageView.setText(String.valueOf(mScanPages));
    }

    /**
     * Looks up all views, installs the key handlers and builds the running overlay and gesture
     * detector; every key except zoom and paging first checks that the overlay is not shown, and
     * zoom and paging keys start disabled or hidden until the surface view reports what is
     * possible.
     */
    private void actCreateViewSettings() {
        mPreviewSurfaceView = (PreviewSurfaceView) findViewById(R.id.preview_surface);
        mPreviewSurfaceBackGround = findViewById(R.id.surface_bg);

        // スタート
        mStartKeyImage = (ImageView) findViewById(R.id.img_start);
        mStartKeyImage.setImageDrawable(ImageResource.createSelector(getApplicationContext()
                .getResources(), R.raw.sim_bt_start_n, R.raw.sim_bt_start_w));
        mStartKeyImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any nonzero result from the foreground notification makes the start key ignore
                // the press.
                if (mScanApplication.getNotifyForegroundAppResult() != 0) {
                    return;
                }
                // When the authentication restriction check has not passed, the key only plays
                // buzzer tone 1 and the job is not started.
                if (!mScanApplication.getAuthSettingDataHolder().isAuthRestrictChecked) {
                    ScanBuzzer.play(1);
                } else if (!mRunningViewManager.isDisp()) {
                    // 押下OK
                    ScanBuzzer.play();
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // RESULT_OK is set before the overlay opens, so it is the result the caller
                    // receives when the overlay later finishes the activity.
                    PreviewActivity.this.setResult(RESULT_OK, intent);
                    // The overlay gates every other key through isDisp, so a second press while it
                    // is shown does nothing.
                    mRunningViewManager.dispRunningView(mMemory, mScanPages, mTotalDestNum);
                    mScanApplication.getStateMachine().procScanEvent(ScanStateMachine.ScanEvent.REQUEST_JOB_END, true);

                    // History is saved on a worker thread so the state machine call does not block
                    // the UI.
                    CompatUtils.executeTask(new SaveHistoryInfoTask());
                }
            }
        });
        // Touches dispatched straight to the image are consumed here without reaching its
        // onTouchEvent; clicks on it are driven only by the forwarding from the surrounding start
        // area below.
        mStartKeyImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        FrameLayout startKeyArea = (FrameLayout) findViewById(R.id.btn_start_area);
        // The whole start area forwards its touches to the image's own onTouchEvent, so a press
        // anywhere in the area shows the pressed state and fires the image's click listener.
        startKeyArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return mStartKeyImage.onTouchEvent(event);
            }
        });
        mImageStartKeyEffect = (ImageView) findViewById(R.id.img_startkey_effect);
        mImageStartKeyEffect.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.sim_bt_start_e));
        mImageStartKeyEffect.setVisibility(View.VISIBLE);
        mStartKeyAnim = AnimationUtils.loadAnimation(this, R.anim.startkey_animation);
        mImageStartKeyEffect.startAnimation(mStartKeyAnim);

        // キャンセル
        mCancelKey = (FrameLayout) findViewById(R.id.btn_cancel);
        mCancelKey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mScanApplication.getNotifyForegroundAppResult() != 0) {
                    return;
                }

                if (!mRunningViewManager.isDisp()) {
                    // 押下OK
                    ScanBuzzer.play();
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Result code 3 tells the caller the preview was cancelled, distinct from
                    // RESULT_OK from start and 2 from closePreview.
                    PreviewActivity.this.setResult(3, intent);
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        });

        mCurPageView = (TextView) findViewById(R.id.text_cur_page);
        mTotalPageView = (TextView) findViewById(R.id.text_total_page);

        // プレビューズームイン
        mZoomInKey = (FrameLayout) findViewById(R.id.btn_zoom_in);
        // Zoom stays disabled until notifyZoomInOutAvailability reports it and a preview bitmap
        // exists.
        KeyAvailability.setKeyAvailability(mZoomInKey, false);
        mZoomInKey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!mRunningViewManager.isDisp()) {
                    ScanBuzzer.play();
                    mPreviewSurfaceView.zoomIn();
                }
            }
        });

        // プレビューズームアウト
        mZoomOutKey = (FrameLayout) findViewById(R.id.btn_zoom_out);
        KeyAvailability.setKeyAvailability(mZoomOutKey, false);
        mZoomOutKey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!mRunningViewManager.isDisp()) {
                    ScanBuzzer.play();
                    mPreviewSurfaceView.zoomOut();
                }
            }
        });

        // プレビューページ切り替えキー
        mPrevKey = (FrameLayout) findViewById(R.id.btn_page_prev);
        // Paging keys start hidden; actUpdatePrevNextKey and the animation callbacks reveal them
        // by page position.
        mPrevKey.setVisibility(View.INVISIBLE);
        mPrevKey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!mRunningViewManager.isDisp()) {
                    ScanBuzzer.play();
                    // The bounds check here and in the next key repeats the one inside
                    // actChangeFocusPage, so a press on the first or last page turns nothing.
                    if (0 < mCurrentFocusedPage) {
                        actChangeFocusPage(false);
                    }
                }
            }
        });
        mNextKey = (FrameLayout) findViewById(R.id.btn_page_next);
        mNextKey.setVisibility(View.INVISIBLE);
        mNextKey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!mRunningViewManager.isDisp()) {
                    ScanBuzzer.play();
                    if (mPageList.size() > mCurrentFocusedPage + 1) {
                        actChangeFocusPage(true);
                    }
                }
            }
        });

        mPreviewImageListener = new MyPreviewImageListener();
        mPreviewSurfaceView.setPreviewImageListener(mPreviewImageListener);

        // The overlay layout consumes every touch, so the flipper underneath cannot be swiped
        // while the overlay is shown.
        RelativeLayout tmp_run_view = (RelativeLayout) LayoutInflater.from(PreviewActivity.this)
                .inflate(R.layout.view_running, null, false);

        tmp_run_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // runningViewが表示中にViewFlipperがタッチされないようにするための処理
                return true;
            }
        });

        // The overlay is given its parent and the three counter views now but is only attached to
        // the parent when dispRunningView first runs.
        mRunningViewManager = new RunningViewManager((ViewGroup) findViewById(R.id.container_runningview),
                tmp_run_view, (TextView) tmp_run_view.findViewById(R.id.text_cur_original_num),
                (TextView) tmp_run_view.findViewById(R.id.text_total_dest_num),
                (TextView) tmp_run_view.findViewById(R.id.text_rest_memory_num));
        mImageFlipper = (ViewFlipper) findViewById(R.id.flipper_preview);
        mSingleGestureListener = new SingleGestureListener();
        // The detector only receives touches from the page progress bars, so flings on a page
        // still loading turn the page; flings on a drawn page come from the surface view instead.
        mGestureDetector = new GestureDetector(getApplicationContext(), mSingleGestureListener);
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "onRestart()");
        super.onRestart();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();

        // 実行中のGetImageTaskがあればキャンセルを要求してからインスタンス作成を行う
        if (mGetImageTask != null) {
            // A task left from before is asked to stop first, so two loops never poll the same
            // queue.
            mGetImageTask.cancel(true);
        }
        // A finished AsyncTask cannot be executed again, so a new instance is needed on each
        // resume.
        mGetImageTask = new GetImageTask();
        CompatUtils.executeTask(mGetImageTask);

        // 現在のページに対する表示イメージの準備を指示
        PageData data = ((mPageList != null) && (mCurrentFocusedPage < mPageList.size()))
                ? mPageList.get(mCurrentFocusedPage) : null;
        // The current page is queued again because onStop dropped every bitmap; with no job,
        // mPageList is null and nothing is queued.
        if (data != null) {
            mGetImageQueue.offer(data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "onWinFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
        if (mGetImageTask != null) {
            mGetImageTask.cancel(true);
        }
        // 残件解消
        mGetImageQueue.clear();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
        if (mPageList != null) {
            // The background view hides the empty surface until the page is decoded again after
            // the next onResume.
            mPreviewSurfaceBackGround.setVisibility(View.VISIBLE);
            mPreviewSurfaceView.setImageBitmap(null, -1);
            mPreviewSurfaceView.stopSurfaceUpdate();
            for (PageData data : mPageList) {
                data.viewProgress.setVisibility(View.VISIBLE);
                // Only the references are dropped here; unlike actReleaseUnusedImage, the bitmaps
                // are not recycled.
                data.imageInfo.bitmapPreview = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // Clears the reference the application keeps, so calls from outside stop reaching this
        // instance once it is destroyed.
        mScanApplication.setPreviewActivity(null);
    }

    /**
     * Adds pages to the flipper and to mPageList in the same order, which is what lets list
     * indexes and flipper child indexes be used interchangeably, and numbers them from 1.
     */
    private void actCreatePage() {
        for (int i = 0; i < mScanPages; i++) {
            final PageData data = new PageData(); // 原稿ページを表して、必要リソースを保持するクラスのインスタンス
            data.viewContainer = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.preview_image, null,
                    false);
            data.viewProgress = (ProgressBar) data.viewContainer.findViewById(R.id.progress);

            // プログレス上のタッチはジェスチャ検出にのみ渡し、他には伝えない
            data.viewProgress.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    mGestureDetector.onTouchEvent(event);
                    return true;
                }
            });
            data.pageNo = i + 1;
            // No image is set here; each page only shows its progress bar until the surface view
            // draws it.
            mImageFlipper.addView(data.viewContainer);

            mPageList.add(data);
        }
    }

    /**
     * Syncs mCurrentFocusedPage with the flipper child that is now current; indexOfChild returns
     * -1 when the view is not found, and then nothing changes.
     */
    private void actUpdateCurrentPageInfo() {
        int cur_page = mImageFlipper.indexOfChild(mImageFlipper.getCurrentView());
        // Example: after showNext from index 0 the current child is 1, so the counter reads 2.
        if (0 <= cur_page) {
            if (mCurrentFocusedPage != cur_page) {
                Log.i(TAG, "actUCP page_no: " + mCurrentFocusedPage + " >> " + cur_page);
            }
            mCurrentFocusedPage = cur_page;
            mCurPageView.setText(Integer.toString(mCurrentFocusedPage + 1));
        }
    }

    private void actUpdateCurrentPageData() {
        actUpdatePage(mCurrentFocusedPage);
    }

    /**
     * Draws a page's bitmap on the shared surface view; out-of-range indexes, such as -1 from
     * indexOf on an unknown page, return at once.
     */
    private void actUpdatePage(final int pageNo) {

        if ((pageNo >= mPageList.size()) || (pageNo < 0)) {
            return;
        }

        final PageData data = mPageList.get(pageNo);
        // All three conditions must hold: a stale page, a page not yet decoded, or one still
        // sliding in is left alone; in the sliding case onAnimationEnd calls back here once the
        // animation finishes.
        if ((pageNo == mCurrentFocusedPage) && (null != data.imageInfo.bitmapPreview) && data.isEndAnimation) {
            data.viewProgress.setVisibility(View.INVISIBLE);

            // Bitmapをセットすると同時に背景を消す。背景を見せたまま中のBitmapを先に消すとプレビュービューが少し出るため
            mPreviewSurfaceBackGround.setVisibility(View.GONE);
            try {
                Log.i(TAG, "FreeMemory Before:" + Runtime.getRuntime().freeMemory());
                mPreviewSurfaceView.setImageBitmap(data.imageInfo.bitmapPreview, data.pageNo);
                Log.i(TAG, "FreeMemory After:" + Runtime.getRuntime().freeMemory());
            } catch (OutOfMemoryError e) {
                // When the surface view cannot take the bitmap, the page is shown as failed
                // instead.
                actFailedUpdate(data);
            }
            Log.d(TAG, "### Preview End");
        }

    }

    /**
     * Keeps only the focused page's bitmap in memory; it is posted to the UI thread because
     * GetImageTask calls it from the worker before decoding the next page.
     */
    private void actReleaseUnusedImage() {

        // The runnable may run after the decode that follows it has started, so it relies on the
        // focused index rather than on the page being decoded.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PageData data : mPageList) {
                    int page_no = mPageList.indexOf(data);
                    // Recycling frees the pixel memory at once instead of waiting for garbage
                    // collection, and the reference is nulled so actUpdatePage will not draw a
                    // recycled bitmap.
                    if (page_no != mCurrentFocusedPage) {
                        data.viewProgress.setVisibility(View.VISIBLE);
                        if (null != data.imageInfo.bitmapPreview) {
                            Log.i(TAG, String.format("actRUI bmp_prev DELETED!"));
                            data.imageInfo.bitmapPreview.recycle();
                            data.imageInfo.bitmapPreview = null;
                        }
                    }
                    if (!((page_no <= (mCurrentFocusedPage + 0)) && (page_no >= (mCurrentFocusedPage + 0)))) {
                        data.viewProgress.setVisibility(View.VISIBLE);
                    }
                }

                // Requests a collection after recycling so the next decode has room.
                System.gc();
            }
        });
    }

    /**
     * Zoom keys are enabled only when the focused page has a bitmap and the surface view allows
     * that direction; a page with no bitmap disables both.
     */
    private void actUpdateZoomInOutKey() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, so it reads the focused index current at posting time
                // rather than at callback time.
                boolean isPreviewExist = (null != mPageList.get(mCurrentFocusedPage).imageInfo.bitmapPreview);
                KeyAvailability.setKeyAvailability(mZoomInKey, (isPreviewExist && mIsZoomInFuncOk));
                KeyAvailability.setKeyAvailability(mZoomOutKey, (isPreviewExist && mIsZoomOutFuncOk));
            }
        });
    }

    /**
     * Shows paging keys by flipper position, and while a bitmap is drawn also requires the surface
     * view's permission; with no bitmap, position alone decides.
     */
    private void actUpdatePrevNextKey() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean isPreviewExist = (null != mPageList.get(mCurrentFocusedPage).imageInfo.bitmapPreview);
                boolean isPrevAvailable = (0 != mImageFlipper.indexOfChild(mImageFlipper.getCurrentView()));
                boolean isNextAvailable = (mImageFlipper.getChildCount() > (mImageFlipper
                                                                           .indexOfChild(mImageFlipper.getCurrentView()) + 1));
                // Example: on page 2 of 3 with a bitmap and the surface view reporting prev false,
                // only the next key is shown.
                if (isPreviewExist) {
                    isPrevAvailable = (isPrevAvailable && mIsPrevFuncOk);
                    isNextAvailable = (isNextAvailable && mIsNextFuncOk);
                }
                mPrevKey.setVisibility(isPrevAvailable ? View.VISIBLE : View.INVISIBLE);
                mNextKey.setVisibility(isNextAvailable ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Turns the flipper one page with a slide animation and lets the animation listener drive the
     * rest; posted so it is safe to call from the listener callbacks and the gesture detector.
     */
    private void actChangeFocusPage(final boolean isDirectionForNextpage) {
        handler.post(new Runnable() {

            @Override
            public void run() {

                if (isDirectionForNextpage) {
                    // At the last page, or on the first page going back, no flip happens and the
                    // current in-animation stays as an earlier flip left it.
                    if (mPageList.size() > (mImageFlipper.indexOfChild(mImageFlipper.getCurrentView()) + 1)) {
                        mImageFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                                                                  R.anim.slide_open_enter_1000));
                        mImageFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                                                                   R.anim.slide_open_exit_1000));
                        mImageFlipper.showNext();
                    }
                } else {
                    if (0 < mImageFlipper.indexOfChild(mImageFlipper.getCurrentView())) {
                        mImageFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                                                                  R.anim.slide_close_enter_1000));
                        mImageFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                                                                   R.anim.slide_close_exit_1000));
                        mImageFlipper.showPrevious();
                    }
                }

                // A listener is attached on each call, replacing any previous one, so only the
                // latest page turn reacts to the animation's start and end.
                if (null != mImageFlipper.getInAnimation()) {

                    // アニメーション 完了後もページングの制御を可能とするための処理
                    mImageFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The animation has ended, so the focused page may now be drawn once
                            // its bitmap is ready.
                            mPageList.get(mCurrentFocusedPage).isEndAnimation = true;
                            actUpdateCurrentPageData();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // n/a
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The focused index is updated first so the page queued below and the
                            // checks in GetImageTask refer to the incoming page.
                            actUpdateCurrentPageInfo();

                            PageData data = mPageList.get(mCurrentFocusedPage);
                            data.isEndAnimation = false;
                            // The contains check stops the same page from being queued twice when
                            // the user turns back and forth quickly.
                            if (!mGetImageQueue.contains(data)) {
                                mGetImageQueue.offer(data);
                            }

                            // Clears the surface so the previous page's image is not shown over
                            // the incoming one, and zoom is disabled until the new bitmap arrives.
                            mPreviewSurfaceView.setImageBitmap(null, -1);
                            KeyAvailability.setKeyAvailability(mZoomInKey, false);
                            KeyAvailability.setKeyAvailability(mZoomOutKey, false);

                            // Paging keys follow position only here, so the user can keep turning
                            // pages while the image loads.
                            boolean isPrevAvailable = (0 != mImageFlipper.indexOfChild(mImageFlipper.getCurrentView()));
                            boolean isNextAvailable = mImageFlipper.getChildCount() > (mImageFlipper
                                    .indexOfChild(mImageFlipper.getCurrentView()) + 1);
                            mPrevKey.setVisibility(isPrevAvailable ? View.VISIBLE : View.INVISIBLE);
                            mNextKey.setVisibility(isNextAvailable ? View.VISIBLE : View.INVISIBLE);

                        }
                    });
                }
            }
        });
    }

    /**
     * Only starts the close timer; the overlay closes only once the job has reached a final state.
     */
    public void closeRunningView() {
        mRunningViewManager.closeRunningView();
    }

    /**
     * ScanThumbnailからInputStreamを取得して、ページのプレビュー画像を生成する。<br>
     * 取得・生成に失敗した場合は失敗時の表示更新を行う。<br>
     *
     * @param data
     *            画像を設定するページ
     */
    private void setThumbnailToView(PageData data) {

        // Runs on GetImageTask's worker thread; every failure path goes through actFailedUpdate,
        // which posts back to the UI thread.
        Log.i(TAG, "FreeMemory Before:" + Runtime.getRuntime().freeMemory());
        // 指定されたindexのストリームを取得
        InputStream input = mThumbnail.getThumbnailInputStream(data.pageNo);
        // A null stream means no thumbnail for this page number, and the page is shown as failed.
        if (input != null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPurgeable = true;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;// 色を最小限にするための設定
            opt.inJustDecodeBounds = true; // 画像のサイズだけ取得
            // With inJustDecodeBounds only outWidth and outHeight are filled in, and the stream is
            // consumed, which is why the real decode reads a second stream.
            BitmapFactory.decodeStream(input, null, opt);
            int wBmp = opt.outWidth;
            int hBmp = opt.outHeight;
            // A nonzero rotation halves the pixel limit. Example: a 3000 by 3000 image has 9000000
            // pixels; unrotated, sample size 1 fails and 2 allows 17901000, so 2 is chosen;
            // rotated, 2 allows only 8950500, so 3 is chosen.
            int rotate = mThumbnail.getRotate();
            int i = 1;// BitmapOptionのsamplingに使う
            // 画素数が上限以下になるまで間引き率を上げる（回転時は上限を半分にする）
            for (i = 1; (wBmp * hBmp) > ((4475250 * i * i) / ((0 != rotate) ? 2 : 1));
                    i++) {
            }
            // The sample size is also kept in imageInfo.scale, as the factor the stored image is
            // reduced by.
            opt.inSampleSize = i;
            data.imageInfo.scale = i;// こっちは倍率
            opt.inJustDecodeBounds = false; // 画像を入力バッファにReadingして、viewに載せる場合はfalse
            // The full decode reads from getRetryInputStream because the first stream was consumed
            // by the bounds pass.
            InputStream retryInputStream = mThumbnail.getRetryInputStream();
            try {
                Bitmap bmp = BitmapFactory.decodeStream(retryInputStream, null, opt);
                Matrix matrix = new Matrix();
                if (bmp == null) {
                    actFailedUpdate(data);
                } else if (rotate == 0) {
                    data.imageInfo.bitmapPreview = bmp;
                } else {
                    matrix.postRotate(rotate);// 回転用に行列を生成する
                    // Rotation builds a new filtered bitmap from a matrix; the decoded source is
                    // recycled afterwards because only the rotated copy is kept.
                    Bitmap out = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

                    bmp.recycle();
                    data.imageInfo.bitmapPreview = out;
                }
            } catch (OutOfMemoryError e) {
                actFailedUpdate(data);
            }

            Log.i(TAG, "FreeMemory After:" + Runtime.getRuntime().freeMemory());
        } else {
            // InputStream取得失敗
            actFailedUpdate(data);
        }
    }

    /*
     * システムバック無効化
     */
    @Override
    public void onBackPressed() {
        // super is not called, so the system back key never closes the preview and only plays
        // buzzer tone 1.
        ScanBuzzer.play(1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
        super.onNewIntent(intent);
    }

    /**
     * Callable from outside through the instance registered with the application; returns result
     * code 2 and does nothing when the activity is already finishing.
     */
    public void closePreview() {
        if (!isFinishing()) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            setResult(0x02, intent);
            finish();
        }
    }

    /**
     * Runs the overlay shown after start: an opening animation, a flipping send animation and
     * counters, then a timed close that finishes the activity once the job reaches a final state.
     */
    private class RunningViewManager implements Animation.AnimationListener {

        private ViewGroup parent;
        private RelativeLayout viewRunning;
        TextView textCurOriginalNum;
        TextView textTotalDestNum;
        TextView textRestMemoryNum;
        FrameLayout containerAnime;
        ViewFlipper flipper_running_anim;

        // 実行中画面を表示しているかのフラグ
        private boolean isRunningDisplayed;
        private Handler mHandler;
        /**
         * Posted at mCloseTime when the overlay must stay up longer before finishing.
         */
        private final Runnable mTimeout = new Runnable() {
            @Override
            public void run() {
                closeSelf();
            }
        };
        /**
         * Earliest uptime at which the overlay may close, set 4000 ms after it opens; null means
         * no wait is needed.
         */
        Long mCloseTime = null;

        public RunningViewManager(ViewGroup parent, RelativeLayout viewRunning, TextView textCurOriginalNum,
                TextView textTotalDestNum, TextView textRestMemoryNum) {
            this.parent = parent;
            this.viewRunning = viewRunning;
            this.textCurOriginalNum = textCurOriginalNum;
            this.textTotalDestNum = textTotalDestNum;
            this.textRestMemoryNum = textRestMemoryNum;
            this.containerAnime = (FrameLayout) viewRunning.findViewById(R.id.container_anime);
        }

        /**
         * Opens the overlay only once; later calls only refresh the counters, and
         * isRunningDisplayed is never reset, so the overlay stays until the activity finishes.
         */
        public synchronized void dispRunningView(String restMemory, int curOriginalNum, int totalDestNum) {
            if (!isRunningDisplayed) {
                isRunningDisplayed = true;
                Log.i(TAG, String.format("dispRunningView()"));
                updateRunningInfo(restMemory, curOriginalNum, totalDestNum);
                // Kept invisible until the opening animation ends; fillBefore applies the
                // animation's start state so the view does not flash at full size first.
                viewRunning.setVisibility(View.INVISIBLE);
                // The view is added to its parent only when not yet attached.
                if (null == viewRunning.getParent()) {
                    parent.addView(viewRunning);
                }
                flipper_running_anim = (ViewFlipper) LayoutInflater.from(PreviewActivity.this).inflate(
                        R.layout.flipper_anim_send, null, false);
                containerAnime.addView(flipper_running_anim);
                // Frames of the send animation change every 80 ms.
                flipper_running_anim.setFlipInterval(80);
                flipper_running_anim.startFlipping();
                Animation anime = AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.simpleui_open_enter);
                anime.setFillAfter(false);
                anime.setFillBefore(true);
                anime.setAnimationListener(this);
                viewRunning.startAnimation(anime);
                // Example: opened at uptime 10000 ms, the overlay cannot close before 14000 ms,
                // even if the job has already ended.
                mCloseTime = SystemClock.uptimeMillis() + 4000;
            } else {
                updateRunningInfo(restMemory, curOriginalNum, totalDestNum);
            }
        }

        /*
         * 表示されているRunningview上の数値情報を更新する。
         */
        public void updateRunningInfo(String restMemory, int curOriginalNum, int totalDestNum) {
            if (isRunningDisplayed) {
                textCurOriginalNum.setText(String.valueOf(curOriginalNum));
                textTotalDestNum.setText(String.valueOf(totalDestNum));
                // The memory value is shown with a percent sign, so "42" becomes "42%".
                textRestMemoryNum.setText(String.format("%s%%", restMemory));
            }
        }

        public void closeRunningView() {
            actStartRemoveTimer();
        }

        /**
         * Read by every key handler to ignore presses while the overlay is shown.
         */
        public boolean isDisp() {
            return isRunningDisplayed;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // At the end of the opening animation the overlay becomes visible and, if the job has
            // already ended, the close timer starts.
            if (isRunningDisplayed) {
                viewRunning.setVisibility(View.VISIBLE);
                actStartRemoveTimer();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        private void actStartRemoveTimer() {
            // For any state other than completed, cancelled or aborted nothing happens, so closing
            // waits for a later closeRunningView call.
            ScanStateMachine.State state = mScanApplication.getStateMachine().getAplState();
            if (state == ScanStateMachine.State.JOB_COMPLETED || state == ScanStateMachine.State.JOB_CANCELED
                    || state == ScanStateMachine.State.JOB_ABORTED) {
                // Long.compareTo returns 1 only when mCloseTime is still ahead; when it is null or
                // already reached, the activity finishes at once.
                if (mCloseTime == null || (mCloseTime.compareTo(SystemClock.uptimeMillis()) != 1)) {
                    closeSelf();
                } else {
                    // The handler is created on the calling thread and fires mTimeout at the
                    // absolute uptime in mCloseTime.
                    mHandler = new Handler();
                    mHandler.postAtTime(mTimeout, mCloseTime);
                }
            }
        }

        /**
         * Finishes the activity, with the result the start key set, and drops the timer state; a
         * second call while finishing does nothing.
         */
        private void closeSelf() {
            if (!isFinishing()) {
                finish();
                mHandler = null;
                mCloseTime = null;
            }
        }
    }

    /**
     * Turns horizontal flings on the progress bars of loading pages into page turns.
     */
    private class SingleGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // A negative X velocity is a swipe to the left and moves to the next page; any other
            // fling moves back, for example -1200 goes forward and 800 goes back.
            actChangeFocusPage(velocityX < 0);

            return true;
        }
    }

    /**
     * Worker loop that decodes queued pages one at a time until cancelled, then hands each result
     * to the UI thread through publishProgress.
     */
    public class GetImageTask extends AsyncTask<Void, PageData, Void> {

        @Override
        protected Void doInBackground(Void... arg) {

            // Queue の要素がある→ poll できた
            // Queue 要素がない → poll で null になる→一時停止
            while (!isCancelled()) {
                final PageData dest = mGetImageQueue.poll();

                // A queued page that is no longer focused is dropped here rather than decoded, so
                // fast paging only decodes the page the user stops on.
                if ((dest != null) && (mPageList.indexOf(dest) == mCurrentFocusedPage)) {

                    // メモリの解放
                    actReleaseUnusedImage();
                    setThumbnailToView(dest);
                    publishProgress(dest);
                } else {
                    try {
                        // Waits 200 ms between polls when there is nothing to do; an interrupt,
                        // which cancel(true) can cause, ends the loop.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Log.w(TAG, "InterruptedException poll");
                        break;
                    }
                }

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(PageData... dest_list) {
            // onProgressUpdate runs on the UI thread, and a cancelled task no longer draws, so
            // results from a paused activity are ignored.
            if ((null != dest_list[0]) && !isCancelled()) {
                actUpdatePage(mPageList.indexOf(dest_list[0]));
            }
        }

        @Override
        protected void onCancelled() {
            Log.i(TAG, String.format("GIT#onCancelled"));
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(TAG, String.format("GIT#onPostExecute"));
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            Log.i(TAG, String.format("GIT#onPreExecute"));
            super.onPreExecute();
        }
    }

    /**
     * Marks a page as failed: its progress bar is removed, and the paging keys are reset by
     * position alone so the user can still leave the page.
     */
    private void actFailedUpdate(final PageData data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                data.viewProgress.setVisibility(View.GONE);
                boolean isPrevAvailable = (0 != mImageFlipper.indexOfChild(mImageFlipper.getCurrentView()));
                boolean isNextAvailable = (mImageFlipper.getChildCount() > (mImageFlipper
                                                                            .indexOfChild(mImageFlipper.getCurrentView()) + 1));
                mPrevKey.setVisibility(isPrevAvailable ? View.VISIBLE : View.INVISIBLE);
                mNextKey.setVisibility(isNextAvailable ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Saves the job history through the state machine on a worker thread after start has been
     * accepted.
     */
    private class SaveHistoryInfoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            mScanApplication.getStateMachine().saveHistoryInfo();
            return null;
        }
    }

}
