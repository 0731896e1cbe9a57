package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldefen.ui.views.pagerindicator.IcsLinearLayout;

/**
 * The app's look as views reach it: the running application is the ThemeHost (typefaces, chart
 * style, handler) and these helpers style text views, lists, icons and small built views with it.
 */
public abstract class AppModule {

    /** Pressed, focused and selected share one look. */
    public static final int[][] ACTIVE_STATES = {
            new int[]{android.R.attr.state_pressed},
            new int[]{android.R.attr.state_focused},
            new int[]{android.R.attr.state_selected}};

    // ---- the theme host -------------------------------------------------------------------

    /**
     * The running application, kept once resolved for the helpers that get no context.
     */
    public static ThemeHost current;

    /**
     * The application, which is the ThemeHost.
     */
    public static ThemeHost getThemeHost(Context context) {
        ThemeHost host = (ThemeHost) context.getApplicationContext();
        current = host;
        return host;
    }

    public static ThemeHost themeHostOf(Context context) {
        return getThemeHost(context);
    }

    public static ThemeHost getThemeManager(Context context) {
        return getThemeHost(context);
    }

    public static ThemeHost provideTheme(Context context) {
        return getThemeHost(context);
    }

    public static ThemeHost getTextStyle(Context context) {
        return getThemeHost(context);
    }

    public static ThemeHost resolveTextStyle(Context context) {
        return getThemeHost(context);
    }

    // ---- direction ------------------------------------------------------------------------

    /**
     * Whether the context's configuration lays out right to left.
     */
    public static boolean isRtl(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Right to left only counts when the application declares RTL support.
     */
    public static boolean isRtlSupported(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) != 0
                && isRtl(context);
    }

    // ---- text -----------------------------------------------------------------------------

