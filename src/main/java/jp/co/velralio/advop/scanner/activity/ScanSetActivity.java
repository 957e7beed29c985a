/*
 * Hosts the scan-settings screens as fragments that take turns in one container,
 * `R.id.container_scanset`. The launching intent picks a start screen. Later screens are opened on
 * requests that arrive through `ScanSetOperationManagerInterface`, and each of them is pushed on
 * the back stack. The back key is routed by looking up fragment tags and asking the deepest
 * matching fragment to handle it. The activity reads and writes shared state through the
 * `ScanApplication` data holders and the state machine. It registers itself with the application
 * in `onCreate` and unregisters in `finish`. Touches made while idle restart the auto-reset timer.
 */
package jp.co.velralio.advop.scanner.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.AccessRoles;
import jp.co.velralio.advop.scanner.application.AuthSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ConfigurationDataHolder;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.application.SystemDataHolder;
import jp.co.velralio.advop.scanner.fragment.ScanSetColorFragment;
import jp.co.velralio.advop.scanner.fragment.ScanSetCustomSizeFragment;
import jp.co.velralio.advop.scanner.fragment.ScanSetFileTypeFragment;
import jp.co.velralio.advop.scanner.fragment.ScanSetMenuOriginalFragment;
import jp.co.velralio.advop.scanner.fragment.ScanSetMenuOtherFragment;
import jp.co.velralio.advop.scanner.fragment.ScanSetMenuScanSizeFragment;
import jp.co.velralio.advop.scanner.fragment.ScanSetMenuTypeResoFragment;
import jp.co.velralio.advop.scanner.fragment.ScanSetOriginalOrientationFragment;
import jp.co.velralio.advop.scanner.fragment.ScanSetOriginalReverseOrientationFragment;
import jp.co.velralio.advop.scanner.fragment.ScanSetOriginalSideFragment;
import jp.co.velralio.advop.scanner.fragment.ScanSetOtherFragment;
import jp.co.velralio.advop.scanner.fragment.ScanSetPdfTypeFragment;
import jp.co.velralio.advop.scanner.fragment.ScanSetRegularSizeFragment;
import jp.co.velralio.advop.scanner.fragment.ScanSetResolutionFragment;
import jp.co.velralio.advop.scanner.resources.common.Message;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;

public class ScanSetActivity extends FragmentActivity implements ScanSetOperationManagerInterface {
	
	/**
	 * Intent extra key read once in `onCreate`. Only `MENU_ORIGINAL` (4), `MENU_TYPERESO` (1) and
	 * `OHTER` (8) open their own start fragment. Every other value, for example `FILETYPE` (2) or
	 * `DEFAULT` (9), falls to the default branch and opens the color fragment.
	 */
	public static final String SCANSET_CUR_FLAGMENT = "SCANSET_CUR_FLAGMENT";
	/**
	 * Used when the extra is absent. It equals `SCANSET_CUR_FLAGMENT_COLOR`, so a missing extra
	 * opens the color screen.
	 */
	public static final int SCANSET_CUR_FLAGMENT_DEFVAL   = 0;
	public static final int SCANSET_CUR_FLAGMENT_COLOR    = SCANSET_CUR_FLAGMENT_DEFVAL;
	public static final int SCANSET_CUR_FLAGMENT_MENU_TYPERESO = 1;
	public static final int SCANSET_CUR_FLAGMENT_FILETYPE = 2;
	public static final int SCANSET_CUR_FLAGMENT_RESOLUTION = 3;
	public static final int SCANSET_CUR_FLAGMENT_MENU_ORIGINAL = 4;
	public static final int SCANSET_CUR_FLAGMENT_DiRECTION = 5;
	public static final int SCANSET_CUR_FLAGMENT_PAPERSIDE = 6;
	public static final int SCANSET_CUR_FLAGMENT_SIZE     = 7;
	public static final int SCANSET_CUR_FLAGMENT_OHTER    = 8;
	public static final int SCANSET_CUR_FLAGMENT_DEFAULT  = 9;

