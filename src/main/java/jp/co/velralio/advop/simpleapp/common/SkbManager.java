/*
 * Shows and hides the soft keyboard for one edit field at a time, using the InputMethodManager
 * passed to the constructor. Opening remembers the field and an optional target view. Closing
 * works on the remembered field and clears both references and the open flag. Touches can be
 * tested against the target view's screen bounds, and a done action can be sent to the open field.
 */
package jp.co.velralio.advop.simpleapp.common;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class SkbManager {

	private static final String TAG = "SkbManager";

	private InputMethodManager mInputMethodManager;

	private boolean isSkbOpening = false;

	/**
	 * The argument must be an InputMethodManager, or the cast throws ClassCastException.
	 */
	public SkbManager(Object object) {
		mInputMethodManager = (InputMethodManager) object;
	}

	private View targetView = null;
	private EditText editText = null;

	public synchronized void askOpenSkb(EditText editText, View targetView,
			Integer input_type) {
		Log.d(TAG, "[askOpenSkb] editText: " + editText);
		Log.d(TAG, "[askOpenSkb] targetView: " + targetView);
		Log.d(TAG, "[askOpenSkb] input_type: " + input_type);

		// The open step runs before the fields are stored, so its same-field check compares
		// against the previously opened field. A null editText opens nothing but still replaces
		// both stored references.
		askOpenSkb(editText, input_type);
		this.targetView = targetView;
		this.editText = editText;
	}

	public synchronized void askCloseSkb() {
		Log.d(TAG, "[askCloseSkb] editText: " + editText);
		Log.d(TAG, "[askCloseSkb] targetView: " + targetView);

		// Acts on the last opened field; when none is stored, this only logs warnings.
		askCloseSkb(editText);
	}

	public synchronized boolean isOpenSkb() {
		return isSkbOpening;
	}

	public synchronized void notifyEditorActionDone() {

		if (isOpenSkb() && editText != null) {
			editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		}

	}

	public synchronized boolean isInsideTargetView(MotionEvent ev) {

		boolean isInside = false;

		// With no target view stored, every touch counts as outside.
		if (targetView != null) {
			int[] outLocation = new int[2];
			targetView.getLocationOnScreen(outLocation);
			int h = targetView.getHeight();
			int w = targetView.getWidth();

			float vx = ev.getX();
			float vy = ev.getY();
			isInside = isInside(vx, vy, outLocation[0], outLocation[1], w, h);
		}
		return isInside;
	}

	private void askOpenSkb(EditText editText, Integer input_type) {

		if (editText != null) {
			// Asking again for the field that is already open does nothing, so its input type and
			// cursor position are left as they are.
			if (isSkbOpening && editText.equals(this.editText)) {
				Log.d(TAG,
						"Soft keyboard has already opened for the same TextView. Do nothing.");
			} else {

				if (input_type != null)
					editText.setInputType(input_type);

				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				editText.setCursorVisible(true);
				editText.requestFocus();
				// Puts the cursor after the last character of the current text.
				editText.setSelection(editText.getText().toString().length());
				setEditTextNoEditMenu(editText);
				mInputMethodManager.showSoftInput(editText,
						InputMethodManager.SHOW_FORCED);
				isSkbOpening = true;
				this.editText = editText;
			}
		}

	}

	private void askCloseSkb(TextView textView) {

		if (textView != null) {
			mInputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
			textView.setFocusable(false);
			textView.setFocusableInTouchMode(false);
			textView.setCursorVisible(false);
			textView.clearFocus();
			isSkbOpening = false;
			targetView = null;
			editText = null;
		}

		if (textView == null || !textView.equals(editText)) {
			Log.w(TAG,
					"[askCloseSkb] the Textview to close is different from the opened.");
			Log.w(TAG, "[askCloseSkb] the Textview to close = " + textView);
			Log.w(TAG, "[askCloseSkb] the Textview opened   = " + editText);
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setEditTextNoEditMenu(TextView editText) {

		// API level 11 is Honeycomb. Returning false from onCreateActionMode stops the selection
		// action mode from starting, so no cut, copy or paste menu appears.
		if (Build.VERSION.SDK_INT > 10) {
			editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return false;
				}

				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				public void onDestroyActionMode(ActionMode mode) {
				}

				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}
			});
		}
	}

	private boolean isInside(float vx, float vy, int tx, int ty, int tw, int th) {
		boolean isInside = true;
		// The comparisons are strict, so a point on the edge is outside: with tx=100 and tw=50,
		// vx=150 fails.
		if (vx > tx && vx < (tx + tw) && vy > ty && vy < (ty + th)) {
			isInside = true;
			Log.d(TAG, "@@@@@@@@@@@@@@@@@@@@ INSIDE  TargetView @@@@@@@@@@@@@@@@@@");

		} else {
			isInside = false;
			Log.d(TAG, "XXXXXXXXXXXXXXXXXXXX OUTSIDE TargetView XXXXXXXXXXXXXXXXXX");
		}
		return isInside;
	}

}
