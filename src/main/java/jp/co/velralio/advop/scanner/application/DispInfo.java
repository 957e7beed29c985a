/*
 * Sends display-state requests to the scan service on its own background thread. start() creates
 * the HandlerThread once and binds a LocalHandler to its looper. request() posts a Boolean message
 * after dropping any still-queued one, and the handler passes the value to execute(), which hands
 * it to the application's ScanService. stop() drops pending messages and the handler, so requests
 * are ignored until start() runs again; deinit() also quits the thread.
 */
package jp.co.velralio.advop.scanner.application;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

import jp.co.velralio.advop.ssdk.function.scan.ScanService;

/**
 * 表示情報リクエストを管理するクラスです。
 *
 */
public class DispInfo {
    /**
     * 表示情報リクエストのメッセージ種別
     */
    private static final int MSG_DISP_INFO = 1;

    /**
     * ハンドラスレッド
     */
    private HandlerThread mHandlerThread = null;
    /**
     * 表示情報リクエストハンドラ
     */
    private LocalHandler mHandler = null;
    /**
     * Applicationクラス
     *
     * @see ScanApplication
     */
    private final ScanApplication mApplication;

    /**
     * コンストラクタ
     *
     * @param application
     *            アプリケーションクラス
     */
    public DispInfo(ScanApplication application) {
        mApplication = application;
    }

    /**
     * 表示情報リクエストのスレッドを起動します
     */
    public void start() {
        // Handlerの生成
        if(mHandlerThread == null) {
            mHandlerThread = new HandlerThread("DispInfoThread");
            mHandlerThread.start();
        }
        // A new handler is made on every call, even when the thread exists, so start() after
        // stop() resumes taking requests on the same thread.
        mHandler = new LocalHandler(this, mHandlerThread.getLooper());
    }

    /**
     * 表示情報リクエストの受付を終了します
     */
    public void stop() {
        // Handlerのメッセージ削除
        // Handlerの破棄
        if (mHandler != null) {
            mHandler.removeMessages(MSG_DISP_INFO);
            mHandler = null;
        }
    }

    public void deinit() {
        stop();
        if(mHandlerThread != null) {
            // quit() stops the looper and discards unprocessed messages; resetting the field lets
            // a later start() create a fresh thread.
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    /**
     * 表示情報をリクエストします
     *
     */
    public void request(boolean dispOn) {

        Log.i("DispInfo", "DispInfo:" + dispOn);
        // Handlerにメッセージを送信
        if(mHandler != null) {
            // Removing queued messages first coalesces bursts: if request(true) is still queued
            // when request(false) arrives, only false reaches the service.
            mHandler.removeMessages(MSG_DISP_INFO);
            Boolean sendDispOn = dispOn;
            mHandler.sendMessage(mHandler.obtainMessage(MSG_DISP_INFO, sendDispOn));
        }
    }

    /**
     * 表示情報をスキャンサービスへリクエストします
     *
     */
    private void execute(Boolean dispOn) {
        // スキャンサービスクラスの取得
        ScanService service = mApplication.getScanService();
        // 表示情報のリクエスト
        service.requestDispInfo(dispOn);
    }

    /**
     * 表示情報リクエストハンドラ
     *
     */
    private static class LocalHandler extends Handler {

        /**
         * 表示情報リクエストクラス
         */
        private final WeakReference<DispInfo> mParent;



        /**
         * ハンドラコンストラクタ
         *
         * @param parent
         *            表示情報リクエストクラス
         * @param looper
         *            ルーパー
         */
        public LocalHandler(DispInfo parent, Looper looper) {
            super(looper);
            // A weak reference keeps a queued message from holding DispInfo alive; if it has been
            // collected, the message is dropped.
            mParent = new WeakReference<DispInfo>(parent);
        }

        /**
         * メッセージ受信ハンドラです
         *
         * @param msg
         *            メッセージ
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 表示情報リクエスト
            case MSG_DISP_INFO:
                // Non-Boolean payloads are ignored, so execute() always gets a non-null Boolean.
                if (msg.obj instanceof Boolean) {
                    DispInfo parent = mParent.get();
                    if (parent != null) {
                        parent.execute((Boolean) msg.obj);
                    }
                }
                break;
            default:
                break;
            }
        }
    }
}
