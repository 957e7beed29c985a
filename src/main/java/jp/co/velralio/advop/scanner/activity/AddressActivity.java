/*
 * Hosts the address-setting screens as fragments in one container and serves as their
 * AddressOperationManagerInterface callback. The "ADDRESS_CUR_MODE" extra picks the first
 * fragment: "MODE_APPEND" starts at entry-type selection and "MODE_EDIT" starts at editing.
 * Fragments call the notify methods to push the next step onto the back stack (type, then tab
 * host, then edit), or to pop back or close. The activity registers itself with ScanApplication in
 * onCreate and clears that registration in finish. It restarts the application's auto-reset timer
 * on touches while the state machine is IDLE. It keeps message dialogs in a map keyed by view, and
 * it applies a touch lock that releases itself after a second.
 */
package jp.co.velralio.advop.scanner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.AccessRoles;
import jp.co.velralio.advop.scanner.application.AuthSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ConfigurationDataHolder;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.application.SystemDataHolder;
import jp.co.velralio.advop.scanner.fragment.AddressEditDestinationFragment;
import jp.co.velralio.advop.scanner.fragment.AddressTabHostFragment;
import jp.co.velralio.advop.scanner.fragment.AddressTypeFragment;
import jp.co.velralio.advop.simpleapp.common.BlueDialogTransparent;
import jp.co.velralio.advop.simpleapp.common.Buzzer;
import jp.co.velralio.advop.simpleapp.common.SkbManager;

/**
 * アドレス管理画面.
 *
 */
public class AddressActivity extends FragmentActivity implements AddressOperationManagerInterface {

    /**
     * アドレス設定モード.
     */
    public static final int ADDRESS_SETTING = 1000;

    private DestinationSettingDataHolder mDestSettingDataHolder;

    // Dialog Objects
    private Map<View, BlueDialogTransparent> mBlueDialogMap = new ConcurrentHashMap<View, BlueDialogTransparent>();

    //Activity Lifecycle
    private boolean hasFocus = true;
    /**
     * Set by onConfigurationChanged on a locale or layout change; the next onWindowFocusChanged
     * then closes the activity.
     */
    private boolean mCofigChangeFlag = false;
    /**
     * True until the first onPrepareOptionsMenu, so the first menu preparation is silent and every
     * later one plays the buzzer.
     */
    private boolean mFirstBootFlag = true;

    /**
     * The fragment this activity last placed; backKeyAction dispatches on its type and
     * notifyBackKeyPress checks it before popping.
     */
    private Fragment mCurrentFragment;
    /** Read from the "ADDRESS_CUR_MODE" extra, which a re-created activity keeps. */
    private String mMode;
    /**
     * Each holds the last instance created for its step; only the tab host reference is read
     * again, in notifyBackKeyPress.
     */
    private AddressTypeFragment mAddressTypeFragment = null;
    private AddressEditDestinationFragment mAddressEditDestinationFragment = null;
    private AddressTabHostFragment mAddressTabHostFragment = null;

    private static final String TAG = "KS:AC:Addr";

    private AuthSettingDataHolder mAuthSettingDataHolder;
    private ConfigurationDataHolder mConfigurationDataHolder;
    private ScanApplication mScanApplication;
    private ScanStateMachine mStateMachine;

    private SkbManager mSkbManager;

    /**
     * Longest time in milliseconds that setTouchable(false) blocks touches before isTouchable
     * releases the lock by itself.
     */
    private static long TOUCH_LOCK_TIMEOUT = 1000;
    private boolean mIsTouchable = true;
    /**
     * Uptime in milliseconds at which the lock was set, or 0 while unlocked.
     */
    private long mTouchLockTime = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // The state machine, data holders and SkbManager taken from the application here are used
        // by later callbacks without null checks, so they depend on onCreate having run.
        mScanApplication = (ScanApplication) getApplication();
        mScanApplication.setForegroundActivityName(this.getClass().getName());
        mStateMachine = mScanApplication.getStateMachine();
        mScanApplication.setCurrentConfiguration();

