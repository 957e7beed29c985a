/*
 * Shows one full-screen message chosen by the "message_id" extra of the launching intent, and
 * turns the user's button press into a scan state machine event, a result for the caller, or an
 * app-level action. ScanApplication holds state shared with the rest of the app: the current
 * message id, the registered dialog instance and the activity request code. The button listeners
 * clear these and then call finish(). onCreate stops the auto-reset timer, checks through
 * finishErrCreate whether the message may be shown, builds the views and fills them in
 * actSetDialogContents. onNewIntent reuses the same instance for a later message, and
 * onConfigurationChanged redraws it. onDestroy restarts the timer, releases the shared state if
 * this instance still owns it, and posts a pending job action. The restrict-device flow adds a
 * second ViewFlipper page with a selectable device list.
 */
package jp.co.velralio.advop.scanner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.AuthSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ImageResource;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanApplication.ResetStopReason;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.application.ScanStateMachine.ScanEvent;
import jp.co.velralio.advop.scanner.application.ScanStateMachine.State;
import jp.co.velralio.advop.scanner.application.SystemDataHolder;
import jp.co.velralio.advop.scanner.resources.common.Message;
import jp.co.velralio.advop.scanner.resources.common.RestrictDeviceSettingData;
import jp.co.velralio.advop.scanner.resources.common.ScanSettingData;
import jp.co.velralio.advop.scanner.widget.BackKeyDetectableEditText;
import jp.co.velralio.advop.scanner.widget.BackKeyDetectableEditText.BackKeyDetectableEditTextListener;
import jp.co.velralio.advop.simpleapp.common.CompatUtils;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.simpleapp.common.SkbManager;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanException;
import jp.co.velralio.advop.ssdk.function.scan.event.AutoResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.FunctionMessageDispatcher;

/**
 * One instance can show several messages in turn, because onNewIntent swaps the intent and
 * redraws. View fields built in actCreateViewSettings last for the whole activity. Per-message
 * state such as mIsSendJobAction is reset in onNewIntent.
 */
public class DialogActivity extends Activity {
    private static final String TAG = "KS:AC:Dlg";

    /**
     * The TextWatcher in actCreateViewSettings enforces this limit while
     * msg_scn_input_user_code_func is shown. A ninth character is rolled back to the previous
     * eight-character text and buzzer type 1 sounds.
     */
    private static final int USERCODE_MAX_LENGTH = 8;
    /**
     * The request codes form a chain: DIALOG 4000, FINISH_APP 4100, AUTH_DIALOG 4200,
     * DEVICE_SELECT_DIALOG 4300, USERCODE_INCORRECT_DIALOG 4400, CALL_PROGRAM_CONTINUE 4500,
     * START_RESERVE 4700 (a step of 200), CALL_HISTORY_CONTINUE 4800 and OTHER 4900. Moving one
     * constant shifts every code after it.
     */
    public static final int REQUEST_CODE_DIALOG = 4000;
    public static final int REQUEST_CODE_FINISH_APP = REQUEST_CODE_DIALOG + 100;
    public static final int REQUEST_CODE_AUTH_DIALOG = REQUEST_CODE_FINISH_APP + 100;
    public static final int REQUEST_CODE_DEVICE_SELECT_DIALOG = REQUEST_CODE_AUTH_DIALOG + 100;
    public static final int REQUEST_CODE_USERCODE_INCORRECT_DIALOG = REQUEST_CODE_DEVICE_SELECT_DIALOG + 100;
    public static final int REQUEST_CODE_CALL_PROGRAM_CONTINUE = REQUEST_CODE_USERCODE_INCORRECT_DIALOG + 100;
    public static final int REQUEST_CODE_START_RESERVE = REQUEST_CODE_CALL_PROGRAM_CONTINUE + 200;
    public static final int REQUEST_CODE_CALL_HISTORY_CONTINUE = REQUEST_CODE_START_RESERVE + 100;
    public static final int REQUEST_CODE_OTHER = REQUEST_CODE_CALL_HISTORY_CONTINUE + 100;
    /**
     * Has the same value as the literal 99 that onNewIntent passes to setResult when
     * msg_scn_certification_warn_oneshot_confirm arrives.
     */
    public static final int RESULT_CODE_OTHER = 99;

    /**
     * Maps a value from the "apli_name" list in additionalInfo to the string resource shown on the
     * first feedback line of msg_scn_rbusy_o_apl. A non-null value that has no entry here is shown
     * as raw text instead.
     */
    private static final HashMap<String, Integer> busyApliMap;
    static {
        busyApliMap = new HashMap<String, Integer>();
        busyApliMap.put("copy_apl", R.string.txid_scan_g_rbusy_o_apl_copy);
        busyApliMap.put("document_box_apl", R.string.txid_scan_g_rbusy_o_apl_documentbox);
        busyApliMap.put("fax_apl", R.string.txid_scan_g_rbusy_o_apl_fax);
        busyApliMap.put("printer_apl", R.string.txid_scan_g_rbusy_o_apl_printer);
        busyApliMap.put("scanner_apl", R.string.txid_scan_g_rbusy_o_apl_scan);
    }

    /**
     * The additionalInfo key for the job id list. getJobId reads the last value stored under it,
     * and onNewIntent writes a one-element list under it when it queues a send-job error message
     * again.
     */
    public static final String KEY_ACTION_JOBID = "job_id";
    public static final String KEY_USERCODE = "usercode";
    /**
     * The extra name that SetSelectRestrictDevice puts into mRetIntent, holding the resource
     * string of the device just chosen.
     */
    public static final String KEY_SELECTED_DEVICE = "selected_device";
    /**
     * The additionalInfo key for the device names offered by msg_scn_restrict_device_select.
     * createRestrictDeviceIdMap filters and orders these names.
     */
    public static final String KEY_DEVICE_ARRAY = "device_array";

    private ScanApplication mScanApplication;
    private ScanSettingDataHolder mScanSettingDataHolder;
    private AuthSettingDataHolder mAuthSettingDataHolder;
    private ScanStateMachine mScanStateMachine;
    private SkbManager mSkbManager;
    /**
     * A single result intent is reused for every list selection. Each selection overwrites
     * KEY_SELECTED_DEVICE and sets RESULT_OK again, so the caller receives only the last choice.
     */
    private Intent mRetIntent = new Intent();
    /**
     * Written by the auto-reset listener. finish() reads it to decide whether an expired timer
     * should also reset the scan settings or restart the timer.
     */
    private boolean mIsTimeout = false;
    /**
     * True only after a timeout that arrives while an auth dialog or msg_start_reserve_dlg is
     * current. finish() then restarts the auto-reset timer and does not reset the scan settings
     * through MainActivity.
     */
    private boolean mIsNotResetMessage = false;
    /**
     * Ensures that sendJobAction posts at most one job action for each message shown by this
     * instance, even though both the button and onDestroy may request one.
     */
    private boolean mIsSendJobAction = false;

    /**
     * Registered with the auto-reset timer in onCreate and removed in onDestroy. The same instance
     * must be kept so that the removal matches the registration.
     */
    private AutoResetTimerEventListener mAutoResetEventListener;

    // for view
    private FrameLayout mButtonPrevious;
    /**
     * These buttons belong to the first flipper page. Right carries the main action, Left the
     * alternative or Back/Job reset action, and Center is used only by the three-choice job stop
     * messages.
     */
    private Button mButtonCenter;
    private Button mButtonLeft;
    private Button mButtonRight;
    private Button mButtonOk;
    /**
     * mFirstView is created for every dialog. mNextView stays null until the device-select message
     * builds the list page, and actCreateViewRestrictDeviceList uses that null check to build the
     * page only once.
     */
    private View mFirstView;
    private View mNextView;
    private ViewFlipper mFlipper;

    // first Flipper View Object Field
    private BackKeyDetectableEditText mEditText;

    /**
     * Stays null unless the device list page exists, so ClearAuthRestrictDevice and
     * clearAuthRestrictDevice check for null before they reselect the first item.
     */
    private RestrictDeviceAdapter mAdapter;
    /**
     * The currently chosen device row. The adapter and SetSelectRestrictDevice compare it by
     * reference with adapter items, so it must be one of the objects held by mAdapter.
     */
    private RestrictDeviceSettingData mSelectData = null;
    private RelativeLayout mButtonDeviceSelect;
    private TextView mDeviceSelectTitle;
    private TextView mDevListTitle;
    private TextView mDeviceName;

    // animation field
    private Animation mAnimRightIn;
    /**
     * The four slide animations are loaded together with the device list page, and only the
     * SlideViewToLeft and SlideViewToRight listeners of that page use them.
     */
    private Animation mAnimRightOut;
    private Animation mAnimLeftIn;
    private Animation mAnimLeftOut;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The soft keyboard stays hidden when the window opens. It opens only when the user taps
        // the user code field, through mSkbManager.askOpenSkb.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mScanApplication = (ScanApplication) getApplication();
        // Records this class as the foreground activity in ScanApplication before any state is
        // read, so that app-wide code can see that a dialog is on top.
        mScanApplication.setForegroundActivityName(this.getClass().getName());
        mScanStateMachine = mScanApplication.getStateMachine();
        mScanSettingDataHolder = mScanApplication.getScanSettingDataHolder();
        mAuthSettingDataHolder = mScanApplication.getAuthSettingDataHolder();
        mAutoResetEventListener = new AutoResetTimerEventListenerImpl();
        // The listener is registered before the timer is stopped with RESET_STOP_DISP_DIALOG.
        // onDestroy calls startTimer with the same reason and then removes the listener, so the
        // two calls bracket the dialog's lifetime.
        mScanApplication.getAutoResetTimer().addAutoResetStopTimerEventListener(mAutoResetEventListener);
        mScanApplication.getAutoResetTimer().stopTimer(ResetStopReason.RESET_STOP_DISP_DIALOG);
        // Registers this instance as the current dialog. onDestroy later compares getDialog() with
        // this before it clears the shared state, and onResume registers the instance again if the
        // slot was emptied.
        mScanApplication.setDialog(this);

        mSkbManager = mScanApplication.getSkbManager();

