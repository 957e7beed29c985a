package jp.co.velralio.advop.ssdk.function.common.impl;

import android.os.Bundle;

/**
 * 画面情報の登録、変更、削除が発生したときにコールバックされるリスナです。
 * @hide
 */
public interface ProgramInfoListener {
	/**
	 * 画面が登録されたことを通知します。
	 * 
	 * @param state 画面情報
	 * @param extras アプリアイコンのパッケージ名、クラス名、画面名
	 */
	void onRegist(int state, Bundle extras);

	/**
	 * 画面名が変更されたことを通知します。
	 * 
	 * @param state 画面情報
	 * @param extras アプリアイコンのパッケージ名、クラス名、画面名
	 */
	void onUpdate(int state, Bundle extras);

	/**
	 * 画面が削除されたことを通知します。
	 * 
	 * @param state 画面情報
	 */
	void onDelete(int state);
}
