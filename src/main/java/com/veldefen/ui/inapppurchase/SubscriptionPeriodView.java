/*
 * A text view that paints a filled circle with a white outline behind its text, centred in the
 * clip bounds, with a radius of one eighth of the view width. The constructor reads an integer
 * periodType from the XML attributes and turns on dithering and anti-aliasing for the circle paint
 * before any drawing.
 */
package com.veldefen.ui.inapppurchase;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.NullChecks;
import unnamed.StyleableIds;

public final class SubscriptionPeriodView extends AppCompatTextView {
    public final Paint circlePaint;
    public int periodType;
    public static final SubscriptionPeriodView.Companion Companion = new SubscriptionPeriodView.Companion((DefaultConstructorMarker) null);

    public SubscriptionPeriodView(@NonNull Context ctx, @Nullable AttributeSet attrs) {
        // Mask 4 sets only the defStyleAttr bit, so attrs is kept and the style attribute becomes
        // 0.
        this(ctx, attrs, 0, 4, (DefaultConstructorMarker) null);
    }

    // Applies the default value of every argument whose bit is set in defaultsMask.
    public SubscriptionPeriodView(Context ctx, AttributeSet attrs, int defStyleAttr, int defaultsMask, DefaultConstructorMarker constructorMarker) {
        this(ctx, (defaultsMask & 2) != 0 ? null : attrs, (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
    }

    public SubscriptionPeriodView(@NonNull Context ctx, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        circlePaint = new Paint();
        this.readAttributes(ctx, attrs);
        this.setupPaint();
    }

    private final void readAttributes(@NonNull Context ctx, @Nullable AttributeSet attrs) {
        int[] styleableIds = StyleableIds.periodStyleable;
        TypedArray attributes = ctx.obtainStyledAttributes(attrs, styleableIds);
        NullChecks.checkNotNullExpressionValue(attributes, "obtainStyledAttributes(...)");
        // Defaults to 0 when the attribute is absent; recycle returns the TypedArray to the
        // framework for reuse, so it must not be read afterwards.
        periodType = attributes.getInt(StyleableIds.periodStyleable_periodType, 0);
        attributes.recycle();
    }

    private final void setupPaint() {
        circlePaint.setDither(true);
        circlePaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        NullChecks.checkNotNullParameter(canvas, "canvas");
        Rect dim = canvas.getClipBounds();
        NullChecks.checkNotNullExpressionValue(dim, "getClipBounds(...)");
        circlePaint.setStyle(Paint.Style.FILL);
        // Integer division, e.g. a 100 px width gives a 12 px radius.
        int radius = getWidth() / 8;
        float centerX = (float) dim.centerX();
        float centerY = (float) dim.centerY();
        canvas.drawCircle(centerX, centerY, (float) radius, circlePaint);
        // The outline uses the paint's default stroke width of 0, which Android draws as a
        // one-pixel hairline.
        circlePaint.setStyle(Paint.Style.STROKE);
        // -1 is opaque white. The fill colour is put back on circlePaint after the outline is drawn.
        int fillColor = circlePaint.getColor();
        circlePaint.setColor(-1);
        centerX = (float) dim.centerX();
        centerY = (float) dim.centerY();
        canvas.drawCircle(centerX, centerY, (float) radius, circlePaint);
        circlePaint.setColor(fillColor);
        // Called last so the text is drawn on top of the circle.
        super.onDraw(canvas);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
