/*
 * Schedules an auto-reset on the given Handler: once the interval has passed since the last start,
 * registered listeners get an auto-reset callback. Stop reasons are kept as bits indexed by enum
 * ordinal. startTimer arms the timer only while no reason other than the dialog reason is set.
 * stopTimer clears the reset time, so a pending timeout does nothing. One TIMEOUT runnable is
 * posted at a time: later starts only move mResetTime forward, and the runnable re-posts itself
 * until that time is reached. If the dialog reason is set at expiry, the stop listeners are told
 * instead, with the timeout flag true.
 */
package jp.co.velralio.advop.ssdk.function.scan;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.ssdk.function.scan.event.AutoResetTimerEventListener;

/**
 * 自動リセットタイマー類
 *
 */
public final class AutoResetTimer {
    /** LOGCAT用TAG */
    private static final String TAG = "KA:FC:SN:AtRstTmr";
    /** タイムアウト判定の余裕時間（ミリ秒） */
    private static final long MARGIN = 500;
    /** イベントリスナーリスト */
    private final List<AutoResetTimerEventListener> mTimerEventListeners = new ArrayList<AutoResetTimerEventListener>();
    /** 停止事象イベントリスナ */
    private final List<AutoResetTimerEventListener> mStopTimerEventListeners =
            new ArrayList<AutoResetTimerEventListener>();
    /** 待ち時間 */
    private long mInterval = 0;
    /** リセット時間 */
    private Long mResetTime = null;
    /** リセット停止要因Bit */
    private final BitSet mStopReasons = new BitSet();
    /** 連続操作処理に使用するフラグ */
    private boolean isOpeEventAvailable = true;
    /** 停止前のリセット時間 */
    private Long mTempResetTime = null;
    /** 待ち時間処理ランナブル */
    private Runnable mTimeout = null;
    /** 待ち時間処理ランナブル用ロック */
    private final Object mLockTimeout = new Object();
    /** Handler */
    private final Handler mHandler;

    /**
     * コンストラクタ
     * @param handler Handler
     */
    public AutoResetTimer(Handler handler) {
        mHandler = handler;
    }

    /**
     * 自動リセット待ち時間を設定します
     * <br>ユーザーの最終操作からこの待ち時間を経過すると、操作中止処理が実行されます<br>
     * <br>0以下を設定すると自動リセットは開始されません<br>
     * @param time [in] 待ち時間（ミリ秒単位）
     */
    public void setIntervalTime(long time) {
        // The new interval takes effect from the next startTimer. Any pending timeout is removed
        // and mResetTime is left as it was, so no reset fires until the timer is started again.
        mInterval = time;
        Log.i(TAG, "set interval time:" + (time/1000));
        synchronized (mLockTimeout) {
            if (mTimeout != null) {
                mHandler.removeCallbacks(mTimeout);
                mTimeout = null;
            }
        }
    }

    /**
     * 自動リセットイベントリスナ登録
     * @param listener [in] リスナ
     * @return true:登録成功,false:登録失敗
     * @throws IllegalArgumentException listener=null
     */
    public boolean addAutoResetTimerEventListener(AutoResetTimerEventListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        // A listener already present is not added twice, and the result is true either way, so
        // repeated registration is harmless and the caller cannot tell it was a duplicate.
        synchronized (mTimerEventListeners) {
            if (!mTimerEventListeners.contains(listener)) {
                mTimerEventListeners.add(listener);
            }
            return true;
        }
    }