        mAuthSettingDataHolder = mScanApplication.getAuthSettingDataHolder();
        mConfigurationDataHolder = mScanApplication.getConfigurationDataHolder();
        mDestSettingDataHolder = mScanApplication.getDestinationSettingDataHolder();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // A result of 0 from the foreground notification enables animations, both here and in
        // later fragment transactions; any other value shows the screen without animation.
        if (mScanApplication.getNotifyForegroundAppResult() == 0) {
            overridePendingTransition(
                    R.anim.simpleui_open_enter_500ms, R.anim.simpleui_close_exit);
            ft.setCustomAnimations(
                    R.anim.no_animation, R.anim.slide_open_exit);
        } else {
            overridePendingTransition(0, 0);
        }
        setContentView(R.layout.act_address);

        mMode = getIntent().getStringExtra("ADDRESS_CUR_MODE");
        // Only a fresh start adds the first fragment; on re-creation the fragment manager restores
        // the fragments it held. A mode other than the two shown adds nothing but still commits
        // the empty transaction.
        if (savedInstanceState == null) {
            if (mMode.equals("MODE_APPEND")) {
                mAddressTypeFragment = new AddressTypeFragment();
                mCurrentFragment = mAddressTypeFragment;
                ft.replace(R.id.container_address, mCurrentFragment);
           } else if (mMode.equals("MODE_EDIT")) {
                mAddressEditDestinationFragment = new AddressEditDestinationFragment();
                mCurrentFragment = mAddressEditDestinationFragment;
                ft.replace(R.id.container_address, mCurrentFragment);
           }
            ft.commit();
        }
        // Set current activity to ScanApplication
        mScanApplication.setActivity(this);