    /**
     * Regular typeface, when the host has one loaded; the view keeps its own otherwise.
     */
    public static void applyTypeface(TextView view, ThemeHost host) {
        Typeface typeface = host.getTypefaceRegular();
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    /**
     * Regular typeface and the style's text colours.
     */
    public static void applyTextStyle(TextView view, ThemeHost host) {
        applyTypeface(view, host);
        ChartStyle style = host.getPresenter();
        if (style != null) {
            view.setTextColor(createColorList(style, true));
        }
    }

    public static void applyTextAppearance(TextView view, ThemeHost host) {
        applyTextStyle(view, host);
    }

    public static void styleText(TextView view, ThemeHost host) {
        applyTextStyle(view, host);
    }

    public static void styleTextView(TextView view, ThemeHost host) {
        applyTextStyle(view, host);
    }

    public static void applyTheme(TextView view, ThemeHost host) {
        applyTextStyle(view, host);
    }

    public static void applyStyle(TextView view, ThemeHost host) {
        applyTextStyle(view, host);
    }

    /**
     * Titles use the medium typeface. A dialog's title view exists only once the dialog is created: before that
     * (a title set before show()) there is nothing to style.
     */
    public static void styleTitle(TextView view, ThemeHost host) {
        if (view == null) {
            return;
        }
        Typeface typeface = host.getTypefaceMedium();
        if (typeface != null) {
            view.setTypeface(typeface);
        }
        ChartStyle style = host.getPresenter();
        if (style != null) {
            view.setTextColor(createColorList(style, true));
        }
    }

    /**
     * Check boxes and radio buttons: regular typeface and text colours that mark the checked and
     * pressed states with the highlight colour.
     */
    public static void bindTheme(TextView button, ThemeHost host) {
        applyTypeface(button, host);
        ChartStyle style = host.getPresenter();
        if (style != null) {
            button.setTextColor(createColorList(style, false));
        }
    }

    public static void styleRadioButton(TextView button, ThemeHost host) {
        bindTheme(button, host);
    }

    // ---- colours --------------------------------------------------------------------------

    /**
     * Text colours of the style: disabled text at half alpha; unless simple, pressed, selected and
     * checked text in the highlight colour (a focused field's typed text keeps the text colour).
     */
    public static ColorStateList createColorList(ChartStyle style, boolean simple) {
        int normal = style.getTextColor();
        int disabled = (normal & 0x00ffffff) | (((Color.alpha(normal) / 2) & 0xff) << 24);
        if (simple) {
            return new ColorStateList(
                    new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                    new int[]{disabled, normal});
        }
        int active = style.getHighlightColorValue();
        return new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_selected},
                        new int[]{android.R.attr.state_checked},
                        new int[0]},
                new int[]{disabled, active, active, active, normal});
    }

    public static ColorStateList resolveTextColor(ChartStyle style, boolean simple) {
        return createColorList(style, simple);
    }

    public static ColorStateList colorOf(ChartStyle style, boolean simple) {
        return createColorList(style, simple);
    }

    // ---- drawables ------------------------------------------------------------------------

    /**
     * A background in the given colour that shows the theme's highlight colour while pressed,
     * focused or selected.
     */
    public static Drawable createBackground(int color) {
        StateListDrawable background = new StateListDrawable();
        ChartStyle style = current != null ? current.getPresenter() : null;
        if (style != null) {
            for (int[] state : ACTIVE_STATES) {
                background.addState(state, new ColorDrawable(style.getHighlightColorValue()));
            }
        }
        background.addState(new int[0], new ColorDrawable(color));
        return background;
    }

    /**
     * A selector: the colour while pressed, focused or selected, transparent otherwise.
     */
    public static Drawable getDrawable(int selectorColor) {
        StateListDrawable selector = new StateListDrawable();
        for (int[] state : ACTIVE_STATES) {
            selector.addState(state, new ColorDrawable(selectorColor));
        }
        selector.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        return selector;
    }

    /**
     * The drawable tinted with tint1, and a copy tinted with tint2 while pressed, focused or
     * selected.
     */
    public static Drawable tintDrawable(Drawable drawable, int tint1, int tint2) {
        Drawable normal = DrawableUtils2.applyTint(drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable().mutate() : drawable.mutate(), tint1);
        Drawable active = drawable.getConstantState() != null
                ? DrawableUtils2.applyTint(drawable.getConstantState().newDrawable().mutate(), tint2)
                : normal;
        StateListDrawable states = new StateListDrawable();
        for (int[] state : ACTIVE_STATES) {
            states.addState(state, active);
        }
        states.addState(new int[0], normal);
        return states;
    }

    /**
     * A themed background of the given colour (its callers pass the bar, button or footer colour), highlighted while
     * pressed.
     */
    public static Drawable getThemeDrawable(int color) {
        return createBackground(color);
    }

    /**
     * Sets the drawable on the image: tinted with color, and with activeColor while pressed.
     */
    public static void applyImageTint(ImageView image, int drawableId, int color, int activeColor,
                                      Resources resources) {
        image.setImageDrawable(tintDrawable(resources.getDrawable(drawableId), color, activeColor));
    }

    public static void applyTintedIcon(ImageView image, int drawableId, int color, int activeColor,
                                       Resources resources) {
        applyImageTint(image, drawableId, color, activeColor, resources);
    }

    // ---- lists ----------------------------------------------------------------------------

    /**
     * The list takes the style's background, also as cache colour hint so scrolling keeps it.
     */
    public static void applyListStyle(ListView list, ChartStyle style) {
        int background = style.getBackgroundColor();
        list.setBackgroundColor(background);
        list.setCacheColorHint(background);
    }

    public static void styleListView(ListView list, ChartStyle style) {
        applyListStyle(list, style);
    }

    // ---- built views ----------------------------------------------------------------------

    public static TextView createTextView(Context context, CharSequence text, ChartStyle style,
                                          int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(gravity);
        view.setTextColor(createColorList(style, true));
        applyTypeface(view, getThemeHost(context));
        return view;
    }

    public static TextView createLabel(Context context, CharSequence text, ThemeHost host) {
        TextView label = new TextView(context);
        label.setText(text);
        applyTextStyle(label, host);
        return label;
    }

    /**
     * A row of count dots, the selected one in the highlight colour and the others in the text
     * colour at a third of its alpha.
     */
    public static IcsLinearLayout createIndicator(Context context, ChartStyle style, int count,
                                                 int selected) {
        IcsLinearLayout row = new IcsLinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (8 * density);
        int margin = (int) (4 * density);
        int inactive = (style.getTextColor() & 0x00ffffff)
                | (((Color.alpha(style.getTextColor()) / 3) & 0xff) << 24);
        for (int i = 0; i < count; i++) {
            View dot = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == selected ? style.getHighlightColorValue() : inactive);
            dot.setBackgroundDrawable(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(dot, params);
        }
        return row;
    }

    /**
     * A horizontal bar on the style's background that shares its width among count buttons.
     */
    public static IcsLinearLayout createButtonBar(Context context, ChartStyle style, int count) {
        IcsLinearLayout bar = new IcsLinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setWeightSum(count);
        bar.setBackgroundColor(style.getBackgroundColor());
        return bar;
    }
}
