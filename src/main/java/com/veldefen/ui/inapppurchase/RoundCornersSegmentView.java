/*
 * Draws a rounded card with an optional coloured header band over a body that holds three centred
 * lines of text, styled as selected or not through the highlighted flag. The paints are built at
 * construction with colours from the app palette, and refreshColors can swap some of those colours
 * later. onLayout records the size and builds the rounded clip path that onDraw clips to and
 * measures against, so drawing depends on a layout pass having run first. The text setters only
 * store values; only setHighlighted schedules a redraw.
 */
package com.veldefen.ui.inapppurchase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldefen.ui.AbstractBaseApplication;

import unnamed.AppNavigation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.DimenRes;
import unnamed.NullChecks;

public final class RoundCornersSegmentView extends View {
    public Paint headerPaint;
    public Paint bodyPaint;
    public Paint borderPaint;
    @NonNull
    public String headerText;
    @NonNull
    public String line1Text;
    @NonNull
    public String line2Text;
    @NonNull
    public String line3Text;
    public int headerColor;
    public int textColor;
    public int selectedTextColor;
    /**
     * In onDraw this chooses the selected colours for the body, the border and the body text; the
     * header band and header text do not change with it.
     */
    public boolean highlighted;
    public int bodyColor;
    public int selectedBodyColor;
    public int selectedBorderColor;
    @NonNull
    public final RectF bounds;
    @NonNull
    public final Path clipPath;
    /**
     * Corner radius in pixels, used both for the clip path and for the border outline.
     */
    public float cornerRadius;
    /**
     * Set in onLayout together with viewHeight; zero until the first layout pass.
     */
    public float viewWidth;
    public float viewHeight;
    public Paint textPaint;
    public static final RoundCornersSegmentView.Companion Companion = new RoundCornersSegmentView.Companion((DefaultConstructorMarker) null);

    /**
     * Stores the header text without redrawing; an empty header removes the header band and moves
     * the body lines to their headerless positions.
     */
    public final void setHeaderText(@NonNull String value) {
        NullChecks.checkNotNullParameter(value, "<set-?>");
        headerText = value;
    }

    public final void setLine1Text(@NonNull String value) {
        NullChecks.checkNotNullParameter(value, "<set-?>");
        line1Text = value;
    }

    public final void setLine2Text(@NonNull String value) {
        NullChecks.checkNotNullParameter(value, "<set-?>");
        line2Text = value;
    }

    public final void setLine3Text(@NonNull String value) {
        NullChecks.checkNotNullParameter(value, "<set-?>");
        line3Text = value;
    }

    public final boolean getHighlighted() {
        return highlighted;
    }

    /**
     * Unlike the text setters, this invalidates so the new colours show at once.
     */
    public final void setHighlighted(boolean value) {
        highlighted = value;
        this.invalidate();
    }

    public RoundCornersSegmentView(@NonNull Context context) {
        super(context);
        this.bounds = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        this.clipPath = new Path();
        this.headerText = "";
        this.line1Text = "";
        this.line2Text = "";
        this.line3Text = "";
        this.initPaints();
    }