    /**
     * 自動リセットイベントリスナ解除
     * @param listener [in] リスナ
     * @return true:解除成功,false:解除失敗
     * @throws IllegalArgumentException listener=null
     */
    public boolean removeAutoResetTimerEventListener(AutoResetTimerEventListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        // Stays false when the listener was not registered, letting the caller tell a real removal
        // from a no-op.
        boolean ret = false;
        synchronized (mTimerEventListeners) {
            if (mTimerEventListeners.contains(listener)) {
                // 自動リセットイベントリスナ解除処理
                mTimerEventListeners.remove(listener);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 自動リセットイベント通知
     */
    private void notifyTimerEventListeners() {
        AutoResetTimerEventListener toArray[];
        // The list is copied under its lock and the callbacks run outside it, so a listener may
        // add or remove listeners from its callback without changing this loop.
        synchronized (mTimerEventListeners) {
            toArray = new AutoResetTimerEventListener[mTimerEventListeners.size()];
            toArray = mTimerEventListeners.toArray(toArray);
        }
        if (toArray.length > 0) {
            for (AutoResetTimerEventListener el : toArray) {
                el.onAutoResetTimer();
            }
        }
    }

    /**
     * 自動リセット停止事象イベントリスナ登録
     * @param listener [in] リスナ
     * @return true:登録成功,false:登録失敗
     * @throws IllegalArgumentException listener=null
     */
    public boolean addAutoResetStopTimerEventListener(AutoResetTimerEventListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        synchronized (mStopTimerEventListeners) {
            if (!mStopTimerEventListeners.contains(listener)) {
                mStopTimerEventListeners.add(listener);
            }
            return true;
        }
    }

    /**
     * 自動リセット停止事象イベントリスナ解除
     * @param listener [in] リスナ
     * @return true:解除成功,false:解除失敗
     * @throws IllegalArgumentException listener=null
     */
    public boolean removeAutoResetStopTimerEventListener(AutoResetTimerEventListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        boolean ret = false;
        synchronized (mStopTimerEventListeners) {
            if (mStopTimerEventListeners.contains(listener)) {
                // 自動リセット停止事象イベントリスナ解除処理
                mStopTimerEventListeners.remove(listener);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 自動リセット停止イベント通知
     * @param isTimeout true:タイムアウトによる通知,false:停止による通知
     */
    private void notifyStopTimerEventListeners(boolean isTimeout) {
        AutoResetTimerEventListener toArray[];
        // Uses the same copy-then-notify pattern as the auto-reset notification; isTimeout is
        // passed unchanged to every stop listener.
        synchronized (mStopTimerEventListeners) {
            toArray = new AutoResetTimerEventListener[mStopTimerEventListeners.size()];
            toArray = mStopTimerEventListeners.toArray(toArray);
        }
        if (toArray.length > 0) {
            for (AutoResetTimerEventListener el : toArray) {
                el.onAutoResetTimer(isTimeout);
            }
        }
    }

    /**
     * タイマー開始
     * <p>指定された理由により自動リセットを開始する。</p>
     * <br>複数要因による同時停止の受付に対応します。
     * @param reason [in] 開始要因
     */
    public synchronized void startTimer(Enum<?> reason) {
        // Starting with a reason removes only that reason's bit; any other stop reasons remain and
        // can still block the start below.
        if (reason != null) {
            mStopReasons.clear(reason.ordinal());
        }
        // Arms only when the interval is positive, the caller's reason is not the dialog reason
        // itself, and either no stop reason or only the dialog reason is set. For example, with
        // another stop reason and the dialog reason both set, this returns without scheduling.
        if ((mStopReasons.isEmpty()
                || (1 == mStopReasons.cardinality() && mStopReasons
                        .get(ScanApplication.ResetStopReason.RESET_STOP_DISP_DIALOG.ordinal())))
                && mInterval > 0
                && ScanApplication.ResetStopReason.RESET_STOP_DISP_DIALOG != reason) {
            // タイマー開始
            mResetTime = SystemClock.uptimeMillis() + mInterval;
            // For example, an interval of 30000 started at uptime 1000 gives a reset time of
            // 31000. If the timer is started again at 20000 while still pending, the time becomes
            // 50000 but no second post is made.
            synchronized (mLockTimeout) {
                if (mTimeout == null) {
                    mTimeout = TIMEOUT;
                    mHandler.postAtTime(mTimeout, mResetTime);
                }
                else {
                    // Only the reset time has moved; the already posted TIMEOUT picks up the new
                    // time when it runs.
                    Log.i(TAG, "startTimer: already running");
                }
            }
        }
    }

    /**
     * タイマー開始
     */
    public void startTimer() {
        // 開始要因は指定なし
        startTimer(null);
    }

    /**
     * タイムアウト
     */
    Runnable TIMEOUT = new Runnable() {
        // Runs on the Handler's thread. It is synchronized on the runnable itself, not on the
        // timer, so it does not exclude startTimer or stopTimer.
        @Override
        public synchronized void run() {
            // A null reset time means stopTimer cleared it, so the run only releases the slot and
            // notifies no one.
            if (mResetTime != null) {
                long now = SystemClock.uptimeMillis();
                // Continuing the example, a run at 31000 with a reset time of 50000 re-posts for
                // 50000. A reset time less than 500 ms ahead is treated as reached and fires now.
                if (mResetTime >= now + MARGIN) {
                    // タイマー再登録
                    mHandler.postAtTime(this, mResetTime);
                    return;
                }

                // タイムアウトイベント通知
                // (表示削除停止フラグが設定されている場合は表示削除停止イベント通知する)
                if (mStopReasons.get(ScanApplication.ResetStopReason.RESET_STOP_DISP_DIALOG.ordinal())) {
                    // The dialog reason holds back the reset: stop listeners get the expiry with
                    // isTimeout true, and the regular auto-reset listeners are not called.
                    notifyStopTimerEventListeners(true);
                }
                else {
                    notifyTimerEventListeners();
                }
            }

            // Clearing the slot lets the next startTimer post a fresh timeout. The early-return
            // re-post path keeps the slot set, so no duplicate is posted meanwhile.
            synchronized (mLockTimeout) {
                mTimeout = null;
            }
        }
    };

    /**
     * タイマー停止
     * <p>指定された理由により自動リセットを停止する。</p>
     * @param reason [in] 停止要因
     */
    public synchronized void stopTimer(Enum<?> reason) {
        // 停止要因を設定
        mStopReasons.set(reason.ordinal());

        // 受付停止
        if (ScanApplication.ResetStopReason.RESET_STOP_DISP_DIALOG != reason) {
            // 作業エリアにリセット時間を退避する
            // リセット時間をクリア
            mTempResetTime = mResetTime;
            // Clearing it makes any pending TIMEOUT run do nothing, while the saved copy stays
            // readable through getTimeoutMillis. For the dialog reason neither happens, so the
            // timer keeps running and expires into the stop listeners.
            mResetTime = null;
            // 自動リセット停止事象通知
            notifyStopTimerEventListeners(false);
        }
        // 表示削除対象ダイアログ介在による停止は、自動リセットタイマリスナに対して事象通知なし
    }

    /**
     * タイマー再開
     * <p>操作中止待ち時間を再設定し、自動リセットを再開する。</p>
     */
    public synchronized void restartTimer() {
        // Calls within about one second of an accepted call are dropped, so a burst of operations
        // restarts the timer once. For example, calls at 0, 400 and 1200 ms run startTimer at 0
        // and 1200 only.
        if (isOpeEventAvailable) {
            isOpeEventAvailable = false;
            startTimer();
            // Each accepted call creates its own java.util.Timer, whose background thread runs the
            // task that reopens the flag.
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, not under this object's lock.
                    isOpeEventAvailable = true;
                }
            };

            // 1秒後に操作イベントの受付を再開
            timer.schedule(task, 1000);
        }
    }

    /**
     * 操作中止待ち時間の取得
     * <p>自動リセットのリセット時刻を取得する。</p>
     * @return リセット時刻（待ち時間未設定時はLong.MAX_VALUE）
     */
    public Long getTimeoutMillis() {
        // Zero is returned when an interval is set but the timer has never been started or
        // stopped.
        Long retTime = Long.valueOf(0);

        // The checks run in order: an unlimited interval first, then the live reset time, then the
        // time saved at the last stop.
        if (mInterval <= 0) {
            // 無制限(最大値)を設定
            retTime = Long.MAX_VALUE;
        } else if (mResetTime != null) {
            retTime = mResetTime;
        } else if (mTempResetTime != null) {
            // 停止時の時間を返却
            retTime = mTempResetTime;
        }

        return retTime;
    }

    /**
     * 停止要因の設定状態の取得
     * @param reason [in] 停止要因
     * @return true:停止要因が設定されている,false:設定されていない
     */
    public boolean getStopReason(Enum<?> reason) {
        // Bits are indexed by ordinal only, and reason must be non-null because its ordinal is
        // read.
        return mStopReasons.get(reason.ordinal());
    }
}
