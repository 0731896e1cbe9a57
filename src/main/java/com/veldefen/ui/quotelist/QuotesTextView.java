/*
 * Shows one quote value in the app's regular typeface and colors it, with an optional background
 * or a short flash when the value moves. updateValue is the entry point: it formats the text, then
 * its textColor and context codes decide the rest. One path sets a background chosen by the
 * value's sign through createBackground; the other flashes a tinted TransitionDrawable for up or
 * down moves. currentFlash is shared across calls and with resetFlashRunnable, which the main
 * handler runs 150 ms after each flash to fade it back.
 */
package com.veldefen.ui.quotelist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;

import unnamed.AppNavigation;
import unnamed.ResourceIds2;

public class QuotesTextView extends TextView {

    public TransitionDrawable currentFlash, upFlash, downFlash;

    public QuotesTextView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        if (AbstractBaseApplication.getRegularTypeface() != null) {
            setTypeface(AbstractBaseApplication.getRegularTypeface());
        }
    }

    public QuotesTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (AbstractBaseApplication.getRegularTypeface() != null) {
            setTypeface(AbstractBaseApplication.getRegularTypeface());
        }
    }

    public QuotesTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        if (AbstractBaseApplication.getRegularTypeface() != null) {
            setTypeface(AbstractBaseApplication.getRegularTypeface());
        }
    }

    public QuotesTextView(Context context) {
        super(context);

        if (AbstractBaseApplication.getRegularTypeface() != null) {
            setTypeface(AbstractBaseApplication.getRegularTypeface());
        }
    }

    /**
     * Empty override, so TextView's own onLayout work is not run for this view.
     */
    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
    }

    /**
     * Each list element is unboxed to int, so the list must hold Integer colors; the gradient runs
     * bottom to top with 3 dp rounded corners.
     */
    public static Drawable createGradient(ArrayList colorList) {
        int colors[] = new int[colorList.size()];

        for (int i = 0; i < colorList.size(); i++) {
            colors[i] = (int) colorList.get(i);
        }
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);

        gradient.setCornerRadius(3 * AbstractBaseApplication.density);
        return gradient;
    }


    public void updateValue(final int context, final CharSequence value, final boolean fillSpace, final int textColor, final int valueChanged, final String valueColor, final Short columnId) {
        CharSequence valueToUse = formatText(value, fillSpace, valueColor);
        setText(valueToUse);

        // createBackground builds new drawables on every call, so this check skips the set only
        // when both it and the current background are null.
        if (textColor == 0) {
            Drawable drawable = createBackground(value.toString());
            if (getBackground() != drawable) {
                setBackgroundDrawable(drawable);
            }
        }

        if (textColor == 1) {
            // The flash tints are the up and down colors at alpha 90 of 255. They are created on
            // first use and then reused, so later color changes do not reach them.
            if (context == 2) {
                if (upFlash == null) {
                    int raiseColor = AppNavigation.getAppState().getCurrentUpColor();
                    upFlash = createFlashDrawable(0, Color.argb(90, Color.red(raiseColor), Color.green(raiseColor), Color.blue(raiseColor)));
                }
                if (downFlash == null) {
                    int lowerColor = AppNavigation.getAppState().getCurrentDownColor();
                    downFlash = createFlashDrawable(0, Color.argb(90, Color.red(lowerColor), Color.green(lowerColor), Color.blue(lowerColor)));
                }

                // 0 sets the down color and 1 the up color. Only columns 10 and 11 pick a new
                // flash, so other columns keep whatever currentFlash an earlier call left, which
                // is null at first.
                switch (valueChanged) {
                    case 0:
                        if (columnId != null) {
                            if ((columnId == 10) || (columnId == 11)) {
                                currentFlash = downFlash;
                            }
                        }

                        setTextColor(AppNavigation.getAppState().getCurrentDownColor());

                        break;
                    case 1:
                        if (columnId != null) {
                            if ((columnId == 10) || (columnId == 11)) {
                                currentFlash = upFlash;
                            }
                        }

                        setTextColor(AppNavigation.getAppState().getCurrentUpColor());

                        break;
                    default:
                        setTextColor(AppNavigation.getAppState().getTextColor());

                }

                // Every valueChanged other than -1 plays the flash, including values that reach
                // the default branch. Removing pending callbacks first means only the latest flash
                // is reversed, 150 ms after it starts.
                if (valueChanged != -1) {
                    if (currentFlash != null) {
                        if (currentFlash != getBackground()) {
                            setBackgroundDrawable(currentFlash);
                        }
                        currentFlash.resetTransition();

                        currentFlash.startTransition(150);
                        Handler mainHandler = AbstractBaseApplication.mainHandler;
                        mainHandler.removeCallbacks(resetFlashRunnable);
                        mainHandler.postDelayed(resetFlashRunnable, 150);
                    }
                }
            }
        }

        // resetTransition snaps the flash back to its first, transparent layer with no animation.
        if ((textColor == 1) && (context == 1)) {
            if (currentFlash != null) {
                currentFlash.resetTransition();
            }
        }
    }

    /**
     * Picks a background from the sign of the numeric text and sets the matching text color.
     * Double.compare(0, x) is negative for "1.5" (up chart), zero for "0" (neutral placeholder)
     * and positive for "-0.2" and also for "-0", because it ranks -0.0 below 0.0 (down chart).
     * null, "N/A" or text that fails to parse returns null.
     */
    public Drawable createBackground(String text) {
        if ((text == null) || ("N/A".equals(text))) {
            return null;
        }
        final ArrayList raiseColors = AppNavigation.getAppState().getGradientDown().getValues();
        final ArrayList lowerColors = AppNavigation.getAppState().getGradientUp().getValues();

        Drawable upArrow = createGradient(raiseColors);
        Drawable downArrow = createGradient(lowerColors);

        Drawable bunnyChillGhillin = getResources().getDrawable(ResourceIds2.neutralChangeBackground);

        // Insets are 5 dp with the left one doubled; at density 2 that is 20 px on the left and 10
        // px on the other sides. Both gradient charts are drawn at alpha 40 of 255.
        int insetSize = (int) (5 * AbstractBaseApplication.density);
        InsetDrawable upChart = new InsetDrawable(upArrow, insetSize * 2, insetSize, insetSize, insetSize);
        upChart.setAlpha(40);
        InsetDrawable downChart = new InsetDrawable(downArrow, insetSize * 2, insetSize, insetSize, insetSize);
        downChart.setAlpha(40);
        InsetDrawable placeHolder = new InsetDrawable(bunnyChillGhillin, insetSize * 2, insetSize, insetSize, insetSize);

        try {
            int change = Double.compare(0, Double.valueOf(text));
            if (change < 0) {
                setTextColor(AppNavigation.getAppState().getCurrentUpColor());
                return upChart;
            } else if (change > 0) {
                setTextColor(AppNavigation.getAppState().getCurrentDownColor());
                return downChart;
            } else {
                return placeHolder;
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * A value that is null or is the very same object as the "" literal gives "N/A". Otherwise,
     * with fillSpace the value is kept as is; without it, valueColor and a space are appended, so
     * "12.5" with "x" gives "12.5x ". A null valueColor appends the text "null".
     */
    public CharSequence formatText(CharSequence value, boolean fillSpace, String valueColor) {
        CharSequence paddedValue = "N/A";

        if (value != null && "" != value) {

            if (fillSpace) {
                paddedValue = value;
            } else {
                StringBuilder tmp = new StringBuilder();
                tmp.append(value);
                tmp.append(valueColor);
                tmp.append(" ");

                paddedValue = tmp.toString();
            }
        }

        return paddedValue;
    }

    /**
     * Fades the current flash back to its first layer over 200 ms.
     */
    public Runnable resetFlashRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentFlash != null) {
                currentFlash.reverseTransition(200);
            }
        }
    };

    public final Drawable createColorDrawable(int color) {
        ShapeDrawable img = new ShapeDrawable(new RectShape());
        img.getPaint().setColor(color);
        return img;
    }

    /**
     * The layers are from, to, from; with from set to 0, which is transparent, the flash fades in
     * to the tint when started and back out when reversed.
     */
    public final TransitionDrawable createFlashDrawable(int from, int to) {
        Drawable[] array = new Drawable[3];
        array[0] = createColorDrawable(from);
        array[1] = createColorDrawable(to);
        array[2] = createColorDrawable(from);
        return new TransitionDrawable(array);
    }
}