        mSkbManager = mScanApplication.getSkbManager();
   }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        // Every resume restarts the application's auto-reset timer with the activity-change
        // reason.
        mScanApplication.getAutoResetTimer().startTimer(ScanApplication.ResetStopReason.RESET_STOP_ACTIVITY_CHANGE);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        Log.i(TAG, "onWinFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);

        // After a locale or layout change the activity closes itself on the next focus change
        // instead of staying up under the new configuration.
        if (mCofigChangeFlag) {
            finish();
        }

        if (hasFocus) {
            // While the foreground notification result is non-zero, each focus gain clears the
            // menu-key window flag.
            if (mScanApplication.getNotifyForegroundAppResult() != 0) {
                setVisibleOptionMenu(false);
            }
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");

        // Ends any current editing through mSkbManager, except when the activity is already
        // finishing.
        if (!isFinishing()) {
            mSkbManager.notifyEditorActionDone();
        }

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
        // Only drops the references; it does not dismiss dialogs that are still showing.
        mBlueDialogMap.clear();
        super.onDestroy();
    }

    @Override
    public void finish(){
        // The isFinishing guard makes later calls do nothing. The first call clears the
        // application's request code and activity, returns RESULT_OK with a CLEAR_TOP intent, and
        // plays the close animation.
        if (!isFinishing()){
            Log.i(TAG, "finish Activity:" + getClass().getSimpleName());
            mScanApplication.setActivityReqCode(0);
            mScanApplication.setActivity(null);

            final Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            setResult(RESULT_OK, intent);
            super.finish();
            overridePendingTransition(R.anim.simpleui_close_exit, R.anim.simpleui_close_exit);
        }
    }

    @Override
    public void notifyChangeOfSelectedEntryType() {

        // Moves from type selection to the tab host. The back stack entry lets popBackStack return
        // to the type fragment.
        mAddressTabHostFragment = new AddressTabHostFragment();
        mCurrentFragment = mAddressTabHostFragment;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mScanApplication.getNotifyForegroundAppResult() == 0) {
            ft.setCustomAnimations(
                    R.anim.slide_open_enter, R.anim.slide_open_exit,
                    R.anim.slide_close_enter, R.anim.slide_close_exit);
        }
        ft.replace(R.id.container_address, mCurrentFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void notifyOkKeyPress() {
        // Confirms with the buzzer and closes the screen through finish, so the result is
        // RESULT_OK.
        ScanBuzzer.play();
        Log.i(TAG, "[Performance LOG] notifyOkKeyPress()");
        finish();
    }

    @Override
    public void notifyBackKeyPress() {
        // Locks touches before acting, so a second call within the lock does nothing. The lock is
        // released by setTouchable(true) or after TOUCH_LOCK_TIMEOUT.
        if (isTouchable()) {
            setTouchable(false);
            Log.i(TAG, "[Performance LOG] notifyBackKeyPress()");
            // With an empty back stack, as on the first fragment, nothing is popped and only
            // ScanBuzzer.play(1) sounds.
            if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // When popping from the edit screen back to the tab host, the tab host's
                // tab-change buzzer is turned off first, because this method already plays
                // ScanBuzzer.
                if ((mCurrentFragment instanceof AddressEditDestinationFragment) && (mAddressTabHostFragment != null)) {
                    mAddressTabHostFragment.setTabChangedBuzzer(false);
                }
                ScanBuzzer.play();
                getSupportFragmentManager().popBackStack();
            } else {
                ScanBuzzer.play(1);
            }
        }
    }

    @Override
    public void notifyEditMailAddressKeyPress() {

        // Pushes a new edit fragment over the current one, using the same animation rule as
        // notifyChangeOfSelectedEntryType.
        mAddressEditDestinationFragment = new AddressEditDestinationFragment();
        mCurrentFragment = mAddressEditDestinationFragment;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mScanApplication.getNotifyForegroundAppResult() == 0) {
            ft.setCustomAnimations(
                    R.anim.slide_open_enter, R.anim.slide_open_exit,
                    R.anim.slide_close_enter, R.anim.slide_close_exit);
        }
        ft.replace(R.id.container_address, mCurrentFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void notifyDelete() {
        // In append mode a delete steps back one fragment; in edit mode, which starts on the edit
        // fragment, it closes the activity.
        if (mMode.equals("MODE_APPEND")) {
            notifyBackKeyPress();
        }else {
            notifyOkKeyPress();
        }
    }

    @Override
    public PopupWindow showMessageDialog(final View dialogView, boolean isConfirmButtonExist) {

        // The text is always the invalid-address message. dialogView only keys the dialog in
        // mBlueDialogMap and supplies the queue for the posted runnables.
        BlueDialogTransparent blueDialog = new BlueDialogTransparent(this);
        blueDialog.setMessage(getString(R.string.txid_scan_d_dialog_invalid_address));
        if (isConfirmButtonExist) {
            // With a confirm button the dialog stays up until the button is pressed, which
            // dismisses it and removes it from the map.
            blueDialog.setPositiveButton(getString(R.string.txid_cmn_b_007), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    Buzzer.play();

                    BlueDialogTransparent dialog2 = mBlueDialogMap.get(dialogView);
                    if (dialog2 != null) {
                        if (dialog2.isShowing()) {
                            dialog2.dismiss();
                            mBlueDialogMap.remove(dialogView);
                        }
                    }

                }
            });
        }

        // Registering before showing lets isPopupShowing and popupDismiss find the dialog; a
        // second call with the same view replaces the earlier entry.
        mBlueDialogMap.put(dialogView, blueDialog);
        // When hasFocus is true the dialog shows at once. Otherwise showing is posted to the
        // view's queue and skipped if the activity is finishing by the time it runs.
        if (hasFocus) {

            Log.i(TAG, "showMsgDialg Actvity READY");
            blueDialog.show();
            if (!isConfirmButtonExist) {
                // Without a button the dialog closes itself 3000 ms after it is shown, provided it
                // is still in the map and showing.
                dialogView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BlueDialogTransparent dialog2 = mBlueDialogMap.get(dialogView);
                        if (dialog2 != null) {
                            if (dialog2.isShowing()) {
                                dialog2.dismiss();
                                mBlueDialogMap.remove(dialogView);
                            }
                        }
                    }
                }, 3000L);

            }

        } else {
            Log.i(TAG, "showMsgDialg Actvity Not READY");
            dialogView.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        Log.i(TAG, "showMsgDialg Actvity READY");
                        blueDialog.show();
                        if (!isConfirmButtonExist) {
                            dialogView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BlueDialogTransparent dialog2 = mBlueDialogMap.get(dialogView);
                                    if (dialog2 != null) {
                                        if (dialog2.isShowing()) {
                                            dialog2.dismiss();
                                            mBlueDialogMap.remove(dialogView);
                                        }
                                    }
                                }
                            }, 3000L);

                        }
                    }
                }
            });
        }

        // Always returns null; callers manage the dialog through isPopupShowing and popupDismiss
        // with the same view.
        return null;
    }
    @Override
    public boolean isPopupShowing() {
        boolean ret = false;
        // Returns true as soon as one registered dialog is showing, and false for an empty map.
        for (View view : mBlueDialogMap.keySet()) {
            BlueDialogTransparent blueDialog = mBlueDialogMap.get(view);
            if (blueDialog.isShowing()) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    @Override
    public void popupDismiss(View view) {
        // Dismisses and removes the dialog for this view even if it is not showing; views with no
        // dialog are ignored.
        BlueDialogTransparent blueDialog = mBlueDialogMap.get(view);
        if (blueDialog != null) {
            blueDialog.dismiss();
            mBlueDialogMap.remove(view);
        }

    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = true;

        // The event always reaches the view hierarchy first. The touch lock only decides whether
        // onTouchEvent also runs; while locked the method returns true.
        super.dispatchTouchEvent(ev);

        int action = ev.getAction() & MotionEvent.ACTION_MASK;

        if (isTouchable()) {
            // Lifting a finger outside SkbManager's target view ends the current editing.
            if (!mSkbManager.isInsideTargetView(ev) && (action == MotionEvent.ACTION_UP)) {
                mSkbManager.notifyEditorActionDone();
            }

            // Only in IDLE do down, up, move and cancel events restart the auto-reset timer, so
            // ongoing touches keep postponing the reset.
            if (ScanStateMachine.State.IDLE == mStateMachine.getAplState()) {
                boolean isRestEvent = false;
                switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    isRestEvent = true;
                    break;
                default:
                }
                if (isRestEvent) {
                    mScanApplication.getAutoResetTimer().restartTimer();
                }
            }

            ret = onTouchEvent(ev);
        }
        return ret;
    }

    @Override
    public void notifyDestChange() {
        mScanApplication.setSettingChange(true);
    }


    @Override
     public void onBackPressed() {
        // backKeyAction returns false when the back key is disabled or no fragment handles it;
        // then only ScanBuzzer.play(1) sounds.
        if(!backKeyAction()) {
            ScanBuzzer.play(1);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        // A locale or layout change defers to finish on the next focus change; any other
        // configuration change just ends the current editing.
        if (mScanApplication.getContentConfiguration().isLocaleLayoutChange(newConfig)) {
            mCofigChangeFlag = true;
        } else {
            mSkbManager.notifyEditorActionDone();
        }
    }

    /**
     * Called when menu is created.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return true;
    }

    /**
     * Called when item of option menu is selected.
     *
     * @param item
     *            Menu item
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean ret = false;

        // Menu items are handled only in IDLE; in any other state the selection returns false.
        if (mStateMachine.getAplState() != ScanStateMachine.State.IDLE) {
            ret = false;
        } else {
            // check destination count
            mScanApplication.setDestinationCount(mDestSettingDataHolder.getDestRegistCount("all"));
            // finish own activity
            finish();
            // The order matters: the destination count for "all" is stored, then this activity
            // finishes, and only then does the application act on the item id.
            ret = mScanApplication.optionsItemSelected(item.getItemId());

        }
        return ret;
    }

    /**
     * A hook allowing a menu to be adjusted just before it will be shown. The method is called every time menu key is
     * tapped/clicked.
     *
     * @param menu
     *            Menu
     */

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem menuDef = menu.findItem(R.id.menu_default);
        MenuItem menuFct = menu.findItem(R.id.menu_factory);
        MenuItem menuRegist = menu.findItem(R.id.menu_regist);
        MenuItem menuCall = menu.findItem(R.id.menu_call);
        MenuItem menuManage = menu.findItem(R.id.menu_manage);
        boolean isCanDef;
        boolean isCanFct;

        // Default and factory items are visible only when AccessRoles allows them for the current
        // auth and configuration data.
        isCanDef = AccessRoles.canSetDefault(mAuthSettingDataHolder, mConfigurationDataHolder);
        isCanFct = AccessRoles.canSetFactory(mAuthSettingDataHolder, mConfigurationDataHolder);
        if (!isCanDef) {
            menuDef.setVisible(false);
        }else {
            menuDef.setVisible(true);
        }
        if (!isCanFct) {
            menuFct.setVisible(false);
        }else {
            menuFct.setVisible(true);
        }

        if (mFirstBootFlag) {
            // Do not play buzzer
            mFirstBootFlag = false;
        } else {
            // Play buzzer
            ScanBuzzer.play();
        }

        SystemDataHolder systemDataHolder = mScanApplication.getSystemDataHolder();
        // The register, call and manage items are visible only when getHddState returns 1.
        if (systemDataHolder.getHddState() != 1) {
            menuRegist.setVisible(false);
            menuCall.setVisible(false);
            menuManage.setVisible(false);
        }else {
            menuRegist.setVisible(true);
            menuCall.setVisible(true);
            menuManage.setVisible(true);
        }
        return true;
    }

    /**
     * Set visible of option menu.
     *
     * @param visible
     *            Visible of option menu
     */
    public void setVisibleOptionMenu(final boolean visible) {

        if (getWindow() != null) {
            try {
                try {
                    // The flag is looked up by name through reflection. If the field is missing,
                    // inaccessible or unreadable, the window flags stay unchanged and no error is
                    // raised.
                    int flagNeedsMenuKey = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null);
                    if (visible) {
                        getWindow().addFlags(flagNeedsMenuKey);
                    } else {
                        getWindow().clearFlags(flagNeedsMenuKey);
                    }
                } catch (IllegalArgumentException e) {
                    // do nothing
                }
            } catch (IllegalAccessException e) {
                // do nothing
            } catch (NoSuchFieldException e) {
                // do nothing
            }
        }
    }

    @Override
    public void notifyOpenSkb(EditText editText , View targetView, Integer input_type) {
        mSkbManager.askOpenSkb(editText, targetView,input_type);
    }

    @Override
    public void notifyCloseSkb() {
        // Closing is requested only when SkbManager reports it as open.
        if (isOpenSkb()) {
            mSkbManager.askCloseSkb();
        }
    }

    @Override
    public boolean isOpenSkb() {
        return mSkbManager.isOpenSkb();
    }

    @Override
    public void setTouchable(boolean isEnable) {
        Log.i(TAG, "setTouchable:" + isEnable);
        mIsTouchable = isEnable;
        // Example: a lock set at uptime 5000 ms keeps isTouchable false up to 6000 ms and releases
        // at 6001 ms.
        if (!isEnable) {
            mTouchLockTime = SystemClock.uptimeMillis();
        } else {
            mTouchLockTime = 0;
        }
    }

    @Override
    public boolean isTouchable() {
        if (!mIsTouchable) {
            long now = SystemClock.uptimeMillis();
            // Strict comparison: the lock lifts only once more than TOUCH_LOCK_TIMEOUT has passed,
            // whether or not anyone calls setTouchable(true).
            if (now > (mTouchLockTime + TOUCH_LOCK_TIMEOUT)) {
                Log.i(TAG, "Fail safe: unlock touch");
                mIsTouchable = true;
            }
        }
        return mIsTouchable;
    }

    /**
     * Returns true only when the system data enables the back key and the current fragment is the
     * edit or tab host fragment whose own backKeyAction returns true. The type fragment, a null
     * fragment or any other type gives false.
     */
    public boolean backKeyAction() {
        boolean ret = false;
        SystemDataHolder systemDataHolder = mScanApplication.getSystemDataHolder();
        ret = systemDataHolder.getEnableBackKey();
        if (ret) {
            if (mCurrentFragment != null) {
                if (mCurrentFragment instanceof AddressTypeFragment) {
                    ret = false;
                } else if (mCurrentFragment instanceof AddressEditDestinationFragment) {
                    ret = ((AddressEditDestinationFragment)mCurrentFragment).backKeyAction();
                } else if (mCurrentFragment instanceof AddressTabHostFragment) {
                    ret = ((AddressTabHostFragment)mCurrentFragment).backKeyAction();
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }
        }
        return ret;
    }

}
