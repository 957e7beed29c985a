/*
 * Wraps text at any character rather than at word boundaries, measuring it with the view's paint,
 * and ends it with an ellipsis when the line limit is reached. setTextWithWrap wraps at once when
 * the view has a width; otherwise onLayout wraps the stored text after layout supplies one.
 */
package jp.co.velralio.advop.scanner.widget;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class NoWordWrapTextView extends TextView {

	private StringBuilder mStringBuilder;
	private CharSequence mCharsequence;

	public NoWordWrapTextView(Context context) {
		super(context);
	}

	public NoWordWrapTextView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public NoWordWrapTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns null for null input and an empty builder for empty text. Example: content width 100,
	 * each character 30 wide, text ABCDE: ABCD measures 120, so ABC is emitted and DE becomes a
	 * second line, giving ABC newline DE.
	 */
	private StringBuilder makeWrappedText(CharSequence chars) {
		if (chars != null) {
			StringBuilder sb = new StringBuilder();
			int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int startIndex = 0;
			// End of the last character that has a visible width
			int candidate = 0;
			int widthOfEllipsis = (int) Layout.getDesiredWidth("\u2026", getPaint());
			int lines = 1;
			int maxLines = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
					? Integer.MAX_VALUE : getMaxLines();

			int index;
			for (index = startIndex; index < chars.length(); index++) {
				int limit = width;
				// With maxLines 1 and an ellipsis 20 wide the limit is 80, so in the same example
				// ABC overflows and the result is AB followed by the ellipsis.
				if (lines == maxLines) {
					limit -= widthOfEllipsis;
				}
				// Compute the width of string
				int length = (int) Layout.getDesiredWidth(chars, startIndex, index + 1,
						getPaint());
				if (length == 0) {
					continue;
				}
				if (length > limit) {
					if (lines != 1) {
						sb.append("\n");
					}
					sb.append(chars.subSequence(startIndex, candidate));
					if (lines == maxLines && index < chars.length()) {
						sb.append("\u2026");
						break;
					}
					startIndex = candidate;
					lines++;
				}
				candidate = index + 1;
			}
			if (index == chars.length()) {
				if (lines != 1) {
					sb.append("\n");
				}
				sb.append(chars.subSequence(startIndex, index));
			}
			return sb;
		}
		return null;
	}

	public void setTextWithWrap(CharSequence chars) {
		mCharsequence = chars;
		// Without a width the wrapping is deferred until onLayout()
		if (getWidth() != 0) {
			mStringBuilder = makeWrappedText(mCharsequence);
			super.setText(mStringBuilder);
		} else {
			mStringBuilder = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// If mCharsequence is not null and mStringBuilder is null, set text
		// with wrap
		if (mCharsequence != null && mStringBuilder == null) {
			// Wrapping runs once per setTextWithWrap call; a later change of width does not
			// rewrap, because the builder is then non-null.
			mStringBuilder = makeWrappedText(mCharsequence);
			super.setText(mStringBuilder);
		}
	}
}
