package jp.co.velralio.advop.simpleapp.program;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class DetectableSoftKeyLayout extends RelativeLayout {

	public DetectableSoftKeyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private OnSoftKeyShownListener mOnSoftKeyShownListener;

	public void setOnSoftKeyShownListener(OnSoftKeyShownListener listener) {
		mOnSoftKeyShownListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The check runs only when a listener is set, on every measure pass, so the listener may
		// get the same value repeatedly.
		if (mOnSoftKeyShownListener != null) {
			// Get size information from arguments
			int viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);

			// Get display size
			Activity act = (Activity) getContext();
			Rect rect = new Rect();
			act.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			int displayHeight = rect.height();

			// The soft keyboard counts as shown when the visible frame is more than 100px shorter than the view.
			mOnSoftKeyShownListener.onSoftKeyShown((viewHeight - displayHeight) > 100);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public interface OnSoftKeyShownListener {
		void onSoftKeyShown(boolean isShown);
	}
}
