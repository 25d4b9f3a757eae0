/*
 * A single-line TextView that ends overflowing text with an ellipsis and, on each measure that
 * finds the last line cut short, lowers the text size by one pixel and measures again.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class SingleLineTextView extends TextView {
	public SingleLineTextView(Context context) {
		super(context);
		this.setSingleLine();
		this.setEllipsize(TextUtils.TruncateAt.END);
	}

	public SingleLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setSingleLine();
		this.setEllipsize(TextUtils.TruncateAt.END);
	}

	public SingleLineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setSingleLine();
		this.setEllipsize(TextUtils.TruncateAt.END);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Layout layout = getLayout();
		if (layout != null) {
			int lines = layout.getLineCount();
			if (lines > 0) {
				// The smaller size is kept for later passes, so text starting at 20px becomes 19px
				// now and can shrink further on the next measure.
				int ellipsisCount = layout.getEllipsisCount(lines - 1);
				if (ellipsisCount > 0) {
					float textSize = getTextSize();
					setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1.0f);
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			}
		}
	}
}
