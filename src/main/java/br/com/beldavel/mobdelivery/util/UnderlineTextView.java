/*
 * TextView that draws a solid bar in its default text color along its bottom edge. The bar is one
 * dp high, rounded up to whole pixels, and setPadding always adds that height to the bottom
 * padding so the text does not overlap it.
 */
package br.com.beldavel.mobdelivery.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class UnderlineTextView extends TextView{

	private int mUnderlineHeight = 0;
	private final Paint mPaint = new Paint();

	public UnderlineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public UnderlineTextView(Context context) {
		this(context, null);
	}

	public UnderlineTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The underline is 1 dp high; the padding is set again so that its room is reserved.
	 */
	private void init(Context context, AttributeSet attrs) {
		// Density 1.5 gives ceil(1.5) = 2 pixels; density 1 gives 1.
		mUnderlineHeight = (int) Math.ceil(getResources().getDisplayMetrics().density);
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
	} 

	/**
	 * Each call adds the height again, so passing getPaddingBottom() back in grows the padding by
	 * one bar height each time.
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom + mUnderlineHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Uses the default color, not the one for the current state, so the bar does not follow
		// pressed or disabled colors.
		mPaint.setColor(this.getTextColors().getDefaultColor());
		canvas.drawRect(0, getHeight() - mUnderlineHeight, getWidth(), getHeight(), mPaint);
	}
}
