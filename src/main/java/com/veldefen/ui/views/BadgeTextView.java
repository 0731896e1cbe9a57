/*
 * A TextView that paints a colored badge behind its text, either a circle or a rectangle with a
 * white outline. The shape comes from an XML attribute or from setBadgeShape, and the color comes
 * from setBadgeColor. Both setters trigger a redraw, and onDraw reuses one Paint, switching it
 * between fill and stroke on every pass.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.ViewStyleableIds;

public class BadgeTextView extends TextView {

    /**
     * Only this value selects the circle; any other shape value makes onDraw draw a rectangle.
     */
    public static final int BADGE_SHAPE_CIRCLE = 0;

    public int badgeColor = Color.RED;
    public int badgeShape = BADGE_SHAPE_CIRCLE;

    /**
     * A single Paint is shared by every draw. onDraw resets its style and color each time, so
     * state left over from the previous outline pass never carries into the fill.
     */
    public Paint badgePaint = new Paint();

    // region Constructors & Initialization

    public BadgeTextView(Context context) {
        this(context, null);
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs);
        setupPaint();
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, ViewStyleableIds.BadgeTextView);

        // If the attribute is absent, the shape stays a circle.
        badgeShape = ta.getInt(ViewStyleableIds.BadgeTextView_badgeShape, BADGE_SHAPE_CIRCLE);

        // Returns the TypedArray to the framework pool; it must not be read after this call.
        ta.recycle();
    }

    public final void setupPaint() {
        badgePaint.setDither(true);
        badgePaint.setAntiAlias(true);
    }

    public void setBadgeColor(int c) {
        badgeColor = c;
        invalidate();
    }

    /**
     * Set the shape of the badge. Will invalidate the view if the
     * specified value differs from the currently set one.
     *
     * @param shape {@link #BADGE_SHAPE_CIRCLE} draws a circle, any other value a rectangle.
     */
    public void setBadgeShape(int shape) {
        // The comparison happens before the assignment, so setting the same shape again skips the
        // redraw.
        boolean invalidate = badgeShape != shape;
        badgeShape = shape;
        if(invalidate) {
            invalidate();
        }
    }

    // endregion

    /*
     * Draw the badge based on the properties eg. shape and color.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Both shapes are positioned from the clip bounds, not from the view's padding.
        Rect clip = canvas.getClipBounds();

        badgePaint.setStyle(Paint.Style.FILL);
        badgePaint.setColor(badgeColor);

        if(badgeShape == BADGE_SHAPE_CIRCLE) {
            // The radius is half the view width. For example, a 40px-wide view gets a 20px circle
            // centered on the clip center, whatever the height.
            int radius = getWidth() / 2;
            canvas.drawCircle(clip.centerX(), clip.centerY(), radius, badgePaint);

            // The white outline is drawn over the fill with the same radius, using the paint's
            // current stroke width.
            badgePaint.setStyle(Paint.Style.STROKE);
            badgePaint.setColor(Color.WHITE);
            canvas.drawCircle(clip.centerX(), clip.centerY(), radius, badgePaint);
        }
        else {
            // The rectangle fills the whole clip area, then gets the same white outline.
            canvas.drawRect(clip.left, clip.top, clip.right, clip.bottom, badgePaint);
            badgePaint.setStyle(Paint.Style.STROKE);
            badgePaint.setColor(Color.WHITE);
            canvas.drawRect(clip.left, clip.top, clip.right, clip.bottom, badgePaint);
        }

        // The text is drawn last, so it appears on top of the badge.
        super.onDraw(canvas);
    }
}