        overridePendingTransition(R.anim.simpleui_open_enter_500ms, R.anim.simpleui_close_exit);
        // When finishErrCreate returns true it has already called finish(). The layout, views and
        // contents are then skipped, because the message must not be shown.
        if (!finishErrCreate(null)) {
            setContentView(R.layout.act_dialog);
            actCreateViewSettings();
            actSetDialogContents(false);
        }
    }

    /**
     * Returns true after it has called finish(), and false when the message may be shown. It
     * closes in three cases: MainActivity is not available; the app-reset message arrives while
     * MainActivity does not display offline messages; or msg_scn_scan_used_org arrives while
     * dispScanUsed(false) returns false. A null intent means the current one is checked.
     * onNewIntent passes the incoming intent so that the new message is checked before it replaces
     * the old one.
     */
    private boolean finishErrCreate(Intent intent) {
        boolean ret = true;
        MainActivity act = (MainActivity) ScanStateMachine.getActivity();

        if (act == null) {
            finish();
            Log.i(TAG, "not act");
        } else {
            if (intent == null) {
                intent = getIntent();
            }
            String messageId = intent.getStringExtra("message_id");
            // Both conditions must hold. For example,
            // msg_changeing_machine_settings_then_app_reset with isDispOfflineMsg() true falls
            // through to the final else and is shown, while any other id goes on to the scan-used
            // check.
            if ((!act.isDispOfflineMsg()) && ("msg_changeing_machine_settings_then_app_reset"
                    .equals(messageId))) {
                finish();
                Log.i(TAG, "not offlinemsg");
            } else if ("msg_scn_scan_used_org".equals(messageId)) {
                if (!mScanStateMachine.dispScanUsed(false)) {
                    finish();
                    Log.i(TAG, "not scanUsedOrg");
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Builds the first flipper page that every message uses. It inflates dialog_view_blue_main,
     * looks up the three buttons, sets up the masked user code field and its keyboard handlers,
     * and finds the device-select row that only the restrict-device message shows.
     */
    private void actCreateViewSettings() {
        mFlipper = (ViewFlipper) findViewById(R.id.flipper_dialog);
        mFirstView = LayoutInflater.from(this).inflate(R.layout.dialog_view_blue_main, null, false);
        mFlipper.addView(mFirstView);
        mButtonLeft = (Button) mFirstView.findViewById(R.id.button_left);
        mButtonCenter = (Button) mFirstView.findViewById(R.id.button_center);
        mButtonRight = (Button) mFirstView.findViewById(R.id.button_right);

        mEditText = (BackKeyDetectableEditText) mFirstView.findViewById(R.id.dialog_setting_button_edit);
        // The password transformation shows the user code as masked characters. The field content
        // itself is unchanged and is read as plain text by RequestAuthRestrict.
        mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEditText.addTextChangedListener(new TextWatcher() {
            // Holds the text as it was before the current edit, so that afterTextChanged can put
            // it back when the edit goes over the limit.
            String mBeforeText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mBeforeText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The message id is read from the current intent on every change, so the length
                // limit and the Right button toggling apply only while the user code input message
                // is shown, even after onNewIntent swaps the intent.
                String message_id = getIntent().getStringExtra("message_id");
                if ("msg_scn_input_user_code_func".equals(message_id)) {
                    int inputLength = s.length();
                    // 最大値を超えたら入力しない
                    if (USERCODE_MAX_LENGTH < inputLength) {
                        // Worked case: the field holds "12345678" and a "9" is typed. inputLength
                        // is 9, which is greater than 8, so the text is replaced with the saved
                        // "12345678" and the buzzer sounds. The replacement fires this watcher
                        // again with length 8.
                        s.replace(0, s.length(), mBeforeText, 0, mBeforeText.length());
                        ScanBuzzer.play(1);
                    }
                    // Right (job start) is enabled exactly when the field is non-empty. A cleared
                    // field, for example through ClearEditText or onPause, disables it again.
                    if (inputLength != 0) {
                        KeyAvailability.setKeyAvailability(mButtonRight, true);
                    } else {
                        KeyAvailability.setKeyAvailability(mButtonRight, false);
                    }
                }
            }
        });
        mEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard is closed on any editor action. Returning false lets the default
                // handling of the action go on.
                mSkbManager.askCloseSkb();
                return false;
            }
        });
        mEditText.setListener(new BackKeyDetectableEditTextListener() {
            @Override
            public void notifyBackKeyPressed() {
                mSkbManager.askCloseSkb();
            }
        });
        // Tapping the surrounding row or the field itself asks mSkbManager to open the keyboard
        // for mEditText with the row as target view. Both listeners pass the same pair, so either
        // tap behaves the same.
        final RelativeLayout targetView = (RelativeLayout) mFirstView.findViewById(R.id.dialog_setting_button);
        targetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSkbManager.askOpenSkb(mEditText, v, 2);
            }
        });
        mEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSkbManager.askOpenSkb(mEditText, targetView, 2);
            }
        });
        // The device-select row and its labels start hidden. Only the
        // msg_scn_restrict_device_select branch shows them and fills in the selected device name.
        mButtonDeviceSelect = (RelativeLayout) mFirstView.findViewById(R.id.listview_row_device_select);
        mDeviceSelectTitle = (TextView) mFirstView.findViewById(R.id.device_Select_title);
        mDeviceName = (TextView) mFirstView.findViewById(R.id.device_name);
    }

    // リスト作成
    private void actCreateViewRestrictDeviceList(List<String> deviceList) {
        // Builds the device list page on the first call only. Later calls, for example the redraw
        // from onConfigurationChanged, keep the existing adapter and selection even if the device
        // list in the intent has changed.
        if (mNextView == null) { // 二重起動防止
            mNextView = LayoutInflater.from(this).inflate(R.layout.dialog_device_list, null, false);
            mFlipper.addView(mNextView);
            mButtonPrevious = (FrameLayout) mNextView.findViewById(R.id.btn_back);
            mButtonOk = (Button) mNextView.findViewById(R.id.btn_ok);
            // The list page has no OK action. Choosing a row sets the activity result directly,
            // and the back control returns to the first page.
            mButtonOk.setVisibility(View.INVISIBLE);
            mDevListTitle = (TextView) mNextView.findViewById(R.id.txt_window_title);
            mAnimRightIn = AnimationUtils.loadAnimation(this, R.anim.right_in);
            mAnimRightOut = AnimationUtils.loadAnimation(this, R.anim.right_out);
            mAnimLeftIn = AnimationUtils.loadAnimation(this, R.anim.left_in);
            mAnimLeftOut = AnimationUtils.loadAnimation(this, R.anim.left_out);

            ListView listView = (ListView) mNextView.findViewById(R.id.device_list_view);
            // The non-selectable header makes list positions one larger than adapter indices.
            // SetSelectRestrictDevice subtracts 1 to account for it.
            View header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_header, null, false);
            listView.addHeaderView(header, null, false);

            // The rows follow the fixed order of createRestrictDeviceIdMap, not the order of the
            // incoming list. For example, ["coin_box_func","user_code_func"] gives user code first
            // and coin box second.
            List<RestrictDeviceSettingData> bindDataList = getRestrictDeviceLabelList(createRestrictDeviceIdMap(
                    deviceList));
            if (bindDataList.size() > 0) {
                // The first row is preselected. An empty or null device list leaves mSelectData
                // null, so no device name is shown and RequestAuthRestrict sets no device.
                mSelectData = bindDataList.get(0);
            }
            mAdapter = new RestrictDeviceAdapter(getApplicationContext(), bindDataList);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(new SetSelectRestrictDevice());
        }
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
        // If the dialog slot was cleared while this activity was in the background, this instance
        // registers itself again. When no auth restrict check has taken place, it also restores
        // the message id that onDestroy saved and clears the saved copy.
        if (mScanApplication.getDialog() == null) {
            Log.d(TAG, "Dialog null");
            mScanApplication.setDialog(this);
            if (!mAuthSettingDataHolder.isAuthRestrictChecked) {
                String saveMessageId = mScanApplication.getMessageIdSave();
                mScanApplication.setMeesageId(saveMessageId);
                mScanApplication.setMeesageIdSave(null);
            }
        }
        // The current intent is checked again on every resume, so a state change while paused,
        // such as MainActivity going away, can close the dialog here.
        if (!finishErrCreate(null)) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "onWinFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        // Clears any typed user code whenever the activity leaves the foreground and tells
        // mSkbManager that editing is done, so that no partial code remains when the dialog comes
        // back.
        final Editable text = mEditText.getEditableText();
        text.clear();
        mSkbManager.notifyEditorActionDone();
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
        // Restarts the auto-reset timer with the same reason that onCreate used to stop it.
        mScanApplication.getAutoResetTimer().startTimer(ResetStopReason.RESET_STOP_DISP_DIALOG);
        // Saves the current message id when no auth restrict check has taken place, so that
        // onResume of a later instance can restore it if the dialog slot is empty.
        if (!mAuthSettingDataHolder.isAuthRestrictChecked) {
            String messageId = mScanApplication.getMessageId();
            mScanApplication.setMeesageIdSave(messageId);
        }
        String messageId = this.getIntent().getStringExtra("message_id");
        // The shared state is released only when this instance is still the registered dialog and
        // the application still shows this instance's message. A newer dialog that has already
        // taken over therefore keeps its message id and request code.
        if (messageId.equals(mScanApplication.getMessageId()) && mScanApplication.getDialog() == this) {
            mScanApplication.setActivityReqCode(0);
            mScanApplication.setMeesageId(null);
            mScanApplication.setDialog(null);
        }
        // Sends the job action for the last intent on teardown. Dialogs closed by paths other than
        // CloseActivityAction, such as a timeout or finish from elsewhere, still report it, and
        // the mIsSendJobAction guard blocks a second send.
        actSendJobAction(this.getIntent());
        mScanApplication.getAutoResetTimer().removeAutoResetStopTimerEventListener(mAutoResetEventListener);
    }

    /**
     * Every close path reaches this override. It clears the job error state, and after an
     * auto-reset timeout it either resets the scan settings through MainActivity or restarts the
     * timer, depending on mIsNotResetMessage.
     */
    @Override
    public void finish() {
        super.finish();
        mScanStateMachine.setAppStateJobErrClear();
        if (mIsTimeout) {
            if (!mIsNotResetMessage) {
                MainActivity act = (MainActivity) ScanStateMachine.getActivity();
                if (act != null) {
                    act.resetScanSetting(true, null, false);
                }
            } else {
                mScanApplication.getAutoResetTimer().startTimer();
            }
        }
    }

    /**
     * Fills the page for the current intent's message id. It first sets all reusable widgets back
     * to their hidden defaults and then lets one branch show only what its message needs.
     * buttonControl is true when onNewIntent shows a send-job error: the Right button then keeps
     * its disabled state until the delayed runnable in onNewIntent reveals it.
     */
    private void actSetDialogContents(boolean buttonControl) {

        Intent intent = this.getIntent();
        String message_id = intent.getStringExtra("message_id");
        // Only the message ids listed here sound buzzer type 1 when they appear. Every other
        // message is shown silently, and a redraw from onConfigurationChanged or onNewIntent
        // sounds the buzzer again for listed ids.
        if (message_id.equals("msg_scn_certification_warn_usercode")
                || message_id.equals("msg_scn_scan_used")
                || message_id.equals("msg_scn_scan_used_org")
                || message_id.equals("msg_scn_scan_hdd_mlb_error")
                || message_id.equals("msg_scn_deli_mail_error")
                || message_id.equals("msg_scn_not_use_application")
                || message_id.equals("msg_scn_notify_foreground_app_error")
                || message_id.equals("msg_program_no_access_auth_edit_or_regist")
                || message_id.equals("msg_program_no_access_auth_call")
                || message_id.equals("msg_program_dest_will_be_cancelled")
                || message_id.equals("msg_program_addressbook_reloaded")
                || message_id.equals("msg_program_cannt_add_deleted_dest")
                || message_id.equals("msg_program_cannt_add_unaccessed_dest")
                || message_id.equals("msg_program_cannt_add_protected_folder")
                || message_id.equals("msg_program_cannt_add_destinations_to")
                || message_id.equals("msg_program_access_denied")
                || message_id.equals("msg_managed_or_restored")
                || message_id.equals("msg_managed_or_restored_pls_wait")
                || message_id.equals("msg_do_not_have_access_privileges")
                || message_id.equals("msg_some_invalid_destination")
                || message_id.equals("msg_changeing_machine_settings_then_app_reset")
                || message_id.equals("msg_call_program_cannt_add_some_dest")
                || message_id.equals("msg_dsm_destination_limit_err")
                || message_id.equals("msg_call_program_cannt_add_some_settings")
                || message_id.equals("msg_call_program_cannt_add_some_dest_settings")
                || message_id.equals("msg_scn_input_user_code_incorrect")
                || message_id.equals("msg_other_error")
                || message_id.equals("msg_start_reserve_dlg")
                || message_id.equals("msg_history_dest_will_be_cancelled")
                || message_id.equals("msg_history_cannt_add_some_dest")
                || message_id.equals("msg_history_cannt_add_some_settings")
                || message_id.equals("msg_history_cannt_add_some_dest_settings")
                || message_id.equals("msg_scn_scan_size_too_small_use_glass")) {
            ScanBuzzer.play(1);
        }
        // additionalInfo may be absent. Most branches check for null before they iterate, but the
        // restrict-device branch reads KEY_DEVICE_ARRAY from it directly.
        @SuppressWarnings("unchecked")
        HashMap<String, List<String>> additionalInfo = (HashMap<String, List<String>>) intent
                .getSerializableExtra("additionalInfo");

        // 追加共通
        LinearLayout dialog_msg_layout = (LinearLayout) findViewById(R.id.dialog_line_guide);
        // Each call starts from a neutral layout because the same views are reused across
        // messages. The main text area is shown, and the simple text and app name are hidden until
        // a branch that uses them turns them on.
        dialog_msg_layout.setVisibility(View.VISIBLE);
        TextView message_dialog = (TextView) findViewById(R.id.dialog_message);
        TextView message_dialog_simple = (TextView) findViewById(R.id.dialog_message_simple);
        message_dialog_simple.setVisibility(View.INVISIBLE);
        TextView app_name = (TextView) findViewById(R.id.app_name);
        app_name.setVisibility(View.INVISIBLE);

        // fedback
        View dialog_feedback = findViewById(R.id.dialog_feedback);
        View dialog_feedback_empty_paperlist = findViewById(R.id.dialog_feedback_empty_paperlist);
        View dialog_feedback_detail_1stline = findViewById(R.id.dialog_feedback_detail_1stline);
        View dialog_feedback_detail_2ndline = findViewById(R.id.dialog_feedback_detail_2ndline);
        TextView dialog_feedback_title_1stline = (TextView) findViewById(R.id.dialog_feedback_detail_title_1stline);
        dialog_feedback_title_1stline.setText(null);
        TextView dialog_feedback_content_1stline = (TextView) findViewById(R.id.dialog_feedback_detail_content_1stline);
        dialog_feedback_content_1stline.setText(null);
        TextView dialog_feedback_title_2ndline = (TextView) findViewById(R.id.dialog_feedback_detail_title_2ndline);
        dialog_feedback_title_2ndline.setText(null);
        TextView dialog_feedback_content_2ndline = (TextView) findViewById(R.id.dialog_feedback_detail_content_2ndline);
        dialog_feedback_content_2ndline.setText(null);

        View dialog_feedback_empty_tray_paper = findViewById(R.id.dialog_feedback_empty_tray_paper);
        TextView dialog_feedback_empty_tray_number = (TextView) findViewById(R.id.dialog_feedback_empty_tray_number);
        dialog_feedback_empty_tray_number.setText(null);
        ImageView dialog_feedback_empty_tray_icon = (ImageView) findViewById(R.id.dialog_feedback_empty_tray_icon);
        TextView dialog_feedback_empty_paper_size = (TextView) findViewById(R.id.dialog_feedback_empty_paper_size);
        dialog_feedback_empty_paper_size.setText(null);
        ImageView dialog_feedback_empty_paper_icon = (ImageView) findViewById(R.id.dialog_feedback_empty_paper_icon);
        dialog_feedback_empty_paper_icon.setImageDrawable(null);

        // Exactly eight paper rows exist. The array overload of actSetPaperSize fills them in
        // order and stops after the eighth match, so further sizes are not shown.
        View[] empty_paperlist = new View[8];
        empty_paperlist[0] = findViewById(R.id.dialog_feedback_empty_paperlist_1stline);
        empty_paperlist[1] = findViewById(R.id.dialog_feedback_empty_paperlist_2ndline);
        empty_paperlist[2] = findViewById(R.id.dialog_feedback_empty_paperlist_3rdline);
        empty_paperlist[3] = findViewById(R.id.dialog_feedback_empty_paperlist_4thline);
        empty_paperlist[4] = findViewById(R.id.dialog_feedback_empty_paperlist_5thline);
        empty_paperlist[5] = findViewById(R.id.dialog_feedback_empty_paperlist_6thline);
        empty_paperlist[6] = findViewById(R.id.dialog_feedback_empty_paperlist_7thline);
        empty_paperlist[7] = findViewById(R.id.dialog_feedback_empty_paperlist_8thline);
        TextView[] paper_size_array = new TextView[8];
        paper_size_array[0] = (TextView) findViewById(R.id.dialog_feedback_empty_paperlist_papersize_1stline);
        paper_size_array[0].setText(null);
        paper_size_array[1] = (TextView) findViewById(R.id.dialog_feedback_empty_paperlist_papersize_2ndline);
        paper_size_array[1].setText(null);
        paper_size_array[2] = (TextView) findViewById(R.id.dialog_feedback_empty_paperlist_papersize_3rdline);
        paper_size_array[2].setText(null);
        paper_size_array[3] = (TextView) findViewById(R.id.dialog_feedback_empty_paperlist_papersize_4thline);
        paper_size_array[3].setText(null);
        paper_size_array[4] = (TextView) findViewById(R.id.dialog_feedback_empty_paperlist_papersize_5thline);
        paper_size_array[4].setText(null);
        paper_size_array[5] = (TextView) findViewById(R.id.dialog_feedback_empty_paperlist_papersize_6thline);
        paper_size_array[5].setText(null);
        paper_size_array[6] = (TextView) findViewById(R.id.dialog_feedback_empty_paperlist_papersize_7thline);
        paper_size_array[6].setText(null);
        paper_size_array[7] = (TextView) findViewById(R.id.dialog_feedback_empty_paperlist_papersize_8thline);
        paper_size_array[7].setText(null);

        ImageView[] paper_orient_array = new ImageView[8];
        paper_orient_array[0] = (ImageView) findViewById(R.id.dialog_feedback_empty_paperlist_papericon_1stline);
        paper_orient_array[0].setImageDrawable(null);
        paper_orient_array[1] = (ImageView) findViewById(R.id.dialog_feedback_empty_paperlist_papericon_2ndline);
        paper_orient_array[1].setImageDrawable(null);
        paper_orient_array[2] = (ImageView) findViewById(R.id.dialog_feedback_empty_paperlist_papericon_3rdline);
        paper_orient_array[2].setImageDrawable(null);
        paper_orient_array[3] = (ImageView) findViewById(R.id.dialog_feedback_empty_paperlist_papericon_4thline);
        paper_orient_array[3].setImageDrawable(null);
        paper_orient_array[4] = (ImageView) findViewById(R.id.dialog_feedback_empty_paperlist_papericon_5thline);
        paper_orient_array[4].setImageDrawable(null);
        paper_orient_array[5] = (ImageView) findViewById(R.id.dialog_feedback_empty_paperlist_papericon_6thline);
        paper_orient_array[5].setImageDrawable(null);
        paper_orient_array[6] = (ImageView) findViewById(R.id.dialog_feedback_empty_paperlist_papericon_7thline);
        paper_orient_array[6].setImageDrawable(null);
        paper_orient_array[7] = (ImageView) findViewById(R.id.dialog_feedback_empty_paperlist_papericon_8thline);
        paper_orient_array[7].setImageDrawable(null);
        Log.i(TAG, String.format("SetDialog msg=%s", message_id));

        // All feedback regions start invisible. A branch turns on the detail lines, the tray block
        // or the paper list as its data needs.
        dialog_feedback_empty_paperlist.setVisibility(View.INVISIBLE);
        dialog_feedback_detail_1stline.setVisibility(View.INVISIBLE);
        dialog_feedback_detail_2ndline.setVisibility(View.INVISIBLE);
        dialog_feedback_empty_tray_paper.setVisibility(View.INVISIBLE);

        // The user code widgets are GONE, so they take no space unless
        // msg_scn_input_user_code_func shows them.
        RelativeLayout usercode_layout = (RelativeLayout) findViewById(R.id.dialog_usercode);
        usercode_layout.setVisibility(View.GONE);
        TextView usercode_title = (TextView) findViewById(R.id.dialog_setting_button_title);
        usercode_title.setVisibility(View.GONE);
        Button usercode_clear = (Button) findViewById(R.id.dialog_setting_button_clear);
        usercode_clear.setVisibility(View.GONE);
        TextView dialog_app_name = (TextView) findViewById(R.id.dialog_app_name);
        dialog_app_name.setVisibility(View.INVISIBLE);
        mEditText.setVisibility(View.INVISIBLE);

        // With buttonControl the Right button's enabled state and visibility are left as
        // onNewIntent set them, so a send-job error is not accepted before the one-second delay
        // ends. Left is always enabled again here.
        if (!buttonControl) {
            mButtonRight.setEnabled(true);
            mButtonRight.setAnimation(null);
        }
        mButtonLeft.setEnabled(true);
        mButtonLeft.setAnimation(null);

        if (!buttonControl) {
            mButtonRight.setVisibility(View.GONE);
        }
        // Center and Left are INVISIBLE and Right is GONE by default. A branch that calls
        // actSetButton makes a button visible, and any button not set stays hidden.
        mButtonCenter.setVisibility(View.INVISIBLE);
        mButtonLeft.setVisibility(View.INVISIBLE);
        mButtonDeviceSelect.setVisibility(View.INVISIBLE);

        if (message_id.equals("msg_scn_secu_deli_err_g04")) {
            // 送信中止
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_secu_deli_err_g04));
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new JobAborted());
        } else if (message_id.equals("msg_scn_rbusy_o_apl")) {
            // Unless additionalInfo reports a stopped scan job, Right aborts the job. The listener
            // starts as null and falls back to JobAborted when no scan_job_state value is present.
            View.OnClickListener listener = null;
            dialog_feedback_detail_1stline.setVisibility(View.VISIBLE);
            // [次のアプリで使用中のため処理できません。使用が終了した後に、ご使用ください。]
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_rbusy_o_apl));
            if (additionalInfo != null) {
                // HashMap key order is unspecified, but apli_name only touches the content line
                // and scan_job_state only picks the listener, so the order of keys does not change
                // the result. Within a list the last value wins. For example, ["copy_apl","x"]
                // ends with the raw text "x".
                for (String key : additionalInfo.keySet()) {
                    if (key.equals("apli_name")) {
                        for (String value : additionalInfo.get(key)) {
                            Integer busyApli = busyApliMap.get(value);
                            // A value with no mapping is shown as it is. A null value hides the
                            // whole feedback block instead of showing an empty line.
                            if (busyApli == null) {
                                if (value != null) {
                                    dialog_feedback_content_1stline.setText(value);
                                } else {
                                    dialog_feedback.setVisibility(View.INVISIBLE);
                                    Log.i(TAG, "RBUSY_O_APL no such apl");
                                }
                            } else {
                                dialog_feedback_content_1stline.setText(busyApli);
                            }
                        }
                    } else if (key.equals("scan_job_state")) {
                        for (String value : additionalInfo.get(key)) {
                            // For a stopped job this starts the state machine's waiting task,
                            // stops MainActivity's countdown, shows a second-line message and
                            // makes Right send CHANGE_JOB_STATE_STOPPED_COUNTDOWN. Any other state
                            // value makes Right abort, and the last value in the list decides the
                            // listener.
                            if ("scan_job_stopped".equals(value)) {
                                listener = new JobStoppedCountdown();
                                // 待ち合わせタイマーを動かす
                                mScanStateMachine.execStopedWaitingScanJobTask();
                                // カウントダウンタイマーを止める
                                MainActivity.mWarningViewManager.stopCountDownTimer();
                                mScanStateMachine.showSecondLineMessage(new Message(
                                        "msg_scn_scan_non_sadf_ever_wait", null));
                            } else {
                                listener = new JobAborted();
                            }
                        }
                    }
                }
            }
            if (null == listener) {
                listener = new JobAborted();
            }
            // [ＯＫ]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, listener);
            dialog_feedback_title_1stline.setVisibility(View.VISIBLE);
            dialog_feedback_title_1stline.setText(getResources().getString(R.string.txid_scan_g_rbusy_o_apl_title));

        } else if (message_id.equals("msg_scn_scan_job_stop")) {
            // [スキャンを停止しますか？]
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_scan_job_stop));
            // [ジョブを停止]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_stop, new JobCancel());
            // [続ける]
            actSetButton(mButtonLeft, R.string.txid_scan_b_dialog_continue, new JobContinue());
        } else if (message_id.equals("msg_scn_deli_page_full_send")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_deli_page_full_send));
            // [送信]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_sending, new JobEnd());
            // [送信を取消す]
            actSetButton(mButtonLeft, R.string.txid_scan_b_dialog_cancel_sending, new JobCancel());
        } else if (message_id.equals("msg_scn_back_org_sheet_num_address_select")) {
            // Shows the number of sheets to put back on the first feedback line. When an
            // "is_preview" key is present, whatever its value, Right is rebound to move the job
            // into the stopped preview state instead of only closing.
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_back_org_sheet_num_address_select));
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
            // [Sheet(s)]
            dialog_feedback_detail_1stline.setVisibility(View.VISIBLE);
            dialog_feedback_title_1stline.setVisibility(View.VISIBLE);
            dialog_feedback_title_1stline.setText(getResources().getString(
                    R.string.txid_scan_g_back_org_sheet_num_address_select_unit));

            if (additionalInfo != null) {
                for (String key : additionalInfo.keySet()) {
                    if (key.equals("reset_original_count")) {
                        for (String value : additionalInfo.get(key)) {
                            dialog_feedback_content_1stline.setText(value);
                        }
                    } else if (key.equals("is_preview")) {
                        actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm,
                                new ChangeJobStateStoppedPreview());
                    }
                }
            }
        } else if (message_id.equals("msg_scn_back_org_sheet_num")) {
            // Same layout as the address-select variant, but without the preview check, so OK only
            // closes the dialog.
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_back_org_sheet_num));
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
            // [Sheet(s)]
            dialog_feedback_detail_1stline.setVisibility(View.VISIBLE);
            dialog_feedback_title_1stline.setVisibility(View.VISIBLE);
            dialog_feedback_title_1stline.setText(getResources().getString(
                    R.string.txid_scan_g_back_org_sheet_num_address_select_unit));

            if (additionalInfo != null) {
                for (String key : additionalInfo.keySet()) {
                    if (key.equals("reset_original_count")) {
                        for (String value : additionalInfo.get(key)) {
                            dialog_feedback_content_1stline.setText(value);
                        }
                    }
                }
            }
        } else if (message_id.equals("msg_scn_deli_mem_full_cancel")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_deli_mem_full_cancel));
            // [确认(ＯＫ)]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new JobAborted());
        } else if (message_id.equals("msg_scn_deli_mem_full_req_send")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_deli_mem_full_req_send));
            // [送信]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_sending, new JobEnd());
            actSetButton(mButtonLeft, R.string.txid_scan_b_dialog_cancel_sending, new JobCancel());
        } else if (message_id.equals("msg_scn_deli_mail_limit_req_send")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_deli_mail_limit_req_send));
            // [送信]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_sending, new JobEnd());
            actSetButton(mButtonLeft, R.string.txid_scan_b_dialog_cancel_sending, new JobCancel());
        } else if (message_id.equals("msg_scn_deli_mail_limit_req_send_cer")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_deli_mail_limit_req_send_cer));
            // [送信]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_sending, new JobEnd());
            actSetButton(mButtonLeft, R.string.txid_scan_b_dialog_cancel_sending, new JobCancel());
        } else if (message_id.equals("msg_scn_deli_file_size_full_cancel")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_deli_file_size_full_cancel));
            // [确认(ＯＫ)]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new JobAborted());
        } else if (message_id.equals("msg_scn_scan_hdd_error")) {
            message_dialog.setText(getResources().getString(R.string.txid_simscan_d_cannot_use_scan_not_hdd));

        } else if (message_id.equals("msg_scn_scan_hdd_mlb_error")) {
            // [HDDの空き容量が少ないため、。。。]
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_scan_hdd_mlb_error));
        } else if (message_id.equals("msg_scn_deli_mail_size_over")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_deli_mail_size_over));
            // [确认(ＯＫ)]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new JobAborted());
        } else if (message_id.equals("msg_scn_deli_mail_size_over_cer")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_deli_mail_size_over_cer));
            // [确认(ＯＫ)]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new JobAborted());
        } else if (message_id.equals("msg_scn_deli_buffer_full_cancel")) {
            // Confirm closes the dialog and posts the job action for the job id in additionalInfo.
            // Passing buttonControl keeps the delayed reveal from onNewIntent intact.
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_deli_buffer_full_cancel));
            // [确认(ＯＫ)]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm,
                    new CloseActivityAction(getJobId(additionalInfo)), buttonControl);
        } else if (message_id.equals("msg_scn_deli_host_error")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_deli_host_error));
            // [确认(ＯＫ)]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm,
                    new CloseActivityAction(getJobId(additionalInfo)), buttonControl);
        } else if (message_id.equals("msg_scn_deli_send_err")) {
            // [一部ファイル送信失敗しました。]
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_scn_deli_send_err));
            // [确认(ＯＫ)]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm,
                    new CloseActivityAction(getJobId(additionalInfo)), buttonControl);
        } else if (message_id.equals("msg_scn_deli_spool_file_full")) {
            // [スキャンデータの使用するHDD領域が不足]
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_deli_spool_file_full));
            // The listener depends on the state machine state when the dialog is drawn. In IDLE it
            // only closes; in any other state it aborts the job. The state is not checked again
            // when the button is pressed.
            if (mScanStateMachine.getAplState() == State.IDLE) {
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
            } else {
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new JobAborted());
            }
        } else if (message_id.equals("msg_scn_deli_cnct_err")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_deli_cnct_err));
            // [确认(ＯＫ)]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm,
                    new CloseActivityAction(getJobId(additionalInfo)), buttonControl);
        } else if (message_id.equals("msg_scn_deli_certifi_err")) {
            // [ネットワーク上の証明書エラー。]
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_deli_certifi_err));
            // [确认(ＯＫ)]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm,
                    new CloseActivityAction(getJobId(additionalInfo)), buttonControl);
        } else if (message_id.equals("msg_scn_deli_hdd_full")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_deli_hdd_full));
            // [确认(ＯＫ)]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm,
                    new CloseActivityAction(getJobId(additionalInfo)), buttonControl);
        } else if (message_id.equals("msg_scn_capture_file_max")) {
            // [大量の原稿が読み込まれました]
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_scn_capture_file_max));
            // [确认(ＯＫ)]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new JobAborted());
        } else if (message_id.equals("msg_scn_deli_pageno_limit_send")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_deli_pageno_limit_send));
            // [送信]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_sending, new JobEnd());
            actSetButton(mButtonLeft, R.string.txid_scan_b_dialog_stop, new JobCancel());
        } else if (message_id.equals("msg_scn_deli_mail_error")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_deli_mail_error));
            // [确认(ＯＫ)]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
        } else if (message_id.equals("msg_scn_logout_org_end_copy")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_logout_org_end_copy));
            // [确认(ＯＫ)]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
        } else if (message_id.equals("msg_scn_sp_auto_exit_remove")
                || message_id.equals("msg_scn_sp_exit_remove")) {
            // Messages without a button here, such as this one, show text only. They are closed by
            // another intent, by the timer or from elsewhere.
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_sp_auto_exit_remove));
        } else if (message_id.equals("msg_scn_sp_auto_paper_end")
                || message_id.equals("msg_scn_sp_paper_end")) {
            // Every tray_id value appends its name to one builder with no separator. For example,
            // ["tray1","tray2"] shows both names run together. The paper_size key fills the single
            // size text and icon.
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_sp_auto_paper_end));
            StringBuilder trayName = new StringBuilder();
            if (additionalInfo != null) {
                for (String key : additionalInfo.keySet()) {
                    if (key.equals("tray_id")) {
                        for (String value : additionalInfo.get(key)) {
                            actSetTrayInfo(value, trayName);
                        }
                    } else if (key.equals("paper_size")) {
                        actSetPaperSize(additionalInfo, dialog_feedback_empty_paper_size, dialog_feedback_empty_paper_icon);
                    }
                }
            }
            dialog_feedback_empty_tray_paper.setVisibility(View.VISIBLE);
            dialog_feedback_empty_tray_number.setText(trayName.toString());
        } else if (message_id.equals("msg_scn_sp_auto_paper_empty_roll")
                || message_id.equals("msg_scn_sp_paper_empty_roll")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_sp_auto_paper_empty));
            if (additionalInfo != null) {
                // Roll paper shortages list their sizes in the eight-row paper list rather than in
                // the single size slot.
                actSetPaperSize(additionalInfo, paper_size_array, paper_orient_array);
            }
            dialog_feedback_empty_tray_paper.setVisibility(View.VISIBLE);
            dialog_feedback_empty_paperlist.setVisibility(View.VISIBLE);
        } else if (message_id.equals("msg_scn_sp_auto_paper_empty")
                || message_id.equals("msg_scn_sp_paper_empty")
                || message_id.equals("msg_scn_sp_auto_paper_empty_mantray")
                || message_id.equals("msg_scn_sp_paper_empty_mantray")
                || message_id.equals("msg_scn_col_reg_sam_pend")) {
            // [トレイ＊＊＊ 用紙がなくなりました。]
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_sp_auto_paper_empty_any));
            if (additionalInfo != null) {
                actSetPaperSize(additionalInfo, paper_size_array, paper_orient_array);
            }
            dialog_feedback_empty_tray_paper.setVisibility(View.VISIBLE);
            dialog_feedback_empty_paperlist.setVisibility(View.VISIBLE);
        } else if (message_id.equals("msg_scn_white_paper")) {
            // 5秒後タイムアウトさせる。
            Handler handler = new Handler();
            // After 5000 ms on this Handler's thread the runnable checks whether this dialog is
            // still open and the application still shows msg_scn_white_paper. If the scan job's
            // white paper flag is clear, it releases the shared state, sets result 1 and closes.
            // Otherwise it only records that the message timed out.
            handler.postDelayed(new Runnable() {
                public void run() {
                    // 画面表示中でmsg_scn_white_paperの場合
                    if (!isFinishing() &&
                            "msg_scn_white_paper".equals(mScanApplication.getMessageId())) {

                        if (!mScanApplication.getScanJob().getWhitePaperDialogFlag()) {
                            mScanApplication.setMeesageId(null);
                            mScanApplication.setDialog(null);
                            mScanApplication.setActivityReqCode(0);
                            setResult(1);
                            finish();
                        } else {
                            mScanApplication.setIsWhitePaperMsgTimeOut(true);
                        }
                    }
                }
            }, 5000);
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_white_paper));
            // [确认(ＯＫ)]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
        } else if (message_id.equals("msg_scn_deli_auto_res_printing")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_deli_auto_res_printing));
        } else if (message_id.equals("msg_scn_deli_res_printing")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_deli_auto_res_printing));
        } else if (message_id.equals("msg_scn_scan_job_stopkey")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_scan_job_stopkey));

        } else if (message_id.equals("msg_scn_scan_all_own_job_stop")
                || message_id.equals("msg_scn_scan_all_own_job_stop_scan_delete")) {
            // Both ids share three buttons and differ only in the text: Right ends the job, Center
            // continues it and Left cancels it.
            if (message_id.equals("msg_scn_scan_all_own_job_stop")) {
                message_dialog.setText(getResources().getString(R.string.txid_scan_d_scan_all_own_job_stop));
            } else {
                message_dialog.setText(getResources().getString(R.string.txid_scan_d_scan_all_own_job_stop_scan_delete));
            }
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_job_list, new JobEnd());
            actSetButton(mButtonCenter, R.string.txid_scan_b_dialog_continue, new JobContinue());
            actSetButton(mButtonLeft, R.string.txid_scan_b_dialog_cancel_scanning, new JobCancel());
        } else if (message_id.equals("msg_scn_scan_all_job_stop")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_cer_all_job_stop));
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_job_list, new JobEnd());
            actSetButton(mButtonCenter, R.string.txid_scan_b_dialog_continue_printing, new JobContinue());
        } else if (message_id.equals("msg_scn_secu_smime_cert_outside_term")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_secu_smime_cert_outside_term));
            // [OK]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new JobAborted());
        } else if (message_id.equals("msg_scn_secu_deli_err_g03")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_secu_deli_err_g03));
            // [OK]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new JobAborted());
        } else if (message_id.equals("msg_scn_scan_size_too_small_use_glass")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_scn_size_too_small_use_glass));
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
            dialog_feedback_detail_1stline.setVisibility(View.VISIBLE);
            dialog_feedback_title_1stline.setVisibility(View.VISIBLE);
            dialog_feedback_content_1stline.setVisibility(View.VISIBLE);
            dialog_feedback_detail_2ndline.setVisibility(View.VISIBLE);
            dialog_feedback_title_2ndline.setVisibility(View.VISIBLE);
            dialog_feedback_content_2ndline.setVisibility(View.VISIBLE);
            // Each range defaults to an empty string and takes the last value in its list. The
            // unit string follows the display length unit, so a range "10-20" is shown as "10-20"
            // followed by the inch or mm suffix.
            String custom_x_range = "";
            String custom_y_range = "";
            if (additionalInfo != null) {
                for (String key : additionalInfo.keySet()) {
                    if (key.equals("original_size_custom_x_range")) {
                        for (String value : additionalInfo.get(key)) {
                            custom_x_range = value;
                        }
                    } else if (key.equals("original_size_custom_y_range")) {
                        for (String value : additionalInfo.get(key)) {
                            custom_y_range = value;
                        }
                    }
                }
            }
            String unit = null;
            if ("inch".equals(mScanApplication.getSystemDataHolder()
                    .getDisplayLengthUnit())) {
                unit = getResources()
                        .getString(R.string.txid_scan_f_originalsize_inch);
            } else {
                unit = getResources().getString(R.string.txid_scan_f_originalsize_mm);
            }
            dialog_feedback_title_1stline.setText(R.string.txid_simscan_d_original_size_x_range);
            dialog_feedback_content_1stline.setText(custom_x_range + unit);
            dialog_feedback_title_2ndline.setText(R.string.txid_simscan_d_original_size_y_range);
            dialog_feedback_content_2ndline.setText(custom_y_range + unit);

        } else if (message_id.equals("msg_scn_sp_linger_stpl_key_reset")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_sp_linger_stpl_key_reset));
        } else if (message_id.equals("msg_scn_mem_resource_used")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_mem_resource_used));
            // [OK]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new JobAborted());
        } else if (message_id.equals("msg_scn_scan_used")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_scn_scan_used));
            // [OK]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivityAppFinish());
        } else if (message_id.equals("msg_scn_scan_used_org")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_scn_scan_used));
            // [OK]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new TransitionToHome());
        } else if (message_id.equals("msg_scn_certification_warn_oneshot_confirm")
                || message_id.equals("msg_scn_certification_warn")
                || message_id.equals("msg_scn_certification_warn_admin_confirm")
                || message_id.equals("msg_scn_certification_warn_confirm")) {

            dialog_feedback_detail_1stline.setVisibility(View.VISIBLE);

            // Login line: the machine administrator text for an admin; otherwise, when logged in,
            // a role text for the four known role names, or the login user name. When no name is
            // found, the feedback block is hidden.
            String dLogin = null;
            String adminName = mAuthSettingDataHolder.getRestrictRoleName();
            String login_name = null;

            boolean isAdmin = mAuthSettingDataHolder.isMachineAdministrator();
            if (isAdmin) {
                message_dialog.setText(getResources().getString(
                        R.string.txid_cmn_d_certification_warn_admin_confirm));
                login_name = getResources().getString(R.string.txid_cmn_d_addinfo_restrict_machine_administrator);
            } else {
                message_dialog.setText(getResources().getString(R.string.txid_cmn_d_certification_warn));
                if (mAuthSettingDataHolder.isLoginStatus()) {
                    if (adminName.equals("user_administrator")) {
                        login_name = getResources().getString(
                                R.string.txid_cmn_d_addinfo_restrict_user_administrator);
                    } else if (adminName.equals("file_administrator")) {
                        login_name = getResources().getString(
                                R.string.txid_cmn_d_addinfo_restrict_file_administrator);
                    } else if (adminName.equals("network_administrator")) {
                        login_name = getResources().getString(
                                R.string.txid_cmn_d_addinfo_restrict_network_administrator);
                    } else if (adminName.equals("supervisor")) {
                        login_name = getResources().getString(R.string.txid_cmn_d_addinfo_restrict_supervisor);
                    } else {
                        if (mAuthSettingDataHolder.getLoginUserName() != null) {
                            login_name = mAuthSettingDataHolder.getLoginUserName();
                        }
                    }
                }
            }
            if (login_name != null) {
                dialog_feedback_content_1stline.setVisibility(View.VISIBLE);
                dialog_feedback_content_1stline.setText(login_name);
            } else {
                dialog_feedback.setVisibility(View.INVISIBLE);
                Log.i(TAG, "CERTIFICATION_WARN_ONESHOT_CONFIRM no such info");
            }

            dLogin = getResources().getString(R.string.txid_cmn_d_dlgfeedbacktitle_login);
            dialog_feedback_title_1stline.setVisibility(View.VISIBLE);
            dialog_feedback_title_1stline.setText(dLogin);

            // OK keeps the app running when the user is an admin or a user login allows the
            // function. Otherwise it closes MainActivity through CloseActivityAppFinish.
            if (isAdmin || mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
                // [OK]
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
            } else {
                // [OK]
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivityAppFinish());
            }
        } else if (message_id.equals("msg_scn_certification_warn_usercode")) {
            message_dialog.setText(getResources().getString(R.string.txid_cmn_d_certification_warn));
            // [OK]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new ClearAuthRestrictDevice());
            KeyAvailability.setKeyAvailability(mButtonRight, true);
        } else if (message_id.equals("msg_scn_secu_rcpt_cert_outside_term")) {
            message_dialog.setText(getResources().getString(R.string.txid_scan_d_secu_rcpt_cert_outside_term));
            // [OK]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new JobAborted());
        } else if (message_id.equals("msg_scn_set_key_counter_func")) {
            // Uses the simple layout with the app name. When isSdkV212AndOver() is true only the
            // text is set, so Right stays GONE. Otherwise Right requests auth restriction in IDLE
            // or a stopped-countdown or stopped-preview state, and aborts in any other state.
            dialog_msg_layout.setVisibility(View.INVISIBLE);
            message_dialog_simple.setVisibility(View.VISIBLE);
            app_name.setVisibility(View.VISIBLE);
            app_name.setText(getResources().getString(R.string.txid_scan_g_rbusy_o_apl_scan));
            if (mScanApplication.isSdkV212AndOver()) {
                message_dialog_simple.setText(getResources().getString(R.string.txid_cmn_d_use_follow_func_set_key_counter));
            } else {
                message_dialog_simple.setText(getResources().getString(R.string.txid_cmn_d_use_follow_func_set_key_counter_confirm));

                // [OK]
                if (mScanStateMachine.getAplState() == State.IDLE) {
                    actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new RequestAuthRestrict());
                } else if (mScanStateMachine.getAplState() == State.JOB_STOPPED_COUNTDOWN
                        || mScanStateMachine.getAplState() == State.JOB_STOPPED_PREVIEW) {
                    actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new RequestAuthRestrict());
                } else {
                    actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new JobAborted());
                }
                KeyAvailability.setKeyAvailability(mButtonRight, true);
            }
            // Left offers Back, which clears the auth selection and asks again, when more than one
            // auth device exists. With a single device it offers Job reset only while a job is
            // stopped; otherwise Left stays hidden.
            if (!mAuthSettingDataHolder.isOnlyOneAuthDevice) {
                actSetButton(mButtonLeft, R.string.txid_cmn_b_back, new ClearAuthRestrictDevice());
            } else if (isJobStoppedState()) {
                actSetButton(mButtonLeft, R.string.txid_cmn_b_job_reset, new JobCancelRestrictDevice());
            }

        } else if (message_id.equals("msg_scn_set_key_counter")) {
            // Only Back is bound here. Right is never given a listener or label in this branch,
            // and for older SDKs it is only made available.
            message_dialog.setText(getResources().getString(R.string.txid_cmn_d_set_key_counter));
            actSetButton(mButtonLeft, R.string.txid_cmn_b_back, new CloseActivity());
            if (!mScanApplication.isSdkV212AndOver()) {
                KeyAvailability.setKeyAvailability(mButtonRight, true);
            }
        } else if (message_id.equals("msg_scn_set_key_card_func")) {
            dialog_msg_layout.setVisibility(View.INVISIBLE);
            message_dialog_simple.setVisibility(View.VISIBLE);
            app_name.setVisibility(View.VISIBLE);
            app_name.setText(getResources().getString(R.string.txid_scan_g_rbusy_o_apl_scan));
            if (mScanApplication.isSdkV212AndOver()) {
                message_dialog_simple.setText(getResources().getString(R.string.txid_cmn_d_use_follow_func_set_key_card));
            } else {
                message_dialog_simple.setText(getResources().getString(R.string.txid_cmn_d_use_follow_func_set_key_card_confirm));

                // [OK]
                if (mScanStateMachine.getAplState() == State.IDLE) {
                    actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new RequestAuthRestrict());
                } else if (mScanStateMachine.getAplState() == State.JOB_STOPPED_COUNTDOWN
                        || mScanStateMachine.getAplState() == State.JOB_STOPPED_PREVIEW) {
                    actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new RequestAuthRestrict());
                } else {
                    actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new JobAborted());
                }
                KeyAvailability.setKeyAvailability(mButtonRight, true);
            }
            if (!mAuthSettingDataHolder.isOnlyOneAuthDevice) {
                actSetButton(mButtonLeft, R.string.txid_cmn_b_back, new ClearAuthRestrictDevice());
            } else if (isJobStoppedState()) {
                actSetButton(mButtonLeft, R.string.txid_cmn_b_job_reset, new JobCancelRestrictDevice());
            }

        } else if (message_id.equals("msg_scn_set_key_card")) {
            message_dialog.setText(getResources().getString(R.string.txid_cmn_d_set_key_card));
            actSetButton(mButtonLeft, R.string.txid_cmn_b_back, new CloseActivity());
            if (!mScanApplication.isSdkV212AndOver()) {
                KeyAvailability.setKeyAvailability(mButtonRight, true);
            }
        } else if (message_id.equals("msg_scn_input_user_code_func")) {
            // Shows the masked user code field with a clear control, Job start on Right and the
            // same Back or Job reset rule as the key counter branch.
            message_dialog.setText(getResources().getString(R.string.txid_cmn_d_enter_usercode));
            usercode_layout.setVisibility(View.VISIBLE);
            usercode_title.setVisibility(View.VISIBLE);
            usercode_title.setText(getResources().getString(R.string.txid_cmn_f_user_code));
            mEditText.setVisibility(View.VISIBLE);
            actSetButton(usercode_clear, R.string.txid_cmn_b_usercode_clear, new ClearEditText());
            actSetButton(mButtonRight, R.string.txid_cmn_b_job_start, new RequestAuthRestrict());
            if (!mAuthSettingDataHolder.isOnlyOneAuthDevice) {
                actSetButton(mButtonLeft, R.string.txid_cmn_b_back, new ClearAuthRestrictDevice());
            } else if (isJobStoppedState()) {
                actSetButton(mButtonLeft, R.string.txid_cmn_b_job_reset, new JobCancelRestrictDevice());
            }
            // Right starts disabled for an empty field. The TextWatcher enables it once a
            // character is typed.
            if (mEditText.getText().toString().length() == 0) {
                KeyAvailability.setKeyAvailability(mButtonRight, false);
            }
        } else if (message_id.equals("msg_scn_input_user_code_incorrect")) {
            // OK clears the wrong code and requests auth restriction again, which shows the input
            // dialog once more.
            message_dialog.setText(getResources().getString(R.string.txid_cmn_d_uncorrect_user_code));
            // [OK]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new ClearUserCode());
            KeyAvailability.setKeyAvailability(mButtonRight, true);
        } else if (message_id.equals("msg_scn_put_fee_coin_box_func")) {
            dialog_msg_layout.setVisibility(View.INVISIBLE);
            message_dialog_simple.setVisibility(View.VISIBLE);
            app_name.setVisibility(View.VISIBLE);
            app_name.setText(getResources().getString(R.string.txid_scan_g_rbusy_o_apl_scan));
            if (mScanApplication.isSdkV212AndOver()) {
                message_dialog_simple.setText(getResources().getString(R.string.txid_cmn_d_use_coin_box_for_function));
            } else {
                message_dialog_simple.setText(getResources().getString(R.string.txid_cmn_d_use_coin_box_for_function_confirm));

                // [OK]
                if (mScanStateMachine.getAplState() == State.IDLE) {
                    actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new RequestAuthRestrict());
                } else if (mScanStateMachine.getAplState() == State.JOB_STOPPED_COUNTDOWN
                        || mScanStateMachine.getAplState() == State.JOB_STOPPED_PREVIEW) {
                    actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new RequestAuthRestrict());
                } else {
                    actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new JobAborted());
                }
                KeyAvailability.setKeyAvailability(mButtonRight, true);
            }
            if (!mAuthSettingDataHolder.isOnlyOneAuthDevice) {
                actSetButton(mButtonLeft, R.string.txid_cmn_b_back, new ClearAuthRestrictDevice());
            } else if (isJobStoppedState()) {
                actSetButton(mButtonLeft, R.string.txid_cmn_b_job_reset, new JobCancelRestrictDevice());
            }

        } else if (message_id.equals("msg_scn_put_fee_coin_box")) {
            message_dialog.setText(getResources().getString(R.string.txid_cmn_d_use_coin_box));
            actSetButton(mButtonLeft, R.string.txid_cmn_b_back, new CloseActivity());
            if (!mScanApplication.isSdkV212AndOver()) {
                KeyAvailability.setKeyAvailability(mButtonRight, true);
            }
        } else if (message_id.equals("msg_scn_restrict_device_select")) {
            // The list page is built from the device names in additionalInfo, which this branch
            // reads without a null check, and the first allowed device becomes the shown
            // selection.
            actCreateViewRestrictDeviceList(additionalInfo.get(KEY_DEVICE_ARRAY));
            dialog_msg_layout.setVisibility(View.INVISIBLE);
            message_dialog_simple.setVisibility(View.VISIBLE);
            message_dialog_simple.setText(getResources().getString(R.string.txid_cmn_d_press_key_and_follow_instruct));
            app_name.setVisibility(View.VISIBLE);
            app_name.setText(getResources().getString(R.string.txid_scan_g_rbusy_o_apl_scan));
            mDeviceSelectTitle.setVisibility(View.VISIBLE);
            mDeviceSelectTitle.setText(getResources().getString(R.string.txid_cmn_f_choose_device));
            if (mSelectData != null) {
                mDeviceName.setVisibility(View.VISIBLE);
                mDeviceName.setText(mSelectData.getFeedbackTextResId());
            }
            mButtonDeviceSelect.setVisibility(View.VISIBLE);
            // Tapping the device row slides to the list page, and the list page's back control
            // slides back. Both use the animations loaded with the list.
            mButtonDeviceSelect.setOnClickListener(new SlideViewToLeft());
            mButtonPrevious.setVisibility(View.VISIBLE);
            mButtonPrevious.setOnClickListener(new SlideViewToRight());
            mDevListTitle.setVisibility(View.VISIBLE);
            mDevListTitle.setText(getResources().getString(R.string.txid_cmn_f_choose_device));
            if (isJobStoppedState()) {
                actSetButton(mButtonLeft, R.string.txid_cmn_b_job_reset, new JobCancelRestrictDevice());
            }
            // Right requests auth restriction with whichever device is selected when it is
            // pressed. It is enabled even when no device exists.
            actSetButton(mButtonRight, R.string.txid_cmn_b_005, new RequestAuthRestrict());
            KeyAvailability.setKeyAvailability(mButtonRight, true);
        } else if (message_id.equals("msg_scn_authenticated_by_device")) {
            message_dialog.setText(getResources().getString(R.string.txid_cmn_d_authenticated_by_device));
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
            KeyAvailability.setKeyAvailability(mButtonRight, true);
        } else if (message_id.equals("msg_scn_not_use_application")) {
            message_dialog.setText(getResources().getString(R.string.txid_cmn_d_notuse_application));
            // [OK]
            actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivityAppFinish());

        } else
            // [外部アプリ連携]
            if (message_id.equals("msg_program_no_access_auth_edit_or_regist")) {
                message_dialog.setText(getResources().getString(R.string.txid_cmn_d_no_access_auth_edit_or_regist_program));
                // [OK]
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());

            } else if (message_id.equals("msg_program_no_access_auth_call")) {
                message_dialog.setText(getResources().getString(R.string.txid_cmn_d_no_access_auth_call_program));
                // [OK]
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivityAppFinish());
            } else if (message_id.equals("msg_program_dest_will_be_cancelled")) {
                message_dialog.setText(getResources().getString(
                        R.string.txid_cmn_d_recall_program_the_specified_dest_will_be_cancelled));
                actSetButton(mButtonLeft, R.string.txid_scan_b_dialog_stop, new CloseActivityCancel());
                actSetButton(mButtonRight, R.string.txid_cmn_b_call_program_continue, new CloseActivityOk());
            } else if (message_id.equals("msg_program_addressbook_reloaded")) {
                message_dialog.setText(getResources().getString(
                        R.string.txid_cmn_d_adressbook_central_managed_or_restored_dest_reloaded));
                // [OK]
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
            } else if (message_id.equals("msg_program_cannt_add_deleted_dest")) {
                message_dialog.setText(getResources().getString(R.string.txid_cmn_d_call_program_cannt_add_deleted_dest));
                // [OK]
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
            } else if (message_id.equals("msg_program_cannt_add_unaccessed_dest")) {
                message_dialog.setText(getResources()
                        .getString(R.string.txid_cmn_d_call_program_cannt_add_unaccessed_dest));
                // [OK]
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
            } else if (message_id.equals("msg_program_cannt_add_protected_folder")) {
                message_dialog.setText(getResources().getString(
                        R.string.txid_cmn_d_call_program_cannt_add_protected_folder));
                // [OK]
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
            } else if (message_id.equals("msg_program_cannt_add_destinations_to")) {
                message_dialog.setText(getResources().getString(R.string.txid_cmn_d_cannnt_add_destinations_to_program));
                actSetButton(mButtonLeft, R.string.txid_cmn_b_cancel, new CloseActivityCancel());
                // Register returns RESULT_OK and then starts the program "regist" operation after
                // finish.
                actSetButton(mButtonRight, R.string.txid_cmn_b_regist, new CloseActivityOkRegist());
            } else if (message_id.equals("msg_program_access_denied")) {
                message_dialog.setText(getResources().getString(R.string.txid_cmn_d_program_access_denied));
                // [OK]
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
            } else if (message_id.equals("msg_scn_notify_foreground_app_error")) {
                message_dialog.setText(getResources().getString(R.string.txid_cmn_d_notuse_application));
                // [OK]
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new TransitionToHome());
            } else if (message_id.equals("msg_default_set_current_setting")) {
                message_dialog.setText(getResources().getString(R.string.txid_scan_d_dialog_default_set_current_setting));
                actSetButton(mButtonLeft, R.string.txid_scan_b_default_current_setting_no, new CloseActivity());
                // Yes saves the current settings as initial values and then redraws this same
                // instance with msg_regist_init_value through onNewIntent.
                actSetButton(mButtonRight, R.string.txid_scan_b_default_current_setting_yes, new RegistInitValue());
            } else if (message_id.equals("msg_default_set_factory_setting")) {
                message_dialog.setText(getResources().getString(R.string.txid_scan_d_dialog_default_set_factory_setting));
                actSetButton(mButtonLeft, R.string.txid_scan_b_default_factory_setting_no, new CloseActivity());
                // Yes restores factory settings, marks the settings as changed and redraws with
                // msg_regist_factory_value, whose OK returns RESULT_OK.
                actSetButton(mButtonRight, R.string.txid_scan_b_default_factory_setting_yes, new RegistFactoryValue());
            } else if (message_id.equals("msg_regist_init_value")) {
                message_dialog.setText(getResources().getString(R.string.txid_cmn_d_006));
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
            } else if (message_id.equals("msg_regist_factory_value")) {
                message_dialog.setText(getResources().getString(R.string.txid_cmn_d_008));
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivityOk());
            } else if (message_id.equals("msg_managed_or_restored_pls_wait")) {
                message_dialog.setText(getResources().getString(
                        R.string.txid_cmn_d_adressbook_central_managed_or_restored_dest_reload_pls_wait));
            } else if (message_id.equals("msg_do_not_have_access_privileges")) {
                message_dialog.setText(getResources().getString(R.string.txid_simscan_d_048));
                actSetButton(mButtonLeft, R.string.txid_simscan_b_010, new CloseActivityCancel());
                actSetButton(mButtonRight, R.string.txid_simscan_b_011, new CloseActivityOk());
            } else if (message_id.equals("msg_some_invalid_destination")) {
                message_dialog.setText(getResources().getString(R.string.txid_simscan_d_053));
                actSetButton(mButtonLeft, R.string.txid_simscan_b_012, new CloseActivityCancel());
                actSetButton(mButtonRight, R.string.txid_simscan_b_011, new CloseActivityOk());
            } else if (message_id.equals("msg_bad_request")) {
                // These four regions were already hidden by the shared reset above, so this branch
                // shows the generic text with an OK that only closes.
                dialog_feedback_empty_paperlist.setVisibility(View.INVISIBLE);
                dialog_feedback_detail_1stline.setVisibility(View.INVISIBLE);
                dialog_feedback_detail_2ndline.setVisibility(View.INVISIBLE);
                dialog_feedback_empty_tray_paper.setVisibility(View.INVISIBLE);
                message_dialog.setText(getResources().getString(R.string.txid_cmn_d_009));
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
            } else if (message_id.equals("msg_changeing_machine_settings_then_app_reset")) {
                message_dialog.setText(getResources().getString(
                        R.string.txid_cmn_d_changeing_machine_settings_then_app_reset));
            } else if (message_id.equals("msg_other_error")) {
                message_dialog.setText(getResources().getString(R.string.txid_cmn_d_009));
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new TransitionToHome());
            } else if (message_id.equals("msg_start_reserve_dlg")) {
                message_dialog.setText(getResources().getString(R.string.txid_scan_startreservedlg_message));
                // The reservation dialog has one button, which returns RESULT_CANCELED. The
                // auto-reset listener treats a timeout on this message like one on an auth dialog.
                actSetButton(mButtonRight, R.string.txid_scan_startreservedlg_cancel, new CloseActivityCancel());
            } else if (message_id.equals("msg_history_dest_will_be_cancelled")) {
                message_dialog.setText(getResources().getString(
                        R.string.txid_cmn_d_recall_history_the_specified_dest_will_be_cancelled));
                actSetButton(mButtonLeft, R.string.txid_scan_b_dialog_stop, new CloseActivityCancel());
                actSetButton(mButtonRight, R.string.txid_cmn_b_call_program_continue, new CloseActivityOk());
            } else if (message_id.equals("msg_history_cannt_add_some_dest")) {
                message_dialog.setText(getResources().getString(R.string.txid_cmn_d_call_history_cannt_add_some_dest));
                // [OK]
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
            } else if (message_id.equals("msg_history_cannt_add_some_settings")) {
                message_dialog.setText(getResources().getString(
                        R.string.txid_cmn_d_call_history_cannt_add_some_settings));
                // [OK]
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
            } else if (message_id.equals("msg_history_cannt_add_some_dest_settings")) {
                message_dialog.setText(getResources().getString(
                        R.string.txid_cmn_d_call_history_cannt_add_some_dest_settings));
                // [OK]
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
            } else if (message_id.equals("msg_call_program_cannt_add_some_dest")) {
                message_dialog.setText(getResources()
                        .getString(R.string.txid_cmn_d_call_program_cannt_add_some_dest));
                // [OK]
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
            } else if (message_id.equals("msg_dsm_destination_limit_err")) {
                message_dialog.setText(getResources()
                        .getString(R.string.txid_cmn_d_msg_dsm_destination_limit_err));
                // [OK]
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivityAppFinish());
            } else if (message_id.equals("msg_call_program_cannt_add_some_settings")) {
                message_dialog.setText(getResources().getString(
                        R.string.txid_cmn_d_call_program_cannt_add_some_settings));
                // [OK]
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
            } else if (message_id.equals("msg_call_program_cannt_add_some_dest_settings")) {
                message_dialog.setText(getResources().getString(
                        R.string.txid_cmn_d_call_program_cannt_add_some_dest_settings));
                // [OK]
                actSetButton(mButtonRight, R.string.txid_scan_b_dialog_confirm, new CloseActivity());
            } else {
                // An unknown id keeps the neutral layout from the reset above, with no text change
                // and no buttons, and only logs.
                Log.i(TAG, "actAddGuideTextLinet(),no such message!");
            }
    }

    /**
     * Returns the last value in the job_id list, or null when additionalInfo or the key is
     * missing. For example, {"job_id":["7","9"]} gives "9".
     */
    private String getJobId(HashMap<String, List<String>> additionalInfo) {
        String jobId = null;
        if (additionalInfo != null) {
            for (String key : additionalInfo.keySet()) {
                if (key.equals(KEY_ACTION_JOBID)) {
                    for (String value : additionalInfo.get(key)) {
                        jobId = value;
                    }
                }
            }
        }
        return jobId;
    }

    /**
     * Shows and enables the button, sets its label and replaces its listener. Calling it again on
     * the same button rebinds it, which several branches use to override an earlier binding.
     */
    private void actSetButton(Button btn, int id, OnClickListener listener) {
        btn.setVisibility(View.VISIBLE);
        btn.setEnabled(true);
        btn.setText(getResources().getString(id));
        btn.setOnClickListener(listener);
    }

    /**
     * With buttonControl true, visibility and the enabled state are left alone and only the label
     * and listener change, so onNewIntent's delayed runnable decides when the button becomes
     * usable.
     */
    private void actSetButton(Button btn, int id, OnClickListener listener, boolean buttonControl) {
        if (!buttonControl) {
            btn.setVisibility(View.VISIBLE);
            btn.setEnabled(true);
        }
        btn.setText(getResources().getString(id));
        btn.setOnClickListener(listener);
    }

    /**
     * Sends a job action request through FunctionMessageDispatcher off the UI thread. Only the
     * first parameter is used, a null id does nothing, and a ScanException is printed and not
     * passed on. Being static, it holds no reference to the activity.
     */
    private static class SendJobActionTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... param) {
            if (param != null && param[0] != null) {
                try {
                    FunctionMessageDispatcher fmd = FunctionMessageDispatcher.getInstance();
                    fmd.requestSendJobAction(param[0]);
                } catch (ScanException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

    }

    /**
     * Guarded by mIsSendJobAction, so the button path and the onDestroy path never send twice. It
     * sends the first job id it is given for the current message; later ids are ignored.
     */
    private void sendJobAction(String mJobId) {
        if (!mIsSendJobAction) {
            mIsSendJobAction = true;
            // Clears the job error state first, then posts the request asynchronously through
            // CompatUtils.
            mScanStateMachine.setAppStateJobErrClear();
            SendJobActionTask sendJobActionTask = new SendJobActionTask();
            CompatUtils.executeTask(sendJobActionTask, mJobId);
        }
    }

    /**
     * Appends the display name for one tray id to tray_name. tray1 to tray5 use the roll paper
     * name when the tray configuration maps that id to "roll_tray". For example,
     * {"tray2":"roll_tray"} makes tray2 show the roll feed name. An unknown id appends nothing.
     */
    public void actSetTrayInfo(String tray_id, StringBuilder tray_name) {
        boolean isRollTray = false;
        Map<String, String> trayConfig = mScanApplication.getSystemDataHolder().getTrayConfigInfo();
        // A missing tray configuration treats every tray as a normal tray.
        if (trayConfig != null) {
            if ("roll_tray".equals(trayConfig
                    .get(tray_id))) {
                isRollTray = true;
            }
        }

        if (tray_id.equals("manual")) {
            // 手差しトレイ
            tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_bypass));
        } else if (tray_id.equals("large_capacity")) {
            // 大量給紙
            tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_lct));
        } else if (tray_id.equals("large_capacity2")) {
            tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_lct2));
        } else if (tray_id.equals("large_capacity3")) {
            tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_lct3));
        } else if (tray_id.equals("large_capacity4")) {
            tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_lct4));
        } else if (tray_id.equals("large_capacity5")) {
            tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_lct5));
            // トレイ1
        } else if (tray_id.equals("tray1")) {
            if (isRollTray) {
                // ロール用紙
                tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_rool_feed1));
            } else {
                tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_tray1));
            }
            // トレイ2
        } else if (tray_id.equals("tray2")) {
            if (isRollTray) {
                tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_rool_feed2));
            } else {
                tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_tray2));
            }
            // トレイ3
        } else if (tray_id.equals("tray3")) {
            if (isRollTray) {
                tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_rool_feed3));
            } else {
                tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_tray3));
            }
            // トレイ4
        } else if (tray_id.equals("tray4")) {
            if (isRollTray) {
                tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_rool_feed4));
            } else {
                tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_tray4));
            }
            // トレイ5
        } else if (tray_id.equals("tray5")) {
            if (isRollTray) {
                tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_rool_feed5));
            } else {
                tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_tray5));
            }
            // トレイ6
        } else if (tray_id.equals("tray6")) {
            tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_tray6));
            // トレイ7
        } else if (tray_id.equals("tray7")) {
            tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_tray7));
            // トレイ8
        } else if (tray_id.equals("tray8")) {
            tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_tray8));
            // トレイ9
        } else if (tray_id.equals("tray9")) {
            tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_tray9));
            // トレイ10
        } else if (tray_id.equals("tray10")) {
            tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_tray10));
        } else if (tray_id.equals("trayA")) {
            tray_name.append(getResources().getString(R.string.txid_cmn_d_tray_tray11));
        } else {
            tray_name.append("");
            Log.i(TAG, "no such tray!");
        }
    }

    /**
     * For each requested size, every entry of the empty-size list whose resource matches after
     * English lowercasing fills the next row's text and icon. Duplicate sizes in the input take
     * several rows, and filling stops after as many matches as there are rows. For example,
     * ["a4","a3"] fills rows 0 and 1 when both match.
     */
    public void actSetPaperSize(
            HashMap<String, List<String>> additionalInfo,
            TextView[] paper_size_array,
            ImageView[] paper_icon_array) {
        for (String key : additionalInfo.keySet()) {
            if (key.equals("paper_size")) {
                int count = 0;
                for (String paper_size : additionalInfo.get(key)) {
                    for (ScanSettingData data : mScanSettingDataHolder.getAllPaperEmptySizeList()) {
                        // Lowercasing with Locale.ENGLISH keeps the comparison independent of the
                        // device locale, where case rules for some letters differ.
                        if (paper_size.equals(data.getResource().toLowerCase(Locale.ENGLISH))) {
                            paper_size_array[count].setText(getResources().getString(data.getFeedbackTextResId()));
                            // An icon id of -1 leaves the row's icon cleared from the reset in
                            // actSetDialogContents.
                            if (data.getFeedbackIconResId() != -1) {
                                paper_icon_array[count].setImageDrawable(ImageResource.getImageDrawable(getResources(),
                                        data.getFeedbackIconResId()));
                            }
                            count++;
                            if (paper_size_array.length <= count) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Single-slot variant: stops at the first size that matches any entry, so later sizes in the
     * list are ignored.
     */
    public void actSetPaperSize(HashMap<String, List<String>> additionalInfo,
            TextView paperText, ImageView paperImage) {
        for (String key : additionalInfo.keySet()) {
            if (key.equals("paper_size")) {
                for (String paper_size : additionalInfo.get(key)) {
                    for (ScanSettingData data : mScanSettingDataHolder.getAllPaperEmptySizeList()) {
                        if (paper_size.equals(data.getResource().toLowerCase(Locale.ENGLISH))) {
                            paperText.setText(data.getFeedbackTextResId());
                            if (data.getFeedbackIconResId() != -1) {
                                paperImage.setImageDrawable(ImageResource.getImageDrawable(getResources(),
                                        data.getFeedbackIconResId()));
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Back on the auth dialogs. It clears the typed code and the stored user code and device,
     * reselects the first list row, asks the state machine to run the auth restriction again and
     * disables Right until the next dialog.
     */
    private class ClearAuthRestrictDevice implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            AuthSettingDataHolder authSettingDataHolder = mScanApplication.getAuthSettingDataHolder();

            mEditText.setText(null);
            authSettingDataHolder.setUserCode(null);
            authSettingDataHolder.setCurRestrictDevice(null);
            if (mAdapter != null) {
                mSelectData = mAdapter.getItem(0);
                mAdapter.notifyDataSetChanged();
            }
            mScanStateMachine.callAuthRestrictScannerFunc();
            mButtonRight.setEnabled(false);
            mSkbManager.notifyEditorActionDone();
        }
    }

    /**
     * Copies the typed user code and the selected device into the auth holder only when each is
     * present, so an empty field leaves the holder's earlier code unchanged. It then triggers auth
     * restriction and disables both Left and the pressed button against a second press.
     */
    private class RequestAuthRestrict implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            AuthSettingDataHolder authSettingDataHolder = mScanApplication.getAuthSettingDataHolder();

            if (mEditText.getText().length() != 0) {
                authSettingDataHolder.setUserCode(mEditText.getText().toString());
            }
            if (mSelectData != null) {
                authSettingDataHolder.setCurRestrictDevice(mSelectData.getResource());
            }
            mScanStateMachine.callAuthRestrictScannerFunc();
            mButtonLeft.setEnabled(false);
            KeyAvailability.setKeyAvailability(v, false);
            mSkbManager.notifyEditorActionDone();

        }
    }

    /**
     * OK on the incorrect code message. It clears the code in the field and the holder and asks
     * for auth restriction again, which shows the input prompt once more.
     */
    private class ClearUserCode implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            AuthSettingDataHolder authSettingDataHolder = mScanApplication.getAuthSettingDataHolder();

            mEditText.setText(null);
            authSettingDataHolder.setUserCode(null);
            mScanStateMachine.callAuthRestrictScannerFunc();
            mButtonLeft.setEnabled(false);
            KeyAvailability.setKeyAvailability(v, false);
        }
    }

    /**
     * Keeps only the four known device names, in this fixed order, each with its label resource.
     * Unknown names are dropped, duplicates become one entry, and a null list gives an empty map.
     */
    private LinkedHashMap<String, Integer> createRestrictDeviceIdMap(List<String> deviceList) {
        LinkedHashMap<String, Integer> restrictDeviceList = new LinkedHashMap<String, Integer>();

        if (deviceList != null) {

            if (deviceList.contains("user_code_func")) {
                restrictDeviceList.put("user_code_func",
                        R.string.txid_cmn_f_user_code);
            }

            if (deviceList.contains("key_counter_func")) {
                restrictDeviceList.put("key_counter_func",
                        R.string.txid_cmn_f_key_counter);
            }

            if (deviceList.contains("key_card_func")) {
                restrictDeviceList.put("key_card_func",
                        R.string.txid_cmn_f_key_card);
            }

            if (deviceList.contains("coin_box_func")) {
                restrictDeviceList.put("coin_box_func",
                        R.string.txid_cmn_f_coin_box);
            }
        }
        return restrictDeviceList;
    }

    /**
     * Turns the ordered map into list rows, keeping the LinkedHashMap insertion order so that the
     * rows match createRestrictDeviceIdMap.
     */
    private List<RestrictDeviceSettingData> getRestrictDeviceLabelList(LinkedHashMap<String, Integer> restrictDeviceMap) {
        List<RestrictDeviceSettingData> dataList = new ArrayList<RestrictDeviceSettingData>();
        Set<String> keySet = restrictDeviceMap.keySet();
        Iterator<String> keyIter = keySet.iterator();
        while (keyIter.hasNext()) {
            String devName = keyIter.next();
            int id = restrictDeviceMap.get(devName);
            RestrictDeviceSettingData data = new RestrictDeviceSettingData(devName, id);
            dataList.add(data);
        }
        return dataList;
    }

    /**
     * Timer callbacks decide how the dialog reacts to the auto-reset timer. The boolean variant
     * records timeout state for finish() and closes the program-related questions on expiry.
     */
    class AutoResetTimerEventListenerImpl implements AutoResetTimerEventListener {

        @Override
        public void onAutoResetTimer() {
            // DO NOTHING
        }

        @Override
        public void onAutoResetTimer(boolean isTimeout) {
            Log.i(TAG, "resetTimer:" + isTimeout);
            // The latest timer notification overwrites the flag, so a non-timeout call after a
            // timeout clears it again.
            mIsTimeout = isTimeout;
            String messageId = DialogActivity.this.getIntent().getStringExtra("message_id");
            // mIsNotResetMessage follows isTimeout only while an auth dialog or the reservation
            // dialog is current. For other messages it keeps its earlier value.
            if (mScanApplication.isShowAuthDialog(mScanApplication.getMessageId())
                    || "msg_start_reserve_dlg".equals(messageId)) {
                if (isTimeout) {// Timer Expired
                    mIsNotResetMessage = true;
                } else {
                    mIsNotResetMessage = false;
                }
            }
            if (isTimeout
                    && ("msg_program_dest_will_be_cancelled".equals(messageId)
                            || "msg_program_cannt_add_destinations_to".equals(messageId)
                            || "msg_default_set_current_setting".equals(messageId)
                            || "msg_default_set_factory_setting".equals(messageId)
                            || "msg_do_not_have_access_privileges".equals(messageId)
                            || "msg_some_invalid_destination".equals(messageId)
                    || "msg_history_dest_will_be_cancelled".equals(messageId))) {
                // On expiry these question dialogs close with result 4, release the shared state
                // and remove the program extras from MainActivity's intent, so the pending program
                // or job data is not used later.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // result=4
               DialogActivity.this.setResult(4, intent);

                mScanApplication.setMeesageId(null);
                mScanApplication.setDialog(null);
                mScanApplication.setActivityReqCode(0);

                MainActivity act = (MainActivity) ScanStateMachine.getActivity();
                if (act != null) {
                    act.getIntent().removeExtra("PROGRAM_NO");
                    act.getIntent().removeExtra("INFO_JOB_DATA");
                }
                DialogActivity.this.finish();
            }
        }
    }

    /**
     * OK for job-aborting errors. It clears the job error state, moves the state machine to
     * aborted, releases the shared dialog state and closes.
     */
    private class JobAborted implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            mScanStateMachine.setAppStateJobErrClear();
            mScanStateMachine.procScanEvent(ScanEvent.CHANGE_JOB_STATE_ABORTED);

            mScanApplication.setMeesageId(null);
            mScanApplication.setDialog(null);
            mScanApplication.setActivityReqCode(0);
            finish();
        }
    }

    /**
     * Creates a latch of count 1 in the application and releases the dialog state. After finishing
     * it starts the home screen with an INTENT_REASON extra marking a failed start.
     */
    private class TransitionToHome implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            Log.i(TAG, "TransitionToHome");
            mScanApplication.createLatch(1);

            mScanApplication.setMeesageId(null);
            mScanApplication.setDialog(null);
            mScanApplication.setActivityReqCode(0);
            finish();

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.putExtra("INTENT_REASON", "APPLICATION_START_FAIL");
            startActivity(intent);
        }
    }

    /**
     * Sends CHANGE_JOB_STATE_COMPLETED and closes. It does not clear the job error state first,
     * unlike JobAborted.
     */
    private class JobCompleted implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            mScanStateMachine.procScanEvent(ScanEvent.CHANGE_JOB_STATE_COMPLETED);
            mScanApplication.setMeesageId(null);
            mScanApplication.setDialog(null);
            mScanApplication.setActivityReqCode(0);
            finish();
        }
    }

    /**
     * Send or job list action. It clears the job error state, requests job end and closes.
     */
    private class JobEnd implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            mScanStateMachine.setAppStateJobErrClear();
            mScanStateMachine.procScanEvent(ScanEvent.REQUEST_JOB_END);
            mScanApplication.setMeesageId(null);
            mScanApplication.setDialog(null);
            mScanApplication.setActivityReqCode(0);
            finish();
        }
    }

    /**
     * Marks the request as coming from the user before sending REQUEST_JOB_CONTINUE, then closes.
     */
    private class JobContinue implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            mScanStateMachine.setUserRequest(true);
            mScanStateMachine.procScanEvent(ScanEvent.REQUEST_JOB_CONTINUE);
            mScanApplication.setMeesageId(null);
            mScanApplication.setDialog(null);
            mScanApplication.setActivityReqCode(0);
            finish();
        }
    }

    /**
     * Clears the job error state, sends REQUEST_JOB_CANCEL and closes.
     */
    private class JobCancel implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            mScanStateMachine.setAppStateJobErrClear();
            mScanStateMachine.procScanEvent(ScanEvent.REQUEST_JOB_CANCEL);
            mScanApplication.setMeesageId(null);
            mScanApplication.setDialog(null);
            mScanApplication.setActivityReqCode(0);
            finish();
        }
    }

    /**
     * Job reset from the auth dialogs. It clears the running-with-restrict-device flag and marks
     * the job as canceled before sending REQUEST_JOB_CANCEL, then tells mSkbManager that editing
     * is done and closes.
     */
    private class JobCancelRestrictDevice implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            mScanStateMachine.setIsJobRunningRestrictDevice(false);
            mScanStateMachine.setIsJobCanceled();
            mScanStateMachine.procScanEvent(ScanEvent.REQUEST_JOB_CANCEL);
            mScanApplication.setMeesageId(null);
            mScanApplication.setDialog(null);
            mScanApplication.setActivityReqCode(0);
            mSkbManager.notifyEditorActionDone();
            finish();
        }
    }

    /**
     * Moves the job into the stopped countdown state after another app reported the scan job
     * stopped, then closes.
     */
    private class JobStoppedCountdown implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            mScanStateMachine.procScanEvent(ScanEvent.CHANGE_JOB_STATE_STOPPED_COUNTDOWN);
            mScanApplication.setMeesageId(null);
            mScanApplication.setDialog(null);
            mScanApplication.setActivityReqCode(0);
            finish();
        }
    }

    /**
     * Holds the job id taken from additionalInfo when the dialog was drawn; it may be null.
     */
    private class CloseActivityAction implements OnClickListener {
        private final String mJobId;

        public CloseActivityAction(String jobId) {
            mJobId = jobId;
        }

        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            Log.i(TAG, "CloseActivity");
            mScanApplication.setMeesageId(null);
            mScanApplication.setDialog(null);
            mScanApplication.setActivityReqCode(0);
            // Sends the job action before finish. onDestroy's later actSendJobAction then finds
            // mIsSendJobAction set and does not send again.
            sendJobAction(mJobId);
            finish();
        }
    }

    /**
     * Plain close. It releases the shared dialog state, tells mSkbManager that editing is done and
     * finishes without sending an event or setting a result.
     */
    private class CloseActivity implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            Log.i(TAG, "CloseActivity");
            mScanApplication.setMeesageId(null);
            mScanApplication.setDialog(null);
            mScanApplication.setActivityReqCode(0);
            mSkbManager.notifyEditorActionDone();
            finish();
        }
    }

    private class CloseActivityAppStatClear implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            Log.i(TAG, "CloseActivity");
            mScanApplication.setMeesageId(null);
            mScanApplication.setDialog(null);
            mScanApplication.setActivityReqCode(0);
            // The application returns to its normal state only when it is in an error state that
            // is not a job error, so a job error stays reported.
            if (mScanApplication.isAppStatError() && !mScanStateMachine.isAppStateJobErr()) {
                mScanApplication.actAppStateNormal();
            }
            finish();
        }
    }

    /**
     * Closes this dialog and, after a non-job app error, restores the normal app state. It then
     * finishes MainActivity if it is not already finishing and asks it to finish the activities it
     * started.
     */
    private class CloseActivityAppFinish implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            Log.i(TAG, "CloseActivityAppFinish");
            mScanApplication.setMeesageId(null);
            mScanApplication.setDialog(null);
            mScanApplication.setActivityReqCode(0);
            mSkbManager.notifyEditorActionDone();
            finish();
            if (mScanApplication.isAppStatError() && !mScanStateMachine.isAppStateJobErr()) {
                mScanApplication.actAppStateNormal();
            }
            MainActivity act = (MainActivity) ScanStateMachine.getActivity();
            if (act != null && !act.isFinishing()) {
                act.finish();
            }
            if (act != null) {
                act.finishStartedActivity(false);
            }
        }
    }

    /**
     * Returns RESULT_OK with FLAG_ACTIVITY_CLEAR_TOP to the caller, releases the shared state and
     * closes.
     */
    private class CloseActivityOk implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DialogActivity.this.setResult(Activity.RESULT_OK, intent);

            mScanApplication.setMeesageId(null);
            mScanApplication.setDialog(null);
            mScanApplication.setActivityReqCode(0);
            finish();
        }
    }

    private class CloseActivityOkRegist implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DialogActivity.this.setResult(Activity.RESULT_OK, intent);

            mScanApplication.setMeesageId(null);
            mScanApplication.setDialog(null);
            mScanApplication.setActivityReqCode(0);
            finish();
            // The program register operation runs after finish(), so it starts while this activity
            // is already on its way out.
            mScanApplication.callProgramOperation("regist");
        }
    }

    /**
     * Returns RESULT_CANCELED with FLAG_ACTIVITY_CLEAR_TOP, releases the shared state and closes.
     */
    private class CloseActivityCancel implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DialogActivity.this.setResult(Activity.RESULT_CANCELED, intent);

            mScanApplication.setMeesageId(null);
            mScanApplication.setDialog(null);
            mScanApplication.setActivityReqCode(0);
            finish();
        }
    }

    /**
     * Method form of ClearAuthRestrictDevice's click handling, with the same steps in the same
     * order.
     */
    private void clearAuthRestrictDevice() {
        ScanBuzzer.play();
        AuthSettingDataHolder authSettingDataHolder = mScanApplication.getAuthSettingDataHolder();

        mEditText.setText(null);
        authSettingDataHolder.setUserCode(null);
        authSettingDataHolder.setCurRestrictDevice(null);
        if (mAdapter != null) {
            mSelectData = mAdapter.getItem(0);
            mAdapter.notifyDataSetChanged();
        }
        mScanStateMachine.callAuthRestrictScannerFunc();
        mButtonRight.setEnabled(false);
        mSkbManager.notifyEditorActionDone();
    }

    /**
     * Method form of CloseActivity, used by backKeyAction for the default-setting questions.
     */
    private void closeDialog() {
        ScanBuzzer.play();
        Log.i(TAG, "CloseActivity");
        mScanApplication.setMeesageId(null);
        mScanApplication.setDialog(null);
        mScanApplication.setActivityReqCode(0);
        mSkbManager.notifyEditorActionDone();
        finish();
    }

    /**
     * Method form of CloseActivityCancel, used by backKeyAction when the cannot-add-destinations
     * question is shown.
     */
    private void closeDialogCancle() {
        ScanBuzzer.play();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        DialogActivity.this.setResult(Activity.RESULT_CANCELED, intent);

        mScanApplication.setMeesageId(null);
        mScanApplication.setDialog(null);
        mScanApplication.setActivityReqCode(0);
        finish();
    }

    /**
     * Reads the message id from the given intent. Only ids for which
     * ScanApplication.isSendJobAction returns true and that carry a job id lead to a send, which
     * sendJobAction then guards.
     */
    private void actSendJobAction(Intent intent) {
        String oldMsgId = intent.getStringExtra("message_id");
        if (ScanApplication.isSendJobAction(oldMsgId)) {
            @SuppressWarnings("unchecked")
            HashMap<String, List<String>> additionalInfo = (HashMap<String, List<String>>)
                    intent.getSerializableExtra("additionalInfo");
            String jobId = getJobId(additionalInfo);
            if (jobId != null) {
                sendJobAction(jobId);
            }
        }
    }

    /**
     * True for the three stopped states: countdown, warning and preview. The auth dialogs use it
     * to decide whether to offer Job reset on Left.
     */
    private boolean isJobStoppedState() {
        boolean result = false;
        State state = mScanStateMachine.getAplState();
        if (State.JOB_STOPPED_COUNTDOWN == state
                || State.JOB_STOPPED_WARNING == state
                || State.JOB_STOPPED_PREVIEW == state) {
            result = true;
        }
        return result;
    }

    /**
     * Hides Left only when it currently carries the Job reset label, so a Back button in the same
     * slot is not touched.
     */
    public void disableJobResetButton() {
        if (getResources().getString(R.string.txid_cmn_b_job_reset).equals(mButtonLeft.getText())) {
            mButtonLeft.setAnimation(null);
            mButtonLeft.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebinds Left as Job reset whenever it is not visible, whatever label it had before.
     */
    public void enableJobResetButton() {
        if (mButtonLeft.getVisibility() != View.VISIBLE) {
            actSetButton(mButtonLeft, R.string.txid_cmn_b_job_reset, new JobCancelRestrictDevice());
        }
    }

    private class ChangeJobStateStoppedPreview implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            // Sends CHANGE_JOB_STATE_STOPPED_PREVIEW with a null argument, then releases the
            // shared state and closes.
            mScanStateMachine.procScanEvent(ScanEvent.CHANGE_JOB_STATE_STOPPED_PREVIEW, null);
            mScanApplication.setMeesageId(null);
            mScanApplication.setDialog(null);
            mScanApplication.setActivityReqCode(0);
            finish();
        }
    }

    private class RegistInitValue implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            mScanSettingDataHolder.setInitValue();
            Intent intent = new Intent();
            intent.putExtra("message_id", "msg_regist_init_value");
            // Calls onNewIntent directly with a new intent, so the result message goes through
            // finishErrCreate, the job action check and a full redraw on this instance. The new
            // intent carries no additionalInfo.
            DialogActivity.this.onNewIntent(intent);
        }
    }

    private class RegistFactoryValue implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            mScanSettingDataHolder.setFactorySetting();
            // Marks the settings as changed as well, so other code that checks setSettingChange
            // can see that factory values were applied.
            mScanApplication.setSettingChange(true);
            Intent intent = new Intent();
            intent.putExtra("message_id", "msg_regist_factory_value");
            DialogActivity.this.onNewIntent(intent);
        }
    }

    private class RebootCompleted implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            // Sends REBOOT_COMPLETED and closes, following the same release-then-finish pattern as
            // the other listeners.
            mScanStateMachine.procScanEvent(ScanEvent.REBOOT_COMPLETED);
            mScanApplication.setMeesageId(null);
            mScanApplication.setDialog(null);
            mScanApplication.setActivityReqCode(0);
            finish();
        }
    }

    /**
     * Resource id 0 is passed because getView inflates its own row layout and never uses the
     * default one.
     */
    public class RestrictDeviceAdapter extends ArrayAdapter<RestrictDeviceSettingData> {

        private LayoutInflater inflater;

        public RestrictDeviceAdapter(Context context,
                List<RestrictDeviceSettingData> objects) {
            super(context, 0, objects);
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i(TAG, "getView");
            ViewHolder holder;
            // Rows are recycled. A new row is inflated and its holder stored in the tag, while a
            // reused row reuses its holder and only its content and selection are set again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_row_device_list, parent, false);
                holder = new ViewHolder();
                holder.img_back = (ImageView) convertView.findViewById(R.id.img_back);
                // A touch down on the row background marks it selected right away when the parent
                // is enabled. Returning false lets the list still receive the click.
                holder.img_back.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent ev) {
                        int action = ev.getAction();
                        action = action & MotionEvent.ACTION_MASK;
                        if (v.getParent() != null && ((ViewGroup) v.getParent()).isEnabled()) {
                            if (action == MotionEvent.ACTION_DOWN) {
                                v.setSelected(true);
                            }
                        }
                        return false;
                    }
                });
                holder.img_radio = (ImageView) convertView.findViewById(R.id.img_radio);
                holder.text_device = (TextView) convertView.findViewById(R.id.text_device);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RestrictDeviceSettingData data = mAdapter.getItem(position);
            holder.text_device.setText(data.getFeedbackTextResId());

            // The selected look is decided by reference equality with mSelectData, so a row equal
            // in content but a different object would not be shown as selected.
            if (data == mSelectData) {
                holder.img_radio.setImageResource(R.drawable.com_icon_raio_w);
                holder.img_back.setSelected(true);
            } else {
                holder.img_radio.setImageResource(R.drawable.com_icon_raio_n);
                holder.img_back.setSelected(false);
            }

            // Rows whose data is not enabled are drawn as unavailable, and isEnabled below keeps
            // them from receiving clicks.
            KeyAvailability.setKeyAvailability(convertView, data.getIsEnable());

            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the list ask isEnabled for each row, so disabled devices
            // cannot be chosen.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position).getIsEnable();
        }
    }

    /**
     * Caches the row views so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView img_back;
        ImageView img_radio;
        TextView text_device;
    }

    /**
     * Handles a row tap. A tap on the row already selected does nothing and stays silent.
     * Otherwise it plays the buzzer, selects the row, shows its name on the first page and returns
     * it as RESULT_OK under KEY_SELECTED_DEVICE. Example: selection at index 0 and a tap at
     * position 2 gives row 1, index 0 matches but is not 1, so the buzzer plays and row 1 becomes
     * selected.
     */
    private class SetSelectRestrictDevice implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ヘッダー分を除いた行番号
            int row = position - 1;
            // The loop finds the index of the current selection. The buzzer plays only when a
            // current selection exists and differs from the tapped row.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (mAdapter.getItem(i) == mSelectData) {
                    if (i == row) {
                        Log.i(TAG, "listClick pos:" + row + " ListItem was selected ");
                        return;// 選択済
                    }
                    ScanBuzzer.play();
                }
            }
            mSelectData = mAdapter.getItem(row);
            mAdapter.notifyDataSetChanged();
            mDeviceName.setText(mSelectData.getFeedbackTextResId());
            Bundle bundle = new Bundle();
            bundle.putString(KEY_SELECTED_DEVICE, mSelectData.getResource());
            mRetIntent.putExtras(bundle);
            // The result intent is shared, so each new choice overwrites the previous one.
            setResult(RESULT_OK, mRetIntent);
        }
    }

    /**
     * Back control of the list page. It slides the first page in from the left and shows the
     * previous flipper child.
     */
    private class SlideViewToRight implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            mFlipper.setInAnimation(mAnimLeftIn);
            mFlipper.setOutAnimation(mAnimRightOut);
            mFlipper.showPrevious();
        }
    }

    /**
     * Tapping the device row slides the list page in from the right by showing the next flipper
     * child.
     */
    private class SlideViewToLeft implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            mFlipper.setInAnimation(mAnimRightIn);
            mFlipper.setOutAnimation(mAnimLeftOut);
            mFlipper.showNext();
        }
    }

    /**
     * Clears the user code field and tells mSkbManager that editing is done. The TextWatcher then
     * disables the job start button because the field is empty.
     */
    private class ClearEditText implements OnClickListener {
        @Override
        public void onClick(View v) {
            ScanBuzzer.play();
            final Editable text = mEditText.getEditableText();
            text.clear();
            mSkbManager.notifyEditorActionDone();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking with ACTION_MASK removes the pointer index bits, so multi-touch events compare
        // equal to the plain action constants.
        int action = ev.getAction();
        action = action & MotionEvent.ACTION_MASK;

        // 枠外判定
        boolean isInternalEvent = mSkbManager.isInsideTargetView(ev);
        // A finger lifted outside the keyboard's target view ends editing, so tapping elsewhere
        // closes the keyboard.
        if (!isInternalEvent) {
            if (action == MotionEvent.ACTION_UP) {
                mSkbManager.notifyEditorActionDone();
            }
        }

        // In IDLE, any down, up, move or cancel restarts the auto-reset timer, so user activity on
        // the dialog delays the reset. The event then goes on to normal dispatch.
        if (State.IDLE == mScanStateMachine.getAplState()) {
            boolean isRestEvent = false;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    isRestEvent = true;
                    break;
                default:
                    break;
            }
            if (isRestEvent) {
                mScanApplication.getAutoResetTimer().restartTimer();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the dialog by default. When
        // backKeyAction does not handle it, buzzer type 1 sounds.
        if (!backKeyAction()) {
            ScanBuzzer.play(1);
        }
    }

    /**
     * バックキー処理
     */
    public boolean backKeyAction() {
        // Returns true only when the system enables the back key and the shown text matches one of
        // three known questions. The cannot-add-destinations question closes as cancel, and the
        // two default-setting questions close plainly.
        SystemDataHolder systemDataHolder = mScanApplication.getSystemDataHolder();
        boolean enable = systemDataHolder.getEnableBackKey();
        if (enable) {
            final TextView message_dialog = (TextView) findViewById(R.id.dialog_message);
            final TextView message_simple = (TextView) findViewById(R.id.dialog_message_simple);
            if (message_dialog.getText().equals(
                    getResources().getString(R.string.txid_cmn_d_cannnt_add_destinations_to_program))) {
                // キャンセルボタンを押下した時の処理
                closeDialogCancle();
            } else if (message_dialog.getText().equals(
                    getResources().getString(R.string.txid_scan_d_dialog_default_set_current_setting))) {
                // 閉じるボタンと同じ処理
                closeDialog();
            } else if (message_dialog.getText().equals(
                    getResources().getString(R.string.txid_scan_d_dialog_default_set_factory_setting))) {
                // 閉じるボタンと同じ処理
                closeDialog();
            } else {
                // バックキーを認識しない
                enable = false;
            }
        }
        return enable;
    }

    /**
     * 認証ダイアログ表示中はボタンを押下できなくする
     */
    public void keyAvailabilityOff() {
        // Runs only while an auth dialog is current. The work is posted to the UI thread so that
        // callers on other threads can disable Left and Right, and the null checks cover a dialog
        // whose views are not built yet.
        if (mScanApplication.isShowAuthDialog(mScanApplication.getMessageId())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mButtonLeft) {
                        KeyAvailability.setKeyAvailability(mButtonLeft, false);
                    }
                    if (null != mButtonRight) {
                        KeyAvailability.setKeyAvailability(mButtonRight, false);
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent:" + intent);
        // The old id is read first, because getIntent still returns the previous intent until
        // setIntent is called further down.
        final String oldMessageId = getIntent().getStringExtra("message_id");
        Log.i(TAG, "oldMessageId:" + oldMessageId);
        super.onNewIntent(intent);
        // The incoming intent is checked before anything else. When it may not be shown, finish()
        // has already run and the rest is skipped.
        if (!finishErrCreate(intent)) {
            String message_id = intent.getStringExtra("message_id");
            if (message_id != null) {
                if (message_id.equals("msg_scn_certification_warn_oneshot_confirm")) {
                    // The one-shot certification warning sets result 99, the value of
                    // RESULT_CODE_OTHER.
                    setResult(99);
                }
                // When the new message is not itself a job action message, the previous message's
                // pending job action is sent now, since its intent is about to be replaced.
                if (!ScanApplication.isSendJobAction(message_id)) {
                    actSendJobAction(getIntent());
                }

                // When a job abort dialog state is active, an auth dialog being replaced only
                // marks the job canceled. Any other message clears the job error and moves the
                // state machine to aborted.
                if (mScanStateMachine.getAplState() == State.JOB_ABORTED_DIALOG) {
                    if (mScanApplication.isShowAuthDialog(oldMessageId)) {
                        mScanStateMachine.setIsJobCanceled();
                    } else {
                        mScanStateMachine.setAppStateJobErrClear();
                        mScanStateMachine.procScanEvent(ScanEvent.CHANGE_JOB_STATE_ABORTED);
                    }
                }

                // If this instance is already finishing, a send-job error message is not drawn
                // here. It is queued again through waitShowDialog with its job id under
                // KEY_ACTION_JOBID so that the next dialog can show it.
                if (isFinishing()) {
                    if (mScanApplication.isDispSendJobErrMsg(message_id)) {
                        @SuppressWarnings("unchecked")
                        HashMap<String, List<String>> additionalInfo = (HashMap<String, List<String>>) intent
                                .getSerializableExtra("additionalInfo");

                        String jobId = getJobId(additionalInfo);
                        Message msg = new Message(message_id, null);
                        List<String> actionList = new ArrayList<String>();
                        actionList.add(jobId);
                        msg.putAdditionalInfo(KEY_ACTION_JOBID,
                                actionList);
                        mScanApplication.waitShowDialog(msg);
                    }
                } else {
                    // msg_close_dialog closes the current dialog with result 1 after releasing the
                    // shared state, without drawing anything.
                    if ("msg_close_dialog".equals(message_id)) {
                        mScanApplication.setMeesageId(null);
                        mScanApplication.setDialog(null);
                        mScanApplication.setActivityReqCode(0);
                        setResult(1);
                        finish();
                    } else {
                        mScanApplication.setDialog(this);
                        this.setIntent(intent);
                        // The new intent becomes current and the send guard is reset, so the new
                        // message may post its own job action once.
                        mIsSendJobAction = false;
                        // Send-job error messages keep Right disabled during the redraw and show
                        // it one second later through the runnable below, so a press meant for the
                        // previous dialog does not confirm the new error.
                        boolean buttonControl = mScanApplication.isDispSendJobErrMsg(message_id);
                        if (buttonControl) {
                            KeyAvailability.setKeyAvailability(mButtonRight, false);
                        }
                        actSetDialogContents(buttonControl);
                        if (buttonControl) {
                            Handler h = new Handler();
                            // After 1000 ms Right is made visible, enabled and available, whatever
                            // state actSetDialogContents left it in.
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mButtonRight.setVisibility(View.VISIBLE);
                                    mButtonRight.setEnabled(true);
                                    KeyAvailability.setKeyAvailability(mButtonRight, true);
                                }
                            }, 1000);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 再描画
        actSetDialogContents(false);
    }
}
