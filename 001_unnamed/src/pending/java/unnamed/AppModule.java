package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.pagerindicator.IcsLinearLayout;

/**
 * The theme of the app's own widgets: where the theme comes from (the application, which is the
 * ThemeHost), and how text views, buttons, lists and drawables take its colours and typefaces.
 * ViewStyles hands its styling calls on to these.
 */
public abstract class AppModule {

    /**
     * The app's theme: the application itself.
     */
    public static ThemeHost getThemeHost(Context context) {
        return (ThemeHost) context.getApplicationContext();
    }

    public static ThemeHost themeHostOf(Context context) {
        return getThemeHost(context);
    }

    public static ThemeHost provideTheme(Context context) {
        return getThemeHost(context);
    }

    public static ThemeHost getThemeManager(Context context) {
        return getThemeHost(context);
    }

    public static ThemeHost resolveTextStyle(Context context) {
        return getThemeHost(context);
    }

    public static ThemeHost getTextStyle(Context context) {
        return getThemeHost(context);
    }

    /**
     * The application as the source of the chart style and the study catalogue.
     */
    public static ThemeSource from(Context context) {
        return (ThemeSource) context.getApplicationContext();
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRtlSupported(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) != 0;
    }

    /**
     * The text colours of the style: one colour when simple, else the style's state colours
     * (pressed, focused, selected, disabled).
     */
    public static ColorStateList createColorList(ChartStyle style, boolean simple) {
        if (simple) {
            return ColorStateList.valueOf(style.getTextColor());
        }
        return ViewStyles.buildStateColors(style);
    }

    public static ColorStateList resolveTextColor(ChartStyle style, boolean simple) {
        return createColorList(style, simple);
    }

    public static ColorStateList colorOf(ChartStyle style, boolean simple) {
        return createColorList(style, simple);
    }

    /**
     * The theme's text colours and regular typeface. Without a style the colours stay; without a
     * typeface the view keeps its own.
     */
    public static void applyTheme(TextView view, ThemeHost theme) {
        ChartStyle style = theme.getPresenter();
        if (style != null) {
            view.setTextColor(createColorList(style, false));
        }
        if (theme.getTypefaceRegular() != null) {
            view.setTypeface(theme.getTypefaceRegular());
        }
    }

    public static void applyStyle(TextView view, ThemeHost theme) {
        applyTheme(view, theme);
    }

    public static void applyTextStyle(TextView view, ThemeHost theme) {
        applyTheme(view, theme);
    }

    public static void styleText(TextView view, ThemeHost theme) {
        applyTheme(view, theme);
    }

    public static void styleTextView(TextView view, ThemeHost theme) {
        applyTheme(view, theme);
    }

    public static void applyTextAppearance(TextView view, ThemeHost theme) {
        applyTheme(view, theme);
    }

    /**
     * Titles take the theme's text colours and its medium typeface.
     */
    public static void styleTitle(TextView view, ThemeHost theme) {
        ChartStyle style = theme.getPresenter();
        if (style != null) {
            view.setTextColor(createColorList(style, false));
        }
        if (theme.getTypefaceMedium() != null) {
            view.setTypeface(theme.getTypefaceMedium());
        }
    }

    public static void applyTypeface(TextView view, ThemeHost theme) {
        if (theme.getTypefaceRegular() != null) {
            view.setTypeface(theme.getTypefaceRegular());
        }
    }

    public static void bindTheme(CompoundButton button, ThemeHost theme) {
        applyTheme(button, theme);
    }

    public static void styleRadioButton(CompoundButton button, ThemeHost theme) {
        applyTheme(button, theme);
    }

    /**
     * Lists take the style's background colour, without a cache colour hint.
     */
    public static void applyListStyle(ListView list, ChartStyle style) {
        if (style == null) {
            return;
        }
        list.setBackgroundColor(style.getBackgroundColor());
        list.setCacheColorHint(0);
    }

    /**
     * The drawable tinted with tint1, and with tint2 while pressed or selected.
     */
    public static Drawable tintDrawable(Drawable from, int tint1, int tint2) {
        Drawable normal = from.getConstantState() != null ? from.getConstantState().newDrawable().mutate() : from.mutate();
        normal.setColorFilter(new PorterDuffColorFilter(tint1, PorterDuff.Mode.SRC_ATOP));
        Drawable active = from.getConstantState() != null ? from.getConstantState().newDrawable().mutate() : from.mutate();
        active.setColorFilter(new PorterDuffColorFilter(tint2, PorterDuff.Mode.SRC_ATOP));
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, active);
        states.addState(new int[]{android.R.attr.state_selected}, active);
        states.addState(StateSet.WILD_CARD, normal);
        return states;
    }

    public static Drawable getThemeDrawable(int drawableId) {
        return AbstractBaseApplication.resources.getDrawable(drawableId);
    }

    /**
     * A background that shows the colour while pressed or selected, and nothing otherwise.
     */
    public static Drawable getDrawable(int color) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
        states.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(color));
        states.addState(StateSet.WILD_CARD, new ColorDrawable(0));
        return states;
    }

    public static Drawable createBackground(int color) {
        return new ColorDrawable(color);
    }

    public static TextView createTextView(Context context, CharSequence text, ChartStyle style, int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(gravity);
        if (style != null) {
            view.setTextColor(createColorList(style, false));
        }
        return view;
    }

    public static TextView createLabel(Context context, CharSequence text, ThemeHost theme) {
        TextView view = new TextView(context);
        view.setText(text);
        applyTheme(view, theme);
        return view;
    }

    /**
     * Tints the image: the colour normally, the selected colour while pressed or selected, and the
     * disabled colour while disabled.
     */
    public static void applyImageTint(ImageView image, int color, int selected, int disabled, Resources resources) {
        ColorStateList tint = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_selected},
                        new int[0]},
                new int[]{disabled, selected, selected, color});
        image.setImageTintList(tint);
    }

    /**
     * A horizontal bar for count buttons of equal weight, with a thin divider of the style's text
     * colour between them.
     */
    public static IcsLinearLayout createButtonBar(Context context, ChartStyle style, int count) {
        IcsLinearLayout bar = new IcsLinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setWeightSum(count);
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(ColorUtils2.withAlpha(style.getTextColor(), 60));
        divider.setSize((int) Math.max(1, AbstractBaseApplication.density), 1);
        bar.setDividerDrawable(divider);
        bar.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        return bar;
    }

    /**
     * A row of count dots, the one at selected in the style's highlight colour and the others in
     * its text colour, faded.
     */
    public static IcsLinearLayout createIndicator(Context context, ChartStyle style, int count, int selected) {
        IcsLinearLayout row = new IcsLinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int size = (int) (8 * AbstractBaseApplication.density);
        int margin = (int) (4 * AbstractBaseApplication.density);
        for (int i = 0; i < count; i++) {
            View dot = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == selected ? style.getHighlightColorValue() : ColorUtils2.withAlpha(style.getTextColor(), 80));
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(dot, params);
        }
        return row;
    }
}