	public static final int REQUEST_CODE_SCANSET_ACTIVITY_COLOR = 3100;
	public static final int REQUEST_CODE_SCANSET_ACTIVITY_FILETYPE = 3200;
	public static final int REQUEST_CODE_SCANSET_ACTIVITY_ORIGINAL = 3300;
	public static final int REQUEST_CODE_SCANSET_ACTIVITY_OTHER = 3400;

	/**
	 * Tags are given when a fragment is placed in the container and are looked up again in
	 * `backKeyAction` and `onOptionsItemSelected`. Each tag must stay unique, or the lookup would
	 * find the wrong fragment.
	 */
	private static final String TAG_FRG_COLOR = "TAG_FRG_COLOR";
	private static final String TAG_FRG_FILETYPE = "TAG_FRG_FILETYPE";
	private static final String TAG_FRG_RESOLUTION = "TAG_FRG_RESOLUTION";
	private static final String TAG_FRG_MENU_ORIGINAL = "TAG_FRG_MENU_ORIGINAL";
	private static final String TAG_FRG_DIRECTION = "TAG_FRG_DIRECTION";
	private static final String TAG_FRG_PAPERSIDE = "TAG_FRG_PAPERSIDE";
	private static final String TAG_FRG_SCANSIZE  = "TAG_FRG_SCANSIZE";
	/**
	 * Despite its name, this tag is attached to `ScanSetOtherFragment` in
	 * `notifyAskOpenOtherSetting`, and `backKeyAction` looks it up under that meaning.
	 */
	private static final String TAG_FRG_PREVIEW   = "TAG_FRG_PREVIEW";

	private static final String TAG_FRG_MENU_OTHER    = "TAG_FRG_MENU_OTHER";
	private static final String TAG_FRG_MENU_TYPERESO = "TAG_FRG_MENU_TYPERESO";
	private static final String TAG_FRG_SCANSIZE_REGULAR  = "TAG_FRG_SCANSIZE_REGULAR";
	private static final String TAG_FRG_SCANSIZE_CUSTOM   = "TAG_FRG_SCANSIZE_CUSTOM";
	private static final String TAG_FRG_REVERSE = "TAG_FRG_REVERSE";
	private static final String TAG_FRG_PDFTYPE   = "TAG_FRG_PDFTYPE";

	/**
	 * Static, so the value assigned in `onCreate` is shared by every instance of this activity.
	 */
	private static ScanApplication mScanApplication;

	private ScanSettingDataHolder mScanSettingDataHolder;
	private AuthSettingDataHolder mAuthSettingDataHolder;
	private ConfigurationDataHolder mConfigurationDataHolder; 
	private ScanStateMachine	  mStateMachine;
	private static final String TAG = "KS:AC:Sset";

    /**
     * Reset to false on every `onStart` and set to true by `notifySetRejectModeClear`.
     */
    private boolean		mFlgModeClearReject = false;

    private View		mRoot;
  
    /**
     * Set in `onConfigurationChanged` when the locale or layout changes. The next window focus
     * change then finishes the activity.
     */
    private boolean		mCofigChangeFlag = false;
    
    /**
     * Cleared by the first `onPrepareOptionsMenu` call, so only that first menu preparation is
     * silent and later ones beep.
     */
    private boolean     mFirstBootFlag = true;	// 初回の表示更新か

	/**
	 * Reassigned whenever a fragment is opened. Popping the back stack does not update it, so it
	 * can differ from the fragment on screen. It also stays null when the activity is recreated
	 * from saved state.
	 */
	private Fragment mCurrentFragment;
    /**
     * True only while `onOptionsItemSelected` runs `backKeyAction`. During that window
     * `notifyBackKeyPress` neither beeps nor pops the back stack.
     */
    private boolean mIsMenuClick = false;

	//*************************************************************************
	// Override Methods
	//*************************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_scanset);

