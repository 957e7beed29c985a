package jp.co.velralio.advop.simpleapp.program;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import jp.co.velralio.advop.ssdk.function.scan.AutoResetTimer;

/**
 * 画面を管理するIF
 * 
 */
public interface ScreenManager {
    /**
     * 画面遷移要因列挙子
     * 
     */
    public enum CallMode {
        /**
         * ホーム画面アイコンを選択
         */
        HOME_ICON,
        /**
         * プログラムを選択
         */
        PROGRAM
    }

    /**
     * 画面ID列挙子
     */
    public enum ScreenId {
        /**
         * 全画面
         */
        ALL,
        /**
         * 親画面
         */
        PARENT,
        /**
         * プログラム登録方法選択画面
         */
        PROGRAMLIST_REGIST,
        /**
         * プログラム登録画面
         */
        PROGRAM_REGIST,
        /**
         * アイコン選択画面
         */
        PROGRAM_ICONSELECT,
        /**
         * プログラム登録編集選択
         */
        PROGRAMLIST_EDIT,
        /**
         * プログラム編集
         */
        PROGRAM_EDIT,
        /**
         * プログラム一覧画面
         */
        PROGRAMLIST_CALL
    }

    /**
     * 画面を開始する
     * 
     * @param screen
     *            画面
     */
    void startScreen(Screen screen);

    /**
     * 画面を閉じる
     * 
     * @param id
     *            画面ID
     */
    void closeScreen(ScreenId id);

    /**
     * ダイアログを開始する
     * 
     * @param id
     *            画面ID
     * @param dialog
     *            ダイアログ
     */
    void startDialog(ScreenId id, Dialog dialog);

    /**
     * ダイアログを開始する
     * 
     * @param id
     *            画面ID
     * @param dialog
     *            ダイアログ
     * @param prate
     *            透過フラグ
     */
    void startDialog(ScreenId id, Dialog dialog, boolean prate);

    /**
     * ダイアログを閉じる
     */
    void endDialog();

    /**
     * ユーザーからの操作可否を返す
     * 
     * @return 操作可否フラグ
     */
    boolean isTouchable();

    /**
     * ユーザからの操作可否を設定する
     * 
     * @param enabled
     *            操作可否フラグ
     */
    void setTouchable(boolean enabled);

    /**
     * プログラム参照用インスタンスを取得する
     * 
     * @return ProgramManager
     */
    ProgramManager getProgramManager();

    /**
     * ソフトウェアキーボードを開く
     * 
     * @param editText
     *            入力フィールド
     * @param okbtnicon
     *            確定ボタン
     */
    void openSkb(EditText editText, View okbtnicon);

    /**
     * ソフトウェアキーボードを開く
     * 
     * @param editText
     *            入力フィールド
     * @param okbtnicon
     *            確定ボタン
     * @param cnt
     *            入力文字数
     */
    void openSkb(EditText editText, View okbtnicon, final Integer cnt);

    /**
     * ソフトウェアキーボードを閉じる
     */
    void closeSkb();

    /**
     * 実行時のプログラムパラメータを取得する
     * 
     * @return プログラムパラメータ
     */
    Object getProgramParams();

    /**
     * ギャラリーを表示する
     */
    void startGallery();

    /**
     * 選択中のアイコンビットマップを設定する
     * 
     * @param nonCirtopBitmap
     *            選択中のアイコンビットマップ
     */
    void setSelectedIcon(Bitmap nonCirtopBitmap);

    /**
     * 登録アイコンIDを設定する
     * 
     * @param id
     *            登録アイコンID
     */
    void setSelectedIconId(int id);

    /**
     * Uiスレッド用ハンドラを返す
     * 
     * @return Uiスレッド用ハンドラ
     */
    Handler getHandler();

    /**
     * 自動リセットタイマーを返す
     * 
     * @return AutoResetTimer
     */
    AutoResetTimer getAutoResetTimer();

    /**
     * ホーム画面 アイコンを登録するか否かのフラグを返す
     * 
     * @return boolean true:プログラム登録画面からのホーム画面登録/false:別の登録
     */
    boolean isRegistHomeIcon();

    /**
     * 渡されたスロット番号から一致するデフォルトアイコンリソースを取得する
     * 
     * @param slotId
     *            スロット番号
     * @return リソース
     */
    int getDefaultIcon(int slotId);
}
