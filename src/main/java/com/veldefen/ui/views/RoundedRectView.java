/*
 * Fills a rounded rectangle in a settable color inside the view's padding, with 3 dp corners.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundedRectView extends View {
	/**
	 * 0 is fully transparent in ARGB, so nothing visible is drawn until setColor is called.
	 */
	public int color = 0;
	public Paint paint = new Paint();
	public float density;

	public RoundedRectView(Context context) {
		this(context, null);
	}

	public RoundedRectView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public int getColor() {
		return color;
	}

	/**
	 * Invalidates so the new color is drawn on the next pass.
	 */
	public void setColor(int color) {
		this.color = color;
		this.invalidate();
	}

	public RoundedRectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources resources = context.getResources();
		density = resources.getDisplayMetrics().density;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Uses measured size minus padding, e.g. a 100 px wide view with 10 px side padding fills
		// x from 10 to 90; corner radius at density 2.0 is 6 px.
		RectF rect = new RectF(this.getPaddingLeft(), this.getPaddingTop(), this.getMeasuredWidth() - this.getPaddingRight(), this.getMeasuredHeight() - this.getPaddingBottom());
		canvas.drawRoundRect(rect, density * 3, density * 3, paint);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