		// Caches the shared holders and state machine that the rest of the class reads, and
		// records this activity as the foreground one.
		mScanApplication = (ScanApplication)getApplication();
		mScanApplication.setForegroundActivityName(getClass().getName());
		mScanSettingDataHolder = mScanApplication.getScanSettingDataHolder();
		mAuthSettingDataHolder = mScanApplication.getAuthSettingDataHolder();
		mConfigurationDataHolder = mScanApplication.getConfigurationDataHolder();
		mStateMachine          = mScanApplication.getStateMachine();
		mScanApplication.setCurrentConfiguration();
		
		overridePendingTransition(R.anim.simpleui_open_enter, R.anim.simpleui_close_exit);
			
	        ScanStateMachine stateMachine = mScanApplication.getStateMachine();
	        // If a stopped job is counting down, the stopped-wait task is started, the warning
	        // view's countdown is stopped and a second-line message is shown. `onDestroy` cancels
	        // that task.
	        if(stateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_COUNTDOWN){
	            stateMachine.execStopedWaitingScanJobTask();
	            MainActivity.mWarningViewManager.stopCountDownTimer();
	            // メッセージ表示
	            stateMachine.showSecondLineMessageJobStoppedCountddown(
	            		new Message("msg_scn_scan_non_sadf_ever_wait", null));
	            
	        }

        // Fragments are created only on a fresh start. After recreation the fragment manager
        // restores the fragments it had, and adding another one here would stack a duplicate.
        if (savedInstanceState == null) {
        	int open_fragment = getIntent().getIntExtra(SCANSET_CUR_FLAGMENT, SCANSET_CUR_FLAGMENT_DEFVAL);
        	Log.i(TAG, String.format("open_frag=%d", open_fragment));
    		// The start fragment is not put on the back stack. The stack count is therefore 0 on
    		// the start screen, and `notifyBackKeyPress` does nothing there.
    		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    		ft.setCustomAnimations(R.anim.no_animation, R.anim.slide_open_exit);
    		switch (open_fragment) {
    		case SCANSET_CUR_FLAGMENT_MENU_ORIGINAL:
    			mCurrentFragment = new ScanSetMenuOriginalFragment();
    			ft.replace(R.id.container_scanset, mCurrentFragment, TAG_FRG_MENU_ORIGINAL).commit();
    			break;
    		case SCANSET_CUR_FLAGMENT_MENU_TYPERESO:
    			mCurrentFragment = new ScanSetMenuTypeResoFragment();
    			ft.replace(R.id.container_scanset, mCurrentFragment, TAG_FRG_MENU_TYPERESO).commit();
    			break;
    		case SCANSET_CUR_FLAGMENT_OHTER: 		
    			mCurrentFragment = new ScanSetMenuOtherFragment();
    			ft.replace(R.id.container_scanset, mCurrentFragment, TAG_FRG_MENU_OTHER).commit();
    			break;
    		default:
    			mCurrentFragment = new ScanSetColorFragment();
    			ft.replace(R.id.container_scanset, mCurrentFragment, TAG_FRG_COLOR).commit();
    			break;
    		}
        }

        // Cleared again in `finish`, so the application only refers to this activity while it is
        // live.
        mScanApplication.setActivity(this);
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart()");
		super.onStart();
        mFlgModeClearReject = false;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();

