/*
 * Blue dialog that hands touch control back to the screen manager: when its animation ends it
 * turns touch back on, so screens that turned input off before showing it accept taps again.
 */
package jp.co.velralio.advop.simpleapp.program;

import android.content.Context;
import android.view.animation.Animation;

import jp.co.velralio.advop.simpleapp.common.BlueDialog;

/**
 * 青ダイアログ拡張クラス
 * アニメーションのタイミングを取得する為のクラスです
 */
public class ProgramBlueDialog extends BlueDialog {
	private ScreenManager mScreenManager;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 */
	public ProgramBlueDialog(Context context, ScreenManager screenManager) {
		super(context);
		mScreenManager = screenManager;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (mScreenManager != null) {
			mScreenManager.setTouchable(true);
		}
	}

}
