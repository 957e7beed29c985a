/*
 * Hosts a stack of program-list and program-edit screens inside one layout, choosing the first
 * screen from how it was launched: a launcher shortcut-creation request or an OPERATION_TYPE
 * extra. Screens call back through ScreenManager and ProgramManager.ParentActivity to push or pop
 * screens, show one dialog at a time, pick icons from the gallery, and add, refresh or remove
 * home-screen shortcuts. Program manager results and icon picks come back as Bundles passed to
 * every stacked screen through update, on the UI thread. A touch lock with a 500 ms fail-safe
 * blocks input between actions, and touches restart the application's auto-reset timer. That timer
 * closes all screens and so finishes the activity.
 */
package jp.co.velralio.advop.simpleapp.program;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.EmptyStackException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.SystemDataHolder;
import jp.co.velralio.advop.simpleapp.common.Buzzer;
import jp.co.velralio.advop.simpleapp.common.SkbManager;
import jp.co.velralio.advop.ssdk.function.scan.AutoResetTimer;
import jp.co.velralio.advop.ssdk.function.scan.event.AutoResetTimerEventListener;

public class ProgramActivity extends Activity implements ScreenManager,
        ProgramManager.ParentActivity, AutoResetTimerEventListener {

    private static final String TAG = "KA:PR:PrgAct";

    /**
     * Created in onCreate on the UI thread; used to post a delayed screen refresh after program
     * manager results.
     */
    private Handler mHandler;

    private ProgramManager mProgramManager;
    /**
     * Screens in display order, with the visible one on top; startScreen pushes, closeTargetScreen
     * pops and calls exit, and an empty stack after closeScreen finishes the activity.
     */
    private Stack<Screen> mScreenStack = new Stack<Screen>();
    private ScanApplication mApplication;

    /**
     * [登録],[編集]，[呼出し]のEXTRA
     */
    private static final String PARAM_OPERATION_TYPE = "OPERATION_TYPE";

    /**
     * [登録]のEXTRAパラメータ
     * ホームアイコン登録フラグ
     */
    private static final String PARAM_IS_REGIST_HOMEICON = "IS_REGIST_HOMEICON";
    /**
     * OPERATION_TYPEと画面種別の定義テーブル
     */
    private static final Map<String, ScreenId> OPERATION_MAP =
            new HashMap<String, ScreenId>(){{
                put("regist", ScreenId.PROGRAMLIST_REGIST);
                put("edit", ScreenId.PROGRAMLIST_EDIT);
                put("call", ScreenId.PROGRAMLIST_CALL);
            }};

    /**
     * 登録画面への遷移パラメータ
     * [登録]またはAPPSimPro登録時の引数
     */
    private Bundle mProgramParams;
    /**
     * IS_REGIST_HOMEICONの値
     */
    private boolean mIsRegistHomeIcon = true;
    /**
     * HOME_ICON when launched for launcher shortcut creation, PROGRAM otherwise; decides whether
     * shortcut registration returns a result or sends a broadcast, and whether the timer listener
     * is removed in onDestroy.
     */
    private CallMode mCallMode;

    /**
     * Request code used for the gallery picker, matched again in onActivityResult.
     */
    private static final int REQUEST_GALLERY = 1;

    /**
     * Maps each screen id to the dialog it currently shows; the startDialog methods and endDialog
     * dismiss every earlier entry before adding one, so at most one dialog is tracked.
     */
    private Map<ScreenId, Dialog> mDialogMap = new EnumMap<ScreenId, Dialog>(
            ScreenId.class);

    private SkbManager mSkbManager;
    private int mIconCode;
    /**
     * Filled lazily by getDefaultIcon from a resource array; null until the first call.
     */
    private int[] mDefaultIcons = null;

    /** タッチイベントを受け付けるフラグ */
    private boolean mIsTouchable = true;
    /** タッチイベントをロックした時刻 */
    private long mTouchLockTime = 0;
    /** タッチイベントをロックするタイムアウト[ms] */
    private static long TOUCH_LOCK_TIMEOUT = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApplication = (ScanApplication) getApplication();
        mApplication.setForegroundActivityName(this.getClass().getName());
        mHandler = new Handler();
        mProgramManager = new ProgramManager(this, mApplication.getProgramInfoManager());
        mIconCode = mApplication.getProgramInfoManager().getIconCode();

        setContentView(R.layout.program_base);
        mApplication.setActivity(this);
        mSkbManager = mApplication.getSkbManager();
        // ホーム画面からのショートカット作成の場合
        if ("android.intent.action.CREATE_SHORTCUT".equals(getIntent()
                .getAction())) {
            // In this mode the activity opens straight on the call list and later returns the
            // chosen shortcut as its result.
            mCallMode = CallMode.HOME_ICON;
            Screen screen;
            mProgramParams = null;
            mIsRegistHomeIcon = false;

            // The listener is added only in this branch, and onDestroy removes it only for
            // HOME_ICON for the same reason.
            getAutoResetTimer().addAutoResetTimerEventListener(this);
            mApplication.requestSetupAutoResetTimer();
            mProgramManager.open();
            screen = createScreen("call");
            startScreen(screen);
        } else {
            mCallMode = CallMode.PROGRAM;
            Bundle b = getIntent().getExtras();
            // Without extras there is no operation type, so the activity has nothing to show.
            if (b == null) {
                finish();
            } else {
                Screen screen;
                String operationType = b.getString(PARAM_OPERATION_TYPE);
                if ("regist".equals(operationType)) {
                    if(TextUtils.isEmpty(b.getString("DATA"))){
                        finish();
                    }
                    // 登録画面からの遷移の場合
                    mProgramParams = new Bundle(getIntent().getExtras());
                    // 登録フローに必要なパラメータを収集
                    mProgramParams.putString("INFO_DATA",
                            b.getString("DATA"));
                    mProgramParams.putString("INFO_ADDRESS",
                            b.getString("ADDRESS"));
                    mIsRegistHomeIcon = b.getBoolean(PARAM_IS_REGIST_HOMEICON,
                            false);
                } else {
                    mProgramParams = null;
                    mIsRegistHomeIcon = false;
                }
                // createScreen returns null for an operation type that is missing or not in
                // OPERATION_MAP, for example "view", and the activity then finishes without
                // opening the program manager.
                screen = createScreen(operationType);
                if (screen != null) {
                    mProgramManager.open();
                    startScreen(screen);
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        // Each return to the foreground starts with touches accepted, so a lock left from before
        // the pause cannot block input.
        setTouchable(true);
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        // Closes any open soft keyboard editing before the activity leaves the foreground.
        mSkbManager.notifyEditorActionDone();
        super.onPause();
        // タッチロックを念のため解除しておく
        setTouchable(true);
        // 登録画面の場合はonPauseを通知する
        try {
            // peek throws EmptyStackException when no screen is shown; the empty catch below makes
            // that a no-op.
            Screen screen = mScreenStack.peek();
            ScreenId screenId = screen.getId();
            if (screenId == ScreenId.PROGRAM_REGIST) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("onPause",true);
                // Only the registration screen gets this notice, as a Bundle with "onPause" set to
                // true.
                screen.update(bundle);
            }
        } catch (EmptyStackException e) {
        }   
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        // Guarded because callProgram may already have closed and cleared the manager.
        if (mProgramManager != null) {
            mProgramManager.close();
            mProgramManager = null;
        }

        if (mCallMode == CallMode.HOME_ICON) {
            getAutoResetTimer().removeAutoResetTimerEventListener(this);
        }
        // Viewを全部削除
        RelativeLayout main = (RelativeLayout) (findViewById(R.id.program_base_layout));
        // Removing every child of the base layout drops the views the screens added to it.
        if (main != null) {
            main.removeAllViews();
        }
        // Clears the request code and the activity reference held by the application, so they do
        // not outlive this instance.
        mApplication.setActivityReqCode(0);
        mApplication.setActivity(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,
                String.format("onActivityResult(%d,%d,%s", requestCode,
                        resultCode, data != null ? data.toString() : "null"));
        // ギャラリータイマー利用
        if(requestCode == REQUEST_GALLERY){
            // Restarts the timer stopped in startGallery for any gallery result, including cancel,
            // so auto-reset resumes even when no image was chosen.
            getAutoResetTimer().startTimer(ScanApplication.ResetStopReason.RESET_STOP_START_GALLERY);
        }
        // ギャラリーから選択されたら
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null) {
            // Only a successful pick with an Intent carries a URI to decode into an icon.
            notifySelectedIcon(data.getData());
        }
    }

    @Override
    public ProgramManager getProgramManager() {
        return mProgramManager;
    }

    @Override
    public void startScreen(Screen screen) {
        // A null screen means nothing opens, so the lock set before the request is released here.
        if (screen != null) {
            try {
                Screen s = mScreenStack.peek();
                // A request for the screen id already on top is treated as a double launch: the
                // new instance is dropped without entry and the touch lock is released.
                if (s.getId() != screen.getId()) {
                    screen.entry();
                    mScreenStack.push(screen);
                }else
                // 多重起動の場合
                {
                    setTouchable(true);
                }
            } catch (EmptyStackException e) {
                // With an empty stack the first screen is always entered and pushed.
                screen.entry();
                mScreenStack.push(screen);
            }
        } else {
            setTouchable(true);
        }
    }

    @Override
    public void closeScreen(ScreenId screenId) {
        try {
            // ALL pops every screen; otherwise the loop walks the stack from bottom to top, and
            // the lowest screen with the id is closed together with every screen above it.
            if (screenId == ScreenId.ALL) {
                closeTargetScreen(null);
            } else {
                for (Screen s : mScreenStack) {
                    if (s.getId() == screenId) {
                        closeTargetScreen(s);
                        break;
                    }
                }
            }
            // When no screen is left, the request code is cleared and the activity finishes; for
            // example, an auto-reset timeout closes ALL and ends here.
            if (mScreenStack.size() == 0) {
                mApplication.setActivityReqCode(0);
                finish();
            }
        } catch (EmptyStackException e) {
        }
    }

    /**
     * 指定された画面までpopする
     * 指定画面もpopされる
     * @param targetScreen pop対象画面 nullの場合は全て対象
     */
    private void closeTargetScreen(Screen targetScreen) {
        // Pops from the top, dismissing each popped screen's dialog before calling its exit, and
        // stops once the target has been popped; a null target never matches, so the whole stack
        // is emptied.
        while (mScreenStack.size() > 0) {
            Screen s = mScreenStack.pop();
            Dialog d = mDialogMap.get(s.getId());
            if (d != null) {
                d.dismiss();
                mDialogMap.get(s.getId());
            }
            s.exit();
            if (s == targetScreen) {
                break;
            }
        }
    }

    @Override
    public void startDialog(ScreenId screenId, Dialog dialog) {
        try {
            // The dialog is shown only when the requesting screen is on top; otherwise, or with no
            // screen, it is ignored and the touch lock is released.
            Screen s = mScreenStack.peek();
            if (s.getId() != screenId) {
                setTouchable(true);
                return;
            }
        } catch (EmptyStackException e) {
            setTouchable(true);
            return;
        }
        for (ScreenId sid : mDialogMap.keySet()) {
            Dialog olddialog = mDialogMap.get(sid);
            mDialogMap.remove(sid);
            olddialog.dismiss();
        }
        // The previous dialog is dismissed first, so the new one becomes the only entry in the
        // map.
        mDialogMap.put(screenId, dialog);
        dialog.show();
    }

    /**
     * ダイアログを表示する
     * @param screenId 画面ID
     * @param dialog ダイアログ
     * @param isCheck 画面チェック true/する  false/しない
     */
    @Override
    public void startDialog(ScreenId screenId, Dialog dialog, boolean isCheck) {
        // 画面チェックが必要なら画面チェックする
        if (isCheck) {
            startDialog(screenId, dialog);
        } else {
            // 画面のチェック無しで、既に表示されているダイアログは閉じる
            // そのうえで渡されたダイアログを表示する
            for (ScreenId sid : mDialogMap.keySet()) {
                Dialog olddialog = mDialogMap.get(sid);
                mDialogMap.remove(sid);
                olddialog.dismiss();
            }
            mDialogMap.put(screenId, dialog);
            dialog.show();
        }
    }

    @Override
    public void endDialog() {
        // Dismisses whatever dialog is tracked and leaves the map empty.
        for (ScreenId sid : mDialogMap.keySet()) {
            Dialog d = mDialogMap.get(sid);
            mDialogMap.remove(sid);
            d.dismiss();
        }
    }

    @Override
    public void startGallery() {
        // ギャラリーアプリに送る
        try {
            // ACTION_GET_CONTENT with an image MIME type lets the user pick any image provider;
            // the result returns to onActivityResult with REQUEST_GALLERY.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_GALLERY);
            // ギャラリータイマー利用
            getAutoResetTimer().stopTimer(ScanApplication.ResetStopReason.RESET_STOP_START_GALLERY);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSelectedIconId(final int resId) {
        // 選択されたアイコンIDを渡す
        runOnUiThread(new Runnable() {
            public void run() {
                Bundle b = new Bundle();
                b.putInt("selectedIconId", resId);
                update(b);
            }
        });
    }

    @Override
    public void setSelectedIcon(final Bitmap bitmap) {
        // 選択されたアイコンあり→そいつを渡す
        runOnUiThread(new Runnable() {
            public void run() {
                Bundle b = new Bundle();
                b.putParcelable("selectedIcon", bitmap);
                update(b);
            }
        });
    }

    @Override
    public Object getProgramParams() {
        return mProgramParams;
    }

    @Override
    public boolean isRegistHomeIcon() {
        return mIsRegistHomeIcon;
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public int getDefaultIcon(int progNo) {
        int ret = 0;
        if (mDefaultIcons == null) {
            // アイコンID取得
            TypedArray program_icon_id = getResources().obtainTypedArray(
                    R.array.sys_icon_appsimpro_default);
            // アイコン数分ループ
            mDefaultIcons = new int[program_icon_id.length()];
            for (int i = 0; i < mDefaultIcons.length; i++) {
                // getResourceId falls back to 0 for an entry that is not a resource.
                mDefaultIcons[i] = program_icon_id.getResourceId(i, 0);
            }
            // The TypedArray is recycled once the ids are copied, and later calls use the cached
            // int array.
            program_icon_id.recycle();
        }
        int dfi = progNo - 1;
        if (0 <= dfi && dfi < mDefaultIcons.length) {
            ret = mDefaultIcons[dfi];
        }
        return ret;
    }

    /**
     * 初期画面を生成する
     * 
     * @param type OPERATION_TYPE
     * @return 生成した画面 該当しない場合はnull
     */
    private Screen createScreen(String type) {
        Screen screen = null;

        Log.i(TAG, "createScreen: " + type);

        ScreenId newScreenId = OPERATION_MAP.get(type);
        if(newScreenId == null){
            return null;
        }
        RelativeLayout main = (RelativeLayout) (findViewById(R.id.program_base_layout));
        // Only the call list gets the call mode, so it can tell a home-icon launch from a normal
        // one.
        switch (newScreenId) {
        case PROGRAMLIST_REGIST:
            screen = new ProgramListRegist(this, main);
            break;
        case PROGRAMLIST_EDIT:
            screen = new ProgramListEdit(this, main);
            break;
        case PROGRAMLIST_CALL:
            ProgramListCall p = new ProgramListCall(this, main);
            p.setCallMode(mCallMode);
            screen = p;
            break;
        default:
            break;
        }
        return screen;
    }

    /**
     * Sends the same Bundle to every stacked screen, from the bottom up; each screen reads the
     * keys it handles.
     */
    private void update(Bundle b) {
        for (Screen s : mScreenStack) {
            s.update(b);
        }
    }

    /**
     * URI指定されたアイコンをセットする
     */
    private void notifySelectedIcon(Uri imageUri) {
        try {
            // The stream is opened twice: the first pass decodes only the bounds, because
            // inJustDecodeBounds returns no pixels and the consumed stream cannot be reused.
            InputStream in = getContentResolver().openInputStream(imageUri);

            /** 画像の縦、横を取得する */
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);

            in.close();

            /** 72x72と比較し縮尺を算出する */
            in = getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options oo = new BitmapFactory.Options();
            // The sample size comes from how many times 72 fits into each side, taking the
            // smaller: a 300x150 image gives 300/72 = 4 and 150/72 = 2, so inSampleSize is 2 and
            // the decode is 150x75. getMSB returns num unchanged for any value with bit 28 clear.
            oo.inSampleSize = Math.min(getMSB(o.outWidth / 72),
                    getMSB(o.outHeight / 72));
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, oo);
            in.close();
            /** 72x72に拡大縮小する */
            if (bitmap.getWidth() > 72 || bitmap.getHeight() > 72) {
                Matrix matrix = new Matrix();
                float scalewidth = 72f / bitmap.getWidth();
                float scaleheight = 72f / bitmap.getHeight();
                float scale = Math.min(scalewidth, scaleheight);
                matrix.postScale(scale, scale);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            }
            // アイコンあり→そいつを渡す
            Bundle b = new Bundle();
            b.putParcelable("selectedIcon", bitmap);
            update(b);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /** 0x10000000から下位へ、numで立っていない最初のビットを探してnumから落とした値を返す */
    private int getMSB(int num) {
        // Starts at bit 28 and shifts right while that bit is set in num; for 4, bit 28 is clear,
        // the loop does not run, and the result is 4 with bit 28 cleared, that is, 4.
        int msb = 0x10000000;
        while ((msb & num) != 0) {
            msb = msb >> 1;
        }
        return (~msb & num);
    }

    @Override
    public void onProgramInfoManagerResult(int method, int result) {
        final int method_ = method;
        final int result_ = result;
        // uiスレッドで実行(ダイアログの開閉のため)
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Bundle b = new Bundle();
                    // Method codes 2, 3, 4 and 7 become the registResult, updateResult,
                    // deleteResult and registHomeIcon keys; any other code sends nothing.
                    switch (method_) {
                    case 2:
                        b.putInt("registResult", result_);
                        update(b);
                        break;
                    case 3:
                        b.putInt("updateResult", result_);
                        update(b);
                        break;
                    case 4:
                        b.putInt("deleteResult", result_);
                        update(b);
                        break;
                    case 7:
                        b.putInt("registHomeIcon", result_);
                        update(b);
                        break;
                    }
                }
            }
        });

        // Removing a pending refresh before posting a new one means a burst of results within 500
        // ms produces a single empty-Bundle update after the last one.
        mHandler.removeCallbacks(mUpdateScreen);
        mHandler.postDelayed(mUpdateScreen, 500);
    }

    /** 画面を更新するRunnable */
    private final Runnable mUpdateScreen = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                update(new Bundle());
            }
        }
    };

    @Override
    public void registHomeIcon(final int progNo, final String name, final Bitmap icon, final long createTime,
            final long updateTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The target intent comes from the program info manager and carries the create and
                // update times as extras.
                Intent intent = getShortcutIntent(progNo);
                intent.putExtra("create_time", createTime);
                intent.putExtra("update_time", updateTime);
                Log.i(TAG, "registHomeIcon:"+intent);
                // When launched for shortcut creation, the shortcut goes back to the caller as
                // this activity's result and the activity finishes. Otherwise it is sent as an
                // install broadcast and the activity stays open.
                if (mCallMode == CallMode.HOME_ICON) {
                    Intent data = new Intent();
                    // 右クリックから作成した際の処理
                    data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                    data.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                    if (icon != null) {
                        data.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
                    }
                    // The default resource icon for the program number is always added; the Bitmap
                    // is added only when one is given.
                    data.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, getShortcutIconResource(progNo));
                    data.putExtra("duplicate", true);

                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // 登録直後の登録先指定ダイアログからの要求で作成する場合の処理
                    Intent shorcutIntent = new Intent(
                            "com.android.launcher.action.INSTALL_SHORTCUT");

                    shorcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                    shorcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                    if (icon != null) {
                        shorcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
                    }
                    shorcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                            getShortcutIconResource(progNo));
                    shorcutIntent.putExtra("duplicate", true);

                    shorcutIntent.putExtra("disp_message", false);

                    sendBroadcast(shorcutIntent);
                }
            }
        });
    }

    /**
     * ホーム画面のアイコン情報を更新する
     * @param name 更新前アイコン名称
     * @param newname 更新後アイコン名称 更新後のショートカットに使用する
     */
    @Override
    public void updateHomeIcon(final int progNo, final String name, final String newname, final Bitmap icon,
                               final long createTime, final long updateTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = getShortcutIntent(progNo);
                intent.putExtra("create_time", createTime);
                intent.putExtra("update_time", updateTime);
                Log.i(TAG, "updateHomeIcon:"+intent);

                // The old name travels as "old_name" and the new name as the shortcut name, so the
                // receiver can find the existing shortcut and rename it.
                Intent shorcutIntent = new Intent("com.android.launcher.action.REFRESH_SHORTCUT");

                shorcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                shorcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, newname);
                if (icon != null) {
                    shorcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
                }
                shorcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, getShortcutIconResource(progNo));
                shorcutIntent.putExtra("duplicate", true);
                shorcutIntent.putExtra("old_name", name);

                sendBroadcast(shorcutIntent);
            }
        });
    }


    @Override
    public void deleteHomeIcon(final int progNo, final String name) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = getShortcutIntent(progNo);
                Log.i(TAG, "deleteHomeIcon:"+intent);

                // The removal broadcast names the shortcut by its target intent and name only,
                // with no icon.
                Intent shorcutIntent = new Intent(
                        "com.android.launcher.action.UNINSTALL_SHORTCUT");

                shorcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                shorcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                shorcutIntent.putExtra("disp_message", false);

                sendBroadcast(shorcutIntent);
            }
        });
    }

    @Override
    public void callProgram(final int progNo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The program manager is closed here before the program starts; onDestroy checks
                // for null because of this.
                if (mProgramManager != null) {
                    mProgramManager.close();
                    mProgramManager = null;
                }
                mApplication.setActivityReqCode(0);
                Intent mainIntent = getShortcutIntent(progNo);
                // FLAG_ACTIVITY_CLEAR_TOP makes the launch reuse the target activity if it is
                // already in the task, removing the activities above it.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
            }
        });
    }

    @Override
    public byte[] getPresetIconData(Uri imageUri) {
        byte[] data = null;
        try {
            // Reads the whole asset in 512-byte chunks into memory; on a missing file or read
            // error it returns null.
            InputStream in = getContentResolver().openAssetFileDescriptor(imageUri, "r").createInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buff = new byte[512];
            int length = 0;
            while ((length = in.read(buff)) != -1) {
                bos.write(buff, 0, length);
            }
            in.close();
            bos.close();
            data = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }
    
    @Override
    public AutoResetTimer getAutoResetTimer() {
        return mApplication.getAutoResetTimer();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = true;
        // Masking with ACTION_MASK removes the pointer index, so multi-touch down and up events
        // compare as their base actions.
        int eventAction = event.getAction() & MotionEvent.ACTION_MASK;

        // A finger lifted outside the keyboard's target view ends the keyboard edit.
        if (!mSkbManager.isInsideTargetView(event)
                && eventAction == MotionEvent.ACTION_UP) {
            mSkbManager.notifyEditorActionDone();
        }
        // While locked, UP is rewritten to CANCEL so pressed views drop their state without firing
        // a click; every other action is consumed by returning true without dispatch.
        if (!isTouchable()) {
            if (eventAction == MotionEvent.ACTION_UP) {
                eventAction = MotionEvent.ACTION_CANCEL;
                event.setAction(eventAction);
            } else {
                return result;
            }
        }
        switch (eventAction) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_MOVE:
            // 自動リセットタイマー
            getAutoResetTimer().restartTimer();
            break;
        }

        result = super.dispatchTouchEvent(event);
        return result;
    }

    @Override
    public void onAutoResetTimer() {
        // The timeout can arrive off the UI thread, so the full close, which also finishes the
        // activity, runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "onAutoResetTimer Call");
                closeScreen(ScreenId.ALL);
            }
        });
    }

    private Intent getShortcutIntent(int progNo) {
        return mApplication.getProgramInfoManager().getShortcutIntent(progNo);
    }

    private Intent.ShortcutIconResource getShortcutIconResource(int progNo) {
        // An unknown program number gives id 0 here.
        int id = getDefaultIcon(progNo);
        return Intent.ShortcutIconResource.fromContext(this, id);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        // A MENU key press is consumed, with buzzer pattern 1 and no default handling; its release
        // and every other key go through normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // アクションダウンのみの場合、各キー固有の処理を行う
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                    Buzzer.play(1);
                    break;
                default:
                    result = super.dispatchKeyEvent(event);
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    public void onAutoResetTimer(boolean isTimeOut) {
    }

    @Override
    public void onBackPressed() {
        // The system back behaviour never runs: back either clicks the current screen's own button
        // or, when back is not allowed, only plays the buzzer.
        if (!backKeyAction()) {
            ScanBuzzer.play(1);
        }
    }

    @Override
    public void setTouchable(boolean enabled) {
        Log.i(TAG, "setTouchable:" + enabled);
        mIsTouchable = enabled;
        // The lock time is recorded only when locking, because isTouchable measures the 500 ms
        // fail-safe from it.
        if (enabled) {
            // ロックタイムをクリア
            mTouchLockTime = 0;
        } else {
            // ロックした時刻を記録
            mTouchLockTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public boolean isTouchable() {
        // タッチロックが解除されていなければ継続時間を確認
        if (!mIsTouchable) {
            long doLockTime = SystemClock.uptimeMillis();
            // After more than 500 ms locked, the first check clears the lock, so a missing unlock
            // call cannot block touches for good; for example, locked at 10000 ms and checked at
            // 10501 ms, it unlocks.
            if (doLockTime > mTouchLockTime + TOUCH_LOCK_TIMEOUT) {
                // タッチロック状態の継続時間が規定値を超えたら強制的に解除
                Log.i(TAG, "Fail safe: unlock touch");
                mIsTouchable = true;
            }
        }
        return mIsTouchable;
    }

    @Override
    public void openSkb(EditText editText, View view) {
        // The variant without an input type passes null for it.
        mSkbManager.askOpenSkb(editText, view, null);
    }

    @Override
    public void openSkb(EditText editText, View view, Integer inputType) {
        mSkbManager.askOpenSkb(editText, view, inputType);
    }

    @Override
    public void closeSkb() {
        mSkbManager.askCloseSkb();
    }

    public boolean backKeyAction() {
        SystemDataHolder systemDataHolder = mApplication.getSystemDataHolder();
        boolean enableBackKey = systemDataHolder.getEnableBackKey();
        // Back is allowed only if the system setting permits it and the top screen has no dialog
        // showing; then the screen's own cancel, back or OK button is clicked so back follows the
        // same path as a tap.
        Screen currentScreen = mScreenStack.peek();
        ScreenId sid = currentScreen.getId();
        Dialog dialog = mDialogMap.get(sid);
        if (dialog != null) {
            if (dialog.isShowing()) {
                enableBackKey = false;
            }
        }
        if (enableBackKey) {
            ScreenId screenId = currentScreen.getId();
            switch (screenId) {
                case PROGRAM_REGIST:
                    findViewById(
                            R.id.program_regist_cancel_button_base)
                            .performClick();
                    break;
                case PROGRAM_ICONSELECT:
                    findViewById(
                            R.id.program_icon_list_back_button_base)
                            .performClick();
                    break;
                case PROGRAM_EDIT:
                    findViewById(
                            R.id.program_edit_back_button_base).performClick();
                    break;
                case PROGRAMLIST_REGIST:
                    findViewById(
                            R.id.program_list_ok_button_base).performClick();
                    break;
                case PROGRAMLIST_EDIT:
                    findViewById(
                            R.id.program_list_ok_button_base).performClick();
                    break;
                case PROGRAMLIST_CALL:
                    findViewById(
                            R.id.program_list_ok_button_base).performClick();
                    break;
                default:
                    break;
            }
        }
        // The returned flag tells onBackPressed whether back was handled.
        return enableBackKey;
    }

}