    public RoundCornersSegmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.bounds = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        this.clipPath = new Path();
        this.headerText = "";
        this.line1Text = "";
        this.line2Text = "";
        this.line3Text = "";
        this.initPaints();
    }

    public RoundCornersSegmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.bounds = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        this.clipPath = new Path();
        this.headerText = "";
        this.line1Text = "";
        this.line2Text = "";
        this.line3Text = "";
        this.initPaints();
    }

    public final void initPaints() {
        // Makes sure onDraw is called for this view.
        this.setWillNotDraw(false);
        this.headerColor = AppNavigation.getAppState().getPalette().getPrimaryColor();
        this.bodyColor = AppNavigation.getAppState().getPalette().getPanelColor();
        this.selectedBodyColor = AppNavigation.getAppState().getPalette().getTextColor();
        this.selectedBorderColor = AppNavigation.getAppState().getPalette().getTextColor();
        this.textColor = AppNavigation.getAppState().getPalette().getTextColor();
        this.selectedTextColor = AppNavigation.getAppState().getPalette().getPanelColor();
        // Flag 1 turns on anti-aliasing; the border and text paints are built without it.
        this.headerPaint = new Paint(1);
        Paint paint = this.headerPaint;
        NullChecks.checkNotNull(paint);
        paint.setStyle(Paint.Style.FILL);
        this.borderPaint = new Paint();
        paint = this.borderPaint;
        NullChecks.checkNotNull(paint);
        paint.setStyle(Paint.Style.STROKE);
        paint = this.borderPaint;
        NullChecks.checkNotNull(paint);
        // Stroke and text sizes are in dp scaled by the app density, e.g. 2 dp at density 3 gives
        // a 6 px stroke.
        paint.setStrokeWidth(2 * AbstractBaseApplication.density);
        this.bodyPaint = new Paint(1);
        paint = this.bodyPaint;
        NullChecks.checkNotNull(paint);
        paint.setStyle(Paint.Style.FILL);
        this.textPaint = new Paint();
        paint = this.textPaint;
        NullChecks.checkNotNull(paint);
        paint.setTextSize(14 * AbstractBaseApplication.density);
        paint = this.textPaint;
        NullChecks.checkNotNull(paint);
        // Style 1 gives the bold variant of the default typeface.
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        this.cornerRadius = (float) this.getResources().getDimensionPixelSize(DimenRes.segmentCornerRadius);
    }

    /**
     * Sets the header and body to the primary colour and the body text to the panel colour; the
     * selected colours stay as they are, and nothing is invalidated, so the change shows on the
     * next draw.
     */
    public final void refreshColors() {
        this.headerColor = AppNavigation.getAppState().getPalette().getPrimaryColor();
        this.bodyColor = AppNavigation.getAppState().getPalette().getPrimaryColor();
        this.textColor = AppNavigation.getAppState().getPalette().getPanelColor();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        NullChecks.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        // Everything below is clipped to the rounded rectangle built in onLayout, which rounds the
        // corners of the header and body fills.
        canvas.clipPath(this.clipPath);
        Paint paint = this.headerPaint;
        NullChecks.checkNotNull(paint);
        paint.setColor(this.headerColor);
        if (this.highlighted) {
            paint = this.bodyPaint;
            NullChecks.checkNotNull(paint);
            paint.setColor(this.selectedBodyColor);
            paint = this.borderPaint;
            NullChecks.checkNotNull(paint);
            paint.setColor(this.selectedBorderColor);
        } else {
            paint = this.bodyPaint;
            NullChecks.checkNotNull(paint);
            paint.setColor(this.bodyColor);
            paint = this.borderPaint;
            NullChecks.checkNotNull(paint);
            // Colour 0 is fully transparent, so an unselected segment shows no border.
            paint.setColor(0);
        }

        // The header band takes the top quarter; without header text the body fills the whole view.
        int headerHeight = (int) this.viewHeight / 4;
        // The cast applies before the division, so a height of 201.5 gives 201 / 4 = 50 pixels.
        Rect headerRect = new Rect(0, 0, (int) this.viewWidth, headerHeight);
        if (this.headerText.length() > 0) {
            paint = this.headerPaint;
            NullChecks.checkNotNull(paint);
            canvas.drawRect(headerRect, paint);
        } else {
            headerHeight = 0;
        }

        Rect bodyRect = new Rect(0, headerHeight, (int) this.viewWidth, (int) this.viewHeight);
        paint = this.bodyPaint;
        NullChecks.checkNotNull(paint);
        canvas.drawRect(bodyRect, paint);
        float borderWidth = this.viewWidth;
        float borderHeight = this.viewHeight;
        float rX = this.cornerRadius;
        float rY = this.cornerRadius;
        paint = this.borderPaint;
        NullChecks.checkNotNull(paint);
        // The stroke is centred on the view edges, so its outer half falls outside the clip and
        // only the inner half shows.
        canvas.drawRoundRect(0.0F, 0.0F, borderWidth, borderHeight, rX, rY, paint);
        paint = this.textPaint;
        NullChecks.checkNotNull(paint);
        paint.setColor(this.textColor);
        // This is the same object as textPaint, so widths measured with it are at its 14 dp size,
        // whatever size the line is drawn at.
        Paint measurePaint = this.textPaint;
        NullChecks.checkNotNull(measurePaint);
        // A copy, so the 12 dp header size does not change textPaint.
        Paint headerTextPaint = new Paint(this.textPaint);
        headerTextPaint.setTextSize(12 * AbstractBaseApplication.density);
        float headerTextWidth = headerTextPaint.measureText(this.headerText);
        float divisor = (float) 2;
        // Vertical offsets use textPaint's 14 dp size, not the 12 dp header size.
        float headerTextHeight = measurePaint.getTextSize();
        float headerTextX = this.viewWidth / divisor - headerTextWidth / divisor;
        // Header baseline example: height 200 and a 28 px text size give 28 / 4 + 200 / 8 = 32.
        canvas.drawText(this.headerText, headerTextX, headerTextHeight / 4.0F + this.viewHeight / 8.0F, headerTextPaint);
        // Switched after the header text is drawn, so the header text keeps textColor; the next
        // draw resets the colour at the setColor above.
        if (this.highlighted) {
            paint = this.textPaint;
            NullChecks.checkNotNull(paint);
            paint.setColor(this.selectedTextColor);
        }

        // Height of the body under the header, e.g. 200 - 50 = 150 with a header and the full 200
        // without one.
        float leftHeight = this.viewHeight - (float) headerHeight;
        Paint line1Paint = new Paint(this.textPaint);
        line1Paint.setTextSize(17 * AbstractBaseApplication.density);
        // Measured with the 17 dp copy only when there is a header, which is also when it is drawn
        // at 17 dp; without a header it is measured and drawn at 14 dp.
        float line1Width = (this.headerText.length() == 0 ? measurePaint : line1Paint).measureText(this.line1Text);
        float line1X = this.viewWidth / divisor - line1Width / divisor;
        if (this.headerText.length() == 0) {
            paint = this.textPaint;
            NullChecks.checkNotNull(paint);
            canvas.drawText(this.line1Text, line1X, 0.35F * leftHeight, paint);
        } else {
            canvas.drawText(this.line1Text, line1X, leftHeight / 3.0F + headerTextHeight * 1.2F, line1Paint);
        }

        float line2Width = measurePaint.measureText(this.line2Text);
        float line2X = this.viewWidth / divisor - line2Width / divisor;
        // Same example: 2 * 150 / 3 + 28 * 0.8 = 122.4 under a header, or 0.55 * 200 = 110 without
        // one.
        if (this.headerText.length() == 0) {
            paint = this.textPaint;
            NullChecks.checkNotNull(paint);
            canvas.drawText(this.line2Text, line2X, 0.55F * leftHeight, paint);
        } else {
            paint = this.textPaint;
            NullChecks.checkNotNull(paint);
            canvas.drawText(this.line2Text, line2X, divisor * leftHeight / 3.0F + headerTextHeight * 0.8F, paint);
        }

        float line3Width = measurePaint.measureText(this.line3Text);
        float line3X = this.viewWidth / divisor - line3Width / divisor;
        // Same example: 28 + 150 = 178 under a header, or 0.8 * 200 = 160 without one.
        if (this.headerText.length() == 0) {
            paint = this.textPaint;
            NullChecks.checkNotNull(paint);
            canvas.drawText(this.line3Text, line3X, leftHeight * 0.8F, paint);
        } else {
            paint = this.textPaint;
            NullChecks.checkNotNull(paint);
            canvas.drawText(this.line3Text, line3X, headerTextHeight * 1.0F + leftHeight, paint);
        }

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes come from the layout bounds, and the clip path is rebuilt on every layout pass,
        // not only when the size changes.
        this.viewWidth = (float) (right - left);
        this.viewHeight = (float) (bottom - top);
        this.bounds.set(0.0F, 0.0F, this.viewWidth, this.viewHeight);
        // Reset first so the new rounded rectangle replaces the old one and is not added to it.
        this.clipPath.reset();
        Path path = this.clipPath;
        RectF rect = this.bounds;
        float radius = this.cornerRadius;
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
