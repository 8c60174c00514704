/*
 * Measures a row of five square cells with a gap of a quarter cell between them, sized by an exact
 * height or else 14 dp. Each star is drawn twice: in grey in full, then in gold clipped to the
 * part of that star the score fills.
 */
package com.ixtedor.bookrecommend.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a book's score as five stars, filled up to the score (0 to 5, fractions filled in part).
 */
public class RatingBar extends View {

	private static final int COUNT = 5;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private float mStar = 0;

	public RatingBar(Context context) {
		this(context, null);
	}

	public RatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStar(float star) {
		mStar = star;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For an exact height of 40 the width is 40*5 + 40/4*4 = 240; the gap uses integer
		// division.
		int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec
				.getSize(heightMeasureSpec) : (int) (14 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(size * COUNT + size / 4 * (COUNT - 1), size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = getHeight();
		for (int i = 0; i < COUNT; i++) {
			// Cell i starts at i*(size + size/4), the same step onMeasure allowed for.
			float left = i * (size + size / 4);
			mPath.reset();
			// ten corners, outer and inner in turn, starting from the top point
			for (int k = 0; k < 10; k++) {
				// Even corners lie on the outer radius and odd ones at 0.4 of it; the angle steps
				// 36 degrees from -90, which is straight up.
				double r = size / 2f * (k % 2 == 0 ? 1 : 0.4);
				double a = Math.PI * (k / 5.0 - 0.5);
				float x = (float) (left + size / 2f + r * Math.cos(a));
				float y = (float) (size / 2f + r * Math.sin(a));
				if (k == 0) {
					mPath.moveTo(x, y);
				} else {
					mPath.lineTo(x, y);
				}
			}
			mPath.close();
			mPaint.setColor(0xFFDDDDDD);
			canvas.drawPath(mPath, mPaint);
			// For a score of 3.5, star 3 gets 0.5 and is clipped to half its width; stars 4 and up
			// get zero or less and stay grey.
			float fill = Math.min(1, mStar - i);
			if (fill > 0) {
				canvas.save();
				canvas.clipRect(left, 0, left + size * fill, size);
				mPaint.setColor(0xFFFFB400);
				canvas.drawPath(mPath, mPaint);
				canvas.restore();
			}
		}
	}
}
