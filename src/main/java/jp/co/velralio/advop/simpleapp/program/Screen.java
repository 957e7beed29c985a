package jp.co.velralio.advop.simpleapp.program;

import android.os.Bundle;

/**
 * 画面インタフェース
 * 
 */
public interface Screen {

    /**
     * IDを取得
     * 
     * @return ID
     */
    ScreenManager.ScreenId getId();

    /**
     * 画面を表示する前に呼ばれる
     */
    void entry();

    /**
     * 画面の表示を更新する
     * 
     * @param arg
     *            Bundle
     */
    void update(Bundle arg);

    /**
     * 画面を終了する
     */
    void exit();
}