		// Starts the auto-reset timer on every resume, giving `RESET_STOP_ACTIVITY_CHANGE` as the
		// reason.
		mScanApplication.getAutoResetTimer().startTimer(ScanApplication.ResetStopReason.RESET_STOP_ACTIVITY_CHANGE);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "onWinFocus:"+hasFocus);
		super.onWindowFocusChanged(hasFocus);

		// Deferred handling of a locale or layout change. Calling `finish` again is harmless
		// because `finish` returns early once finishing.
		if (mCofigChangeFlag) {
	        finish();
		}

	    // On gaining focus with a nonzero result from `getNotifyForegroundAppResult`, the menu-key
	    // window flag is cleared.
	    if (hasFocus && mScanApplication.getNotifyForegroundAppResult() != 0) {
	        setVisibleOptionMenu(false);
	    }
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");

		super.onDestroy();

		// Cancels the stopped-wait task that `onCreate` may have started.
		mStateMachine.cancelStopedWaitingScanJobTask();
	}

	@Override
	public void finish() {
		// Several paths call `finish` (`notifyOkKeyPress`, `notifyCloseWindow`, the options menu,
		// focus change after a config change). This guard makes the bookkeeping and the exit
		// animation run only once.
		if (!this.isFinishing()) {
            Log.i(TAG, "finish Activity:" + this.getClass().getSimpleName());
            // Resets the application's request code to 0 and drops its reference to this activity
            // before the system finish.
            mScanApplication.setActivityReqCode(0);
            mScanApplication.setActivity(null);
            super.finish();
            
            overridePendingTransition(R.anim.simpleui_close_exit, R.anim.simpleui_close_exit);
		}
	}

    //*************************************************************************
	// Implement ScanSetOperationManagerInterface
	//*************************************************************************
	// ファイル形式...
	@Override
	public void notifyAskOpenFileTypeSetting() {
        // Every "open" method follows the same pattern. It creates a new fragment, sets enter/exit
        // animations plus pop animations for the return slide, replaces the container content
        // under a tag, and adds the transaction to the back stack. A later back press can then pop
        // to the previous screen.
        mCurrentFragment = new ScanSetFileTypeFragment();
		FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
		ft.setCustomAnimations(R.anim.slide_open_enter, R.anim.slide_open_exit,
                R.anim.slide_close_enter, R.anim.slide_close_exit);
        ft.replace(R.id.container_scanset, mCurrentFragment, TAG_FRG_FILETYPE);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
	}

	// 解像度...
	@Override
	public void notifyAskOpenResolutionSetting() {
        mCurrentFragment = new ScanSetResolutionFragment();
        FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
        ft.setCustomAnimations(R.anim.slide_open_enter, R.anim.slide_open_exit,
                        R.anim.slide_close_enter, R.anim.slide_close_exit);
        ft.replace(R.id.container_scanset, mCurrentFragment, TAG_FRG_RESOLUTION);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
	}
	
	// 原稿の向き...
	@Override
	public void notifyAskOpenOriginalOrientationSetting() {
		String frg_tag;
		// Wide machines get the reverse-orientation screen under `TAG_FRG_REVERSE`; all others get
		// the normal one under `TAG_FRG_DIRECTION`. `backKeyAction` checks `REVERSE` before
		// `DIRECTION`.
		if(mScanSettingDataHolder.isWideMachine()){
			// 「原稿の向き」の画面表示
            mCurrentFragment = new ScanSetOriginalReverseOrientationFragment();
	        frg_tag = TAG_FRG_REVERSE;
		}else{
			// 「原稿の向き」の画面表示
            mCurrentFragment = new ScanSetOriginalOrientationFragment();
	        frg_tag = TAG_FRG_DIRECTION;
        }
        FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
        ft.setCustomAnimations(R.anim.slide_open_enter, R.anim.slide_open_exit,
                        R.anim.slide_close_enter, R.anim.slide_close_exit);
        ft.replace(R.id.container_scanset, mCurrentFragment, frg_tag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
	}
	// 原稿の両面...
	@Override
	public void notifyAskOpenOriginalSideSetting() {
        mCurrentFragment = new ScanSetOriginalSideFragment();
        FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
        ft.setCustomAnimations(R.anim.slide_open_enter, R.anim.slide_open_exit,
                        R.anim.slide_close_enter, R.anim.slide_close_exit);
        ft.replace(R.id.container_scanset, mCurrentFragment, TAG_FRG_PAPERSIDE);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
	}

	@Override
	public void notifyAskOpenScansizeSetting() {
        mCurrentFragment = new ScanSetMenuScanSizeFragment();
        FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
        ft.setCustomAnimations(R.anim.slide_open_enter, R.anim.slide_open_exit,
                        R.anim.slide_close_enter, R.anim.slide_close_exit);
        ft.replace(R.id.container_scanset, mCurrentFragment, TAG_FRG_SCANSIZE);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
	}

	@Override
	public void notifyOkKeyPress() {
        // Beeps on every OK press. The stopped-job warning is removed only when the job is in the
        // warning state and no second-line message is showing.
        ScanBuzzer.play();
        if((mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_WARNING) &&
        	(false == mScanApplication.isJobStoppedSecondLineMessage())){
            MainActivity.mWarningViewManager.removeMessage();
        }
        
        //モノクロ/JBIG2の時、選択カラーがモノクロ，ファイルタイプが
        //カラーTIFFの場合、ワーニングを表示する。
        String compMono = mScanApplication.getConfigurationDataHolder().getCompressionMonochrome();
        // The check is skipped when no monochrome compression is configured (null) or when it is
        // not JBIG2.
        if(compMono != null && compMono.equals(ConfigurationDataHolder.CompressionMono.JBIG2.getValue())) {
        	ScanColor selectColor = (ScanColor) mScanSettingDataHolder.getSelectedColor()
					.getScanRequestAttribute();
        	// These five `ScanColor` values are the monochrome modes. Any other color skips the
        	// file-format check.
        	if (selectColor == ScanColor.MONOCHROME_TEXT
				|| selectColor == ScanColor.MONOCHROME_TEXT_LINEART
				|| selectColor == ScanColor.MONOCHROME_TEXT_PHOTO
				|| selectColor == ScanColor.MONOCHROME_PHOTO
				|| selectColor == ScanColor.MONOCHROME_DRAWING) {
        		FileSetting selectFileType = (FileSetting) mScanSettingDataHolder.getSelectedFileSetting()
						.getScanRequestAttribute();
		        // Example: JBIG2 compression with color `MONOCHROME_TEXT` and file format
		        // `TIFF_JPEG` shows the compression message. Then the result is still set and the
		        // activity still finishes.
		        if(selectFileType.getFileFormat() == FileSetting.FileFormat.TIFF_JPEG){
		        	mScanApplication.getStateMachine().showSecondLineMessage(
		        			new Message("msg_scn_bw_compression_auto_select_default", null));
		        }
		    }
        }
        
		// The result intent carries `FLAG_ACTIVITY_CLEAR_TOP`. `RESULT_OK` must be set before
		// `finish` so the caller receives it.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK, intent);
        finish();
	}

    @Override
	public void notifyBackKeyPress() {
		// On the start screen the stack count is 0, so nothing happens. The beep and the pop are
		// also skipped while the options-menu path runs `backKeyAction`.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0 && !mIsMenuClick) {
            ScanBuzzer.play();
			getSupportFragmentManager().popBackStack();
		}
	}
	
	//*************************************************************************
	// 定型サイズ
	@Override
	public void notifyAskOpenRegularSizeSetting() {
        // Opened over the scan-size menu. `backKeyAction` checks this tag inside its
        // `TAG_FRG_SCANSIZE` branch, before the menu itself.
        mCurrentFragment = new ScanSetRegularSizeFragment();
        FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
        ft.setCustomAnimations(R.anim.slide_open_enter, R.anim.slide_open_exit,
                        R.anim.slide_close_enter, R.anim.slide_close_exit);
        ft.replace(R.id.container_scanset, mCurrentFragment, TAG_FRG_SCANSIZE_REGULAR);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
	}

	@Override
	public void notifyAskOpenCustomSizeSetting() {
        // Same as the regular-size screen, but checked after it inside the `TAG_FRG_SCANSIZE`
        // branch.
        mCurrentFragment = new ScanSetCustomSizeFragment();
        FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
        ft.setCustomAnimations(R.anim.slide_open_enter, R.anim.slide_open_exit,
                        R.anim.slide_close_enter, R.anim.slide_close_exit);
        ft.replace(R.id.container_scanset, mCurrentFragment, TAG_FRG_SCANSIZE_CUSTOM);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
	}

	@Override
	public void notifyAskOpenOtherSetting(int title,int setting) {
		// The title and setting passed in go straight to the fragment's constructor. It is tagged
		// `TAG_FRG_PREVIEW` so that `backKeyAction` can find it.
		mCurrentFragment = new ScanSetOtherFragment(title,setting);
        FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
        ft.setCustomAnimations(R.anim.slide_open_enter, R.anim.slide_open_exit,
                        R.anim.slide_close_enter, R.anim.slide_close_exit);
        ft.replace(R.id.container_scanset, mCurrentFragment, TAG_FRG_PREVIEW);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
	}

	@Override
	public void notifyCloseWindow() {
		finish();
	}

	// ファイル形式...
	@Override
	public void notifyAskOpenSinglePdfSetting() {
        // The single and multi PDF requests open the same fragment class under the same tag, with
        // identical transactions. `backKeyAction` checks this tag inside its `TAG_FRG_FILETYPE`
        // branch.
        mCurrentFragment = new ScanSetPdfTypeFragment();
        FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
        ft.setCustomAnimations(R.anim.slide_open_enter, R.anim.slide_open_exit,
                        R.anim.slide_close_enter, R.anim.slide_close_exit);
        ft.replace(R.id.container_scanset, mCurrentFragment, TAG_FRG_PDFTYPE);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
	}
	@Override
	public void notifyAskOpenMultiPdfSetting() {
        mCurrentFragment = new ScanSetPdfTypeFragment();
        FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
        ft.setCustomAnimations(R.anim.slide_open_enter, R.anim.slide_open_exit,
                        R.anim.slide_close_enter, R.anim.slide_close_exit);
        ft.replace(R.id.container_scanset, mCurrentFragment, TAG_FRG_PDFTYPE);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
	}

    @Override
    public void notifySetRejectModeClear() {
        mFlgModeClearReject = true;
    }

    @Override
    public void notifySettingChange() {
        // Marks the application's settings as changed; nothing else is done here.
        mScanApplication.setSettingChange(true);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// The superclass dispatch runs first so views still get the event, but its return value is
    	// dropped.
    	super.dispatchTouchEvent(ev);

    	// 待機中のタッチ操作でオートリセットタイマーを再開する
    	boolean IsRestEvent = false;
		// The auto-reset timer is restarted only while the state machine is `IDLE`. Touches in
		// other states leave the timer alone.
		if(ScanStateMachine.State.IDLE == mStateMachine.getAplState()){
	    	// Masking removes the pointer-index bits. Only DOWN, UP, MOVE and CANCEL count, so
	    	// multi-touch actions such as `ACTION_POINTER_DOWN` do not restart the timer.
	    	switch(ev.getAction() & MotionEvent.ACTION_MASK){
	    	case MotionEvent.ACTION_DOWN:
	    	case MotionEvent.ACTION_UP:
	    	case MotionEvent.ACTION_MOVE:
	    	case MotionEvent.ACTION_CANCEL:
	    		IsRestEvent = true;
				break;
			default:
				break;
	    	}
	    	if(IsRestEvent){
	        	mScanApplication.getAutoResetTimer().restartTimer();
	        }
		}
    	
    	// The result reported is `onTouchEvent`'s, not the superclass dispatch's.
    	return onTouchEvent(ev);
    }
	
    @Override
    public void onBackPressed() {
        // The superclass is never called, so the system back key never closes this activity
        // directly. When `backKeyAction` declines, a different buzzer sound (argument 1) plays
        // instead.
        if (!backKeyAction()) {
            ScanBuzzer.play(1);
        }
    }
    
      @Override
      public void onConfigurationChanged(Configuration newConfig) {
          super.onConfigurationChanged(newConfig);

          // Only a locale or layout change, as judged by the application's content configuration,
          // sets the flag. Other configuration changes are absorbed without finishing.
          boolean check = mScanApplication.getContentConfiguration().isLocaleLayoutChange(newConfig);
          if (check) {
              mCofigChangeFlag = true;
          }
      }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);

        return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        
        // Menu items act only in `IDLE`. In any other state nothing happens and false is returned.
        if(mStateMachine.getAplState() == ScanStateMachine.State.IDLE) {
            // `backKeyAction` lets the current detail fragment handle back before leaving. The
            // flag keeps any resulting `notifyBackKeyPress` from popping the stack.
            mIsMenuClick = true;
            backKeyAction();
            mIsMenuClick = false;
           
            // If the color fragment exists, its value is applied before the activity closes.
            ScanSetColorFragment colerFrag = ((ScanSetColorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRG_COLOR));
            if (colerFrag != null) {
            	colerFrag.setColorValue();
            }

            // The activity is finished first, then the item id is handed to the application, whose
            // result is returned.
            finish();
            ret = mScanApplication.optionsItemSelected(item.getItemId());
        }
		return ret;
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
 public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem menuDef = menu.findItem(R.id.menu_default);
    MenuItem menuFct = menu.findItem(R.id.menu_factory);
    MenuItem menuRegist = menu.findItem(R.id.menu_regist);
    MenuItem menuCall = menu.findItem(R.id.menu_call);
    MenuItem menuManage = menu.findItem(R.id.menu_manage);

    // 「デフォルト設定に戻す」メニューのアクセス制御
    boolean isCanDef = AccessRoles.canSetDefault(mAuthSettingDataHolder, mConfigurationDataHolder);

    // 「出荷時設定に戻す」メニューのアクセス制御
    boolean isCanFct = AccessRoles.canSetFactory(mAuthSettingDataHolder, mConfigurationDataHolder);

    if(!isCanDef){
        menuDef.setVisible(false);
    } else {
        menuDef.setVisible(true);
    }
    if(!isCanFct){
        menuFct.setVisible(false);
    } else {
        menuFct.setVisible(true);
    }

    // 初回のみOptionsMenuON時に鳴らさない
    if(mFirstBootFlag) {
        mFirstBootFlag = false;
    } else {
        ScanBuzzer.play();      // ボタン押下音を鳴らす
    }

    // HDD の状態から 登録・呼出・管理 の表示・非表示を決定する
    SystemDataHolder systemDataHolder = mScanApplication.getSystemDataHolder();
    // Only an HDD state of exactly 1 shows the register, call and manage items. Any other value
    // hides all three.
    if(systemDataHolder.getHddState() != 1){
        // HDDがない状態 または ないかもしれない状態の場合は非表示にする
        menuRegist.setVisible(false);
        menuCall.setVisible(false);
        menuManage.setVisible(false);
    } else {
        // 表示
        menuRegist.setVisible(true);
        menuCall.setVisible(true);
        menuManage.setVisible(true);
    }

   	return true;
	}

	public void setVisibleOptionMenu(boolean flag) {
        // Does nothing when there is no window.
        if (this.getWindow() != null) {
            try {
                try {
                    // FLAG_NEEDS_MENU_KEY is hidden, so it is looked up by reflection
                    int flagNeedsMenuKey = android.view.WindowManager.LayoutParams.class.getField(
                            "FLAG_NEEDS_MENU_KEY").getInt(null);
                    // A true argument adds the menu-key flag and false clears it.
                    if (flag) {
                        this.getWindow().addFlags(flagNeedsMenuKey);
                    } else {
                        this.getWindow().clearFlags(flagNeedsMenuKey);
                    }
                } catch (IllegalArgumentException e) { }
            } catch (IllegalAccessException e) {
            } catch (NoSuchFieldException e) {
            }
        }
	}

    // 戻るキーの押下処理を行うか判定
    public boolean backKeyAction() {
    	
    	//初期値を取得
    	SystemDataHolder systemDataHolder = mScanApplication.getSystemDataHolder();
    	// When the back key is disabled in the system data, no fragment is told and false is
    	// returned, so `onBackPressed` plays its alternate buzzer.
    	boolean isAction = systemDataHolder.getEnableBackKey();
    	if(isAction){
    	    // 戻るキーの押下処理を行う場合（カスタマイズ情報の値が「有効」）
    		if(getSupportFragmentManager().findFragmentByTag(TAG_FRG_FILETYPE) != null) {
    	        if(getSupportFragmentManager().findFragmentByTag(TAG_FRG_PDFTYPE) != null) {
    	            ScanSetPdfTypeFragment fragment = ((ScanSetPdfTypeFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRG_PDFTYPE));
    	            if(fragment != null) {
    	                fragment.backKeyAction();
    	            }
    	        } else {
    	            ScanSetFileTypeFragment fragment = ((ScanSetFileTypeFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRG_FILETYPE));
    	            if(fragment != null) {
    	                fragment.backKeyAction();
    	            }
    	        }
    	    } else if(getSupportFragmentManager().findFragmentByTag(TAG_FRG_RESOLUTION) != null) {
    	        ScanSetResolutionFragment fragment = ((ScanSetResolutionFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRG_RESOLUTION));
    	        if(fragment != null) {
    	            fragment.backKeyAction();
    	        }
    	    } else if(getSupportFragmentManager().findFragmentByTag(TAG_FRG_REVERSE) != null) {
    	        ScanSetOriginalReverseOrientationFragment fragment = ((ScanSetOriginalReverseOrientationFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRG_REVERSE));
    	        if(fragment != null) {
    	            fragment.backKeyAction();
    	        }
    	    } else if(getSupportFragmentManager().findFragmentByTag(TAG_FRG_DIRECTION) != null) {
    	        ScanSetOriginalOrientationFragment fragment = ((ScanSetOriginalOrientationFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRG_DIRECTION));
    	        if(fragment != null) {
    	            fragment.backKeyAction();
    	        }
    	    } else if(getSupportFragmentManager().findFragmentByTag(TAG_FRG_PAPERSIDE) != null) {
    	        ScanSetOriginalSideFragment fragment = ((ScanSetOriginalSideFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRG_PAPERSIDE));
    	        if(fragment != null) {
    	            fragment.backKeyAction();
    	        }
    	    } else if(getSupportFragmentManager().findFragmentByTag(TAG_FRG_SCANSIZE) != null) {
    	        if(getSupportFragmentManager().findFragmentByTag(TAG_FRG_SCANSIZE_REGULAR) != null) {
    	            ScanSetRegularSizeFragment fragment = ((ScanSetRegularSizeFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRG_SCANSIZE_REGULAR));
    	            if(fragment != null) {
    	                fragment.backKeyAction();
    	            }
    	        } else if(getSupportFragmentManager().findFragmentByTag(TAG_FRG_SCANSIZE_CUSTOM) != null) {
    	            ScanSetCustomSizeFragment fragment = ((ScanSetCustomSizeFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRG_SCANSIZE_CUSTOM));
    	            if(fragment != null) {
    	                fragment.backKeyAction();
    	            }
    	        } else {
    	        	ScanSetMenuScanSizeFragment fragment = ((ScanSetMenuScanSizeFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRG_SCANSIZE));
    	            if(fragment != null) {
    	                fragment.backKeyAction();
    	            }
    	        }
    	    } else if(getSupportFragmentManager().findFragmentByTag(TAG_FRG_PREVIEW) != null) {
    	        ScanSetOtherFragment fragment = ((ScanSetOtherFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRG_PREVIEW));
    	        if(fragment != null) {
    	            fragment.backKeyAction();
    	        }
    	    } else if(getSupportFragmentManager().findFragmentByTag(TAG_FRG_COLOR) != null) {
    	        // The color screen and the three menu screens are start screens with nothing to
    	        // return to. Back is reported as not handled there.
    	        isAction = false;
    	    } else if(getSupportFragmentManager().findFragmentByTag(TAG_FRG_MENU_TYPERESO) != null) {
    	        isAction = false;
    	    } else if(getSupportFragmentManager().findFragmentByTag(TAG_FRG_MENU_ORIGINAL) != null) {
    	        isAction = false;
    	    } else if(getSupportFragmentManager().findFragmentByTag(TAG_FRG_MENU_OTHER) != null) {
    	        isAction = false;
    	    }
    	}
    	// Returns true when a detail fragment was told to handle back, and also when the key is
    	// enabled but no listed tag is found.
    	return isAction;
    }
}
