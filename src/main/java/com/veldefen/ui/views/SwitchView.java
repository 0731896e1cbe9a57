/*
 * A CompoundButton that draws its own switch: a track drawable, a thumb drawable sliding across
 * it, and the on or off label centred on the thumb. onMeasure sizes the switch from the wider
 * label and reserves room for it through the compound padding. onLayout pins it to the right edge
 * with the view's vertical gravity, and onDraw paints the track, the thumb and the label. A touch
 * that starts on the thumb can drag it; on release, a fast fling picks the state by its direction,
 * otherwise the half the thumb sits in decides. thumbPosition is shared by drawing, hit testing
 * and dragging, and setChecked and onLayout snap it to one end.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;

import unnamed.AppContext;
import unnamed.AttrIds;
import unnamed.ArgbColorUtils;
import unnamed.StyleableIds;
import unnamed.ThemeHost;

public class SwitchView extends CompoundButton {

    /**
     * Merged into the drawable state while checked, so the state-list thumb picks its checked
     * entry.
     */
    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    public Drawable thumbDrawable;
    public Drawable trackDrawable;
    /**
     * Horizontal gap on each side of the label inside the thumb; onMeasure adds it twice to
     * thumbWidth and four times to the switch width.
     */
    public int thumbMargin;

    public int switchMinWidth;
    public int switchPadding;

    public CharSequence offText;
    public CharSequence onText;
    public TransformationMethod transformationMethod;
    public TextPaint textPaint;
    public ColorStateList textColors;
    public Layout onLayoutText;
    public Layout offLayoutText;

    /**
     * Scratch rect shared by track and thumb padding; each read must come right after getPadding
     * on the intended drawable, since a call on the other one overwrites it.
     */
    public final Rect trackPadding = new Rect();

    /**
     * Switch bounds in view coordinates, set by onLayout; switchWidth, switchHeight and thumbWidth
     * come from onMeasure.
     */
    public int switchLeft;
    public int switchTop;
    public int switchRight;
    public int switchBottom;
    public int switchWidth;
    public int switchHeight;
    public int thumbWidth;

    // 0 = idle, 1 = touched down on the thumb, 2 = dragging the thumb
    public int touchMode;
    /**
     * Used both as the extra margin around the thumb in hitThumb and as the distance a touch must
     * move before a drag starts.
     */
    public int touchSlop;
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Receives every event passed to onTouchEvent; it is cleared on a tap release and read by
     * finishDrag after a drag.
     */
    public VelocityTracker velocityTracker = VelocityTracker.obtain();
    public int minFlingVelocity;

    /**
     * Thumb offset in pixels from the inner left edge of the track, kept within 0 to
     * getThumbScrollRange(); 0 is the unchecked end.
     */
    public float thumbPosition;

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, AttrIds.switchViewStyle);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = res.getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.switchView, defStyle, 0);
        thumbDrawable = a.getDrawable(StyleableIds.switchViewThumb);
        trackDrawable = a.getDrawable(StyleableIds.switchViewTrack);
        onText = a.getText(StyleableIds.switchViewTextOn);
        offText = a.getText(StyleableIds.switchViewTextOff);
        thumbMargin = a.getDimensionPixelSize(StyleableIds.switchViewThumbTextPadding, 0);
        switchMinWidth = a.getDimensionPixelSize(StyleableIds.switchViewMinWidth, 0);
        switchPadding = a.getDimensionPixelSize(StyleableIds.switchViewPadding, 0);
        ThemeHost manager = AppContext.getThemeManager(context);
        // Both tint helpers call into the drawable directly, so the style must supply a thumb and
        // a track.
        thumbDrawable = tintDrawable(thumbDrawable, manager);
        trackDrawable = tintTrack(trackDrawable, manager);
        final int appearance = a.getResourceId(StyleableIds.switchViewTextAppearance, 0);
        if (appearance != 0) {
            setSwitchTextAppearance(context, appearance);
        }
        a.recycle();

        final ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();

        // Calling setChecked again routes the initial state through this class's override so
        // thumbPosition matches it; onLayout recomputes the position once sizes are measured.
        refreshDrawableState();
        setChecked(isChecked());
    }

    public final void animateTo(boolean checked) {
        // No animation runs; the state and the thumb position change at once.
        setChecked(checked);
    }

    public final void cancelTouch(MotionEvent event) {
        // The copy, turned into ACTION_CANCEL, makes CompoundButton drop its pressed state without
        // treating the release as a click, so the end of a drag does not also toggle the switch.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Builds a state list with checked and unchecked entries. A theme off colour of 0 means unset,
     * and one is then derived from the thumb colour with ArgbColorUtils.withAlpha.
     */
    public final Drawable tintDrawable(Drawable drawable, ThemeHost manager) {
        int thumbOn = manager.getPresenter().getFillHeight();
        // SRC_ATOP keeps the drawable's alpha shape and fills it with the solid theme colour.
        drawable.setColorFilter(new PorterDuffColorFilter(thumbOn, PorterDuff.Mode.SRC_ATOP));
        StateListDrawable s = new StateListDrawable();
        s.addState(new int[]{android.R.attr.state_checked}, drawable);
        Drawable dg = drawable.getCurrent();
        int thumbOff = manager.getPresenter().getVolumeHeight();
        if (thumbOff == 0) {
            thumbOff = ArgbColorUtils.withAlpha(thumbOn, 50);
        }
        dg.setColorFilter(new PorterDuffColorFilter(thumbOff, PorterDuff.Mode.SRC_ATOP));
        s.addState(new int[]{-android.R.attr.state_checked}, dg);
        s.addState(StateSet.WILD_CARD, null);
        return s;
    }

    public final Drawable tintTrack(Drawable drawable, ThemeHost manager) {
        int trackOn = manager.getPresenter().getVolumeLabelColor();
        // A track colour of 0 is taken as unset and leaves the track untinted.
        if (trackOn != 0) {
            drawable.setColorFilter(new PorterDuffColorFilter(trackOn, PorterDuff.Mode.SRC_ATOP));
        }
        return drawable;
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // Pushing the view's state into both drawables is what switches the thumb state list
        // between its checked and unchecked entries.
        int[] myDrawableState = getDrawableState();
        if (thumbDrawable != null) {
            thumbDrawable.setState(myDrawableState);
        }
        if (trackDrawable != null) {
            trackDrawable.setState(myDrawableState);
        }
        invalidate();
    }

    public final boolean isThumbPastMiddle() {
        boolean ltr = !isRtl();
        if (ltr) {
            // The midpoint uses integer halving: with a range of 61 it is 30, so a thumbPosition
            // of 30.0 already counts as on.
            return thumbPosition >= getThumbScrollRange() / 2;
        }
        return thumbPosition <= getThumbScrollRange() / 2;
    }

    public final int getThumbScrollRange() {
        if (trackDrawable == null) {
            return 0;
        }
        // Example: switchWidth 88, thumbWidth 42 and track padding of 2 and 2 give a range of 88 -
        // 42 - 4 = 42; without a track the range is 0.
        trackDrawable.getPadding(trackPadding);
        return switchWidth - thumbWidth - trackPadding.left - trackPadding.right;
    }

    public final boolean hitThumb(float x, float y) {
        thumbDrawable.getPadding(trackPadding);
        final int thumbTop = switchTop;
        final int padding = touchSlop;
        // The thumb rectangle is widened by touchSlop on all four sides and its edges are
        // excluded; e.g. switchLeft 100, thumbPosition 10.4 and slop 8 give a left edge of 102.
        final int thumbLeft = switchLeft + (int) (thumbPosition + 0.5f) - padding;
        final int thumbRight = thumbLeft + thumbWidth + trackPadding.left
                + trackPadding.right + padding;
        final int thumbBottom = switchBottom + padding;
        return x > thumbLeft && x < thumbRight && y > thumbTop - padding && y < thumbBottom;
    }

    @Override
    public int getCompoundPaddingLeft() {
        if (!isRtl()) {
            return super.getCompoundPaddingLeft();
        }
        // In right-to-left the switch sits on the left, so its width, plus the gap when there is
        // text, is reserved on that side.
        int padding = super.getCompoundPaddingLeft() + switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            padding += switchPadding;
        }
        return padding;
    }

    @Override
    public int getCompoundPaddingRight() {
        if (isRtl()) {
            return super.getCompoundPaddingRight();
        }
        // Example: base right padding 16, switchWidth 88 and switchPadding 8 give 112 when there
        // is text, and only 104 when the text is empty.
        int padding = super.getCompoundPaddingRight() + switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            padding += switchPadding;
        }
        return padding;
    }

    public final boolean isRtl() {
        // Always false, so every direction branch in this class takes the left-to-right path.
        return false;
    }

    public final Layout makeLayout(CharSequence text) {
        CharSequence transformedText = (transformationMethod != null) ? transformationMethod
                .getTransformation(text, this) : text;
        // The layout width is the text's desired width rounded up, so the label stays on one line
        // and getWidth reports its real width.
        StaticLayout staticLayout = new StaticLayout(transformedText, textPaint,
                (int) Math.ceil(Layout.getDesiredWidth(transformedText, textPaint)),
                Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
        return staticLayout;
    }

    public void setSwitchTextAppearance(Context context, int resId) {
        TypedArray appearance = context.obtainStyledAttributes(resId, StyleableIds.textAppearance);
        if (appearance == null) {
            return;
        }
        ColorStateList textColor = appearance.getColorStateList(StyleableIds.textAppearanceTextColor);
        if (textColor != null) {
            textColors = textColor;
        } else {
            // When the appearance has no colour, the button's own text colours are used for the
            // label.
            textColors = getTextColors();
        }
        int textSize = appearance.getDimensionPixelSize(StyleableIds.textAppearanceTextSize, 0);
        // A size of 0 keeps the current paint size; a new layout is requested only when the size
        // actually changes.
        if (textSize != 0) {
            if (textSize != textPaint.getTextSize()) {
                textPaint.setTextSize(textSize);
                requestLayout();
            }
        }
        appearance.recycle();
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        thumbDrawable.jumpToCurrentState();
        trackDrawable.jumpToCurrentState();
    }

    public final void updateThumbPosition(boolean checked) {
        float position = 0.0f;
        if (isRtl()) {
            if (!checked) {
                position = getThumbScrollRange();
            } else {
                position = 0.0f;
            }
            thumbPosition = position;
        } else {
            // Checked puts the thumb at the far end of the range and unchecked at 0; the two are
            // reversed in right-to-left.
            if (checked) {
                position = getThumbScrollRange();
            } else {
                position = 0.f;
            }
            thumbPosition = position;
        }
    }

    public final void finishDrag(MotionEvent ev) {
        touchMode = 0;
        // Only a release on an enabled view commits a change; after a cancel, or on a disabled
        // view, the thumb snaps back to the current checked state.
        boolean commitChange = ev.getAction() == MotionEvent.ACTION_UP && isEnabled();

        cancelTouch(ev);
        if (commitChange) {
            // Velocity is in pixels per second; e.g. an xVel of 900 above minFlingVelocity selects
            // on, -900 selects off, and a slow release falls back to isThumbPastMiddle.
            velocityTracker.computeCurrentVelocity(1000);
            float xVel = velocityTracker.getXVelocity();
            boolean newState;
            if (Math.abs(xVel) > minFlingVelocity) {
                newState = isRtl() ? xVel < 0 : xVel > 0;
            } else {
                newState = isThumbPastMiddle();
            }
            animateTo(newState);
        } else {
            animateTo(isChecked());
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int switchLeft = this.switchLeft;
        final int switchTop = this.switchTop;
        final int switchRight = this.switchRight;
        final int switchBottom = this.switchBottom;

        trackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
        trackDrawable.draw(canvas);

        canvas.save();

        trackDrawable.getPadding(trackPadding);

        final int switchInnerLeft = switchLeft + trackPadding.left;
        final int switchInnerTop = switchTop + trackPadding.top;
        final int switchInnerRight = switchRight - trackPadding.right;
        final int switchInnerBottom = switchBottom - trackPadding.bottom;
        // Clipping to the track's inner horizontal bounds, at full height, keeps the thumb and the
        // label off the track's side padding.
        canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight, switchBottom);

        thumbDrawable.getPadding(trackPadding);

        final int thumbPos = (int) (thumbPosition + 0.5f);
        // The thumb extends by its own padding on both sides; e.g. inner left 102, thumb padding 2
        // and thumbPos 42 give thumbLeft 142.
        final int thumbLeft = switchInnerLeft - trackPadding.left + thumbPos;
        final int thumbRight = switchInnerLeft + thumbPos + thumbWidth + trackPadding.right;
        thumbDrawable.setBounds(thumbLeft, switchTop, thumbRight, switchBottom);
        thumbDrawable.draw(canvas);
        if (textColors != null) {
            textPaint.setColor(textColors.getColorForState(getDrawableState(), textColors.getDefaultColor()));
        }
        textPaint.drawableState = getDrawableState();

        // The label follows the half the thumb is in, not isChecked, so it switches as soon as a
        // drag crosses the middle.
        final Layout switchText = isThumbPastMiddle() ? onLayoutText : offLayoutText;
        if (switchText != null) {
            // The translation centres the label on the thumb horizontally and on the inner track
            // vertically; restore undoes it together with the clip.
            canvas.translate((thumbLeft + thumbRight) / 2 - switchText.getWidth() / 2, (switchInnerTop + switchInnerBottom) / 2 - switchText.getHeight() / 2);
            switchText.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(SwitchView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(SwitchView.class.getName());
        CharSequence switchText = isChecked() ? onText : offText;
        if (!TextUtils.isEmpty(switchText)) {
            CharSequence oldText = info.getText();
            if (TextUtils.isEmpty(oldText)) {
                info.setText(switchText);
            } else {
                // Existing node text is kept and the state label is appended after a space, e.g.
                // "Sound" becomes "Sound ON".
                StringBuilder newText = new StringBuilder();
                newText.append(oldText).append(' ').append(switchText);
                info.setText(newText);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The thumb position is recomputed after every layout, since the scroll range depends on
        // the sizes measured just before.
        updateThumbPosition(isChecked());

        final int cLeft;
        final int cRight;
        if (isRtl()) {
            cLeft = getPaddingLeft();
            cRight = cLeft + switchWidth;
        } else {
            cRight = getWidth() - getPaddingRight();
            cLeft = cRight - switchWidth;
        }

        int cTop;
        int cBottom;
        // Any other vertical gravity falls through to TOP. Centred example: padding top 4, height
        // 48, padding bottom 4 and switchHeight 32 give cTop = (4 + 44) / 2 - 16 = 8.
        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
            default:
            case Gravity.TOP:
                cTop = getPaddingTop();
                cBottom = cTop + switchHeight;
                break;
            case Gravity.CENTER_VERTICAL:
                cTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 -
                        switchHeight / 2;
                cBottom = cTop + switchHeight;
                break;
            case Gravity.BOTTOM:
                cBottom = getHeight() - getPaddingBottom();
                cTop = cBottom - switchHeight;
                break;
        }
        switchLeft = cLeft;
        switchTop = cTop;
        switchBottom = cBottom;
        switchRight = cRight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The label layouts are built once, on the first measure, and reused afterwards.
        if (onLayoutText == null) {
            onLayoutText = makeLayout(onText);
        }
        if (offLayoutText == null) {
            offLayoutText = makeLayout(offText);
        }

        trackDrawable.getPadding(trackPadding);

        final int maxTextWidth = Math.max(onLayoutText.getWidth(), offLayoutText.getWidth());
        // Example: labels 30 and 24 wide, thumbMargin 6, track padding of 2 and 2 and min width 0
        // give a width of 30*2 + 24 + 4 = 88 and a thumbWidth of 42.
        final int switchWidth = Math.max(switchMinWidth,
                maxTextWidth * 2 + thumbMargin * 4 + trackPadding.left + trackPadding.right);
        final int switchHeight = trackDrawable.getIntrinsicHeight();
        thumbWidth = maxTextWidth + thumbMargin * 2;
        // These fields must be set before super.onMeasure, which reads the compound padding that
        // includes switchWidth.
        this.switchWidth = switchWidth;
        this.switchHeight = switchHeight;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int measuredHeight = getMeasuredHeight();
        // The view is never measured shorter than the track's intrinsic height.
        if (measuredHeight < switchHeight) {
            setMeasuredDimension(getMeasuredWidth(), switchHeight);
        }
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        Layout switchText = isChecked() ? onLayoutText : offLayoutText;
        if (switchText != null && !TextUtils.isEmpty(switchText.getText())) {
            event.getText().add(switchText.getText());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        velocityTracker.addMovement(ev);
        float x;
        float y;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                x = ev.getX();
                y = ev.getY();
                // A press starts tracking only when the view is enabled and the press lands on the
                // thumb; otherwise touchMode stays 0 and the base class handles a tap.
                if (isEnabled() && hitThumb(x, y)) {
                    touchMode = 1;
                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                switch (touchMode) {
                    case 1: {
                        x = ev.getX();
                        y = ev.getY();
                        // Moving past touchSlop on either axis turns the press into a drag; the
                        // parent is told not to intercept, so a scrolling container leaves the
                        // gesture here.
                        if (Math.abs(x - lastTouchX) > touchSlop ||
                                Math.abs(y - lastTouchY) > touchSlop) {
                            touchMode = 2;
                            getParent().requestDisallowInterceptTouchEvent(true);
                            lastTouchX = x;
                            lastTouchY = y;
                            return true;
                        }
                        break;
                    }
                    case 2: {
                        x = ev.getX();
                        // The position moves by dx, clamped to 0 through the range; lastTouchX
                        // advances only when the thumb moves, so finger travel beyond an end must
                        // be retraced before the thumb comes back.
                        float dx = x - lastTouchX;
                        float newPos = Math.max(0,
                                Math.min(thumbPosition + dx,
                                        getThumbScrollRange()));
                        if (newPos != thumbPosition) {
                            thumbPosition = newPos;
                            lastTouchX = x;
                            invalidate();
                        }
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The end of a drag is consumed without calling super, so it is never treated as a
                // click; other releases reset the state and let the base class toggle on a click.
                if (touchMode == 2) {
                    finishDrag(ev);
                    return true;
                }
                touchMode = 0;
                velocityTracker.clear();
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Keeps the thumb in step with programmatic changes and with the result of finishDrag.
        updateThumbPosition(isChecked());
        invalidate();
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        // Accepting both drawables lets their invalidation and animation callbacks reach this
        // view.
        return super.verifyDrawable(who) || who == thumbDrawable || who == trackDrawable;
    }
}
