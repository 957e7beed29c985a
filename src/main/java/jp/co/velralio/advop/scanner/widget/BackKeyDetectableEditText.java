/*
 * Catches the Back key in onKeyPreIme, before the input method handles it, and reports it to the
 * listener set through setListener; the event is then passed on to the default handling.
 */
package jp.co.velralio.advop.scanner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

public class BackKeyDetectableEditText extends EditText {

	private static final String TAG = "KS:WG:BKET";

	public interface BackKeyDetectableEditTextListener {
		void notifyBackKeyPressed();
	}

	BackKeyDetectableEditTextListener mListener;

	public BackKeyDetectableEditText(Context context) {
		super(context);
	}

	public BackKeyDetectableEditText(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public BackKeyDetectableEditText(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		int action = event.getAction() & 0xff;
		// Only the release fires, so one press notifies once instead of on both down and up; with
		// no listener set, only the log line runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
			Log.i(TAG, "BackKey Pressed");
			if (mListener != null) {
				mListener.notifyBackKeyPressed();
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	public void setListener(BackKeyDetectableEditTextListener listener) {
		this.mListener = listener;
	}
}
