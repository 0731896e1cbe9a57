/*
 * Static helpers that style views from a ChartStyle or the app state: color state lists,
 * state-dependent and tinted drawables, text styling, buttons, and a pager layout with tabs above
 * the pages. Several methods only forward to AppModule. createPagerLayout and createTabLayout work
 * as a pair: the tab layout gets a fixed id, and the pager is laid out below that id and above the
 * footer view.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloButton;
import com.veldefen.ui.views.ViewPager_;
import com.veldefen.ui.views.pagerindicator.IcsLinearLayout;

public abstract class ViewStyles {

	/**
	 * The state sets are checked in order and the first match picks the color; the empty set,
	 * placed last, covers any state not listed. The disabled color is the normal color with its
	 * brightness adjusted by -45.
	 */
	public static ColorStateList buildStateColors(ChartStyle ctx) {
		int normal = ctx.getLevelCount();
		int disabled = ArgbColorUtils.adjustBrightness(normal, -45);

		ColorStateList copy = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_focused }, new int[] { android.R.attr.state_selected }, new int[] { android.R.attr.state_enabled },
				new int[] { -android.R.attr.state_enabled }, new int[0] }, new int[] { normal, normal, ctx.getLevelCount(), normal, disabled, normal });
		return copy;
	}

	public static ColorStateList createDefaultColorList(ChartStyle ctx) {
		return AppModule.createColorList(ctx, false);
	}

	public static ColorStateList createColorList(ChartStyle ctx, boolean simple) {
		return AppModule.createColorList(ctx, simple);
	}

	@SuppressWarnings("deprecation")
	public static View createPagerLayout(ViewPager_ pager, ViewGroup parent) {
		ChartStyle ctx = AbstractBaseApplication.getSessionOrDefault();
		LayoutInflater inflate = LayoutInflater.from(pager.getContext());

		// The tabs are built first so that their id, set in createTabLayout, exists when the BELOW
		// rule is placed on the pager.
		View tabHost = ViewStyles.createTabLayout(inflate, parent, pager);

		RelativeLayout layout = (RelativeLayout) inflate.inflate(LayoutIds.pagerContainer, parent, false);
		
		layout.setBackgroundColor(ctx.getDecimals());
		
		tabHost.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params2.addRule(RelativeLayout.BELOW, tabHost.getId());
		params2.addRule(RelativeLayout.ABOVE, ViewIds.pagerFooter);

		pager.setLayoutParams(params2);

		layout.addView(tabHost);
		layout.addView(pager);

        // Because this call comes after the earlier one, this is the background color the layout
        // keeps.
        layout.setBackgroundColor(ctx.getSizeConfigH());

		return layout;
	}
	

	
	/**
	 * Loads the resource twice so that each copy can be tinted separately. The normal tint goes to
	 * the copy used for the empty state set, and the selected tint goes to the copy layered twice
	 * for the pressed, focused and selected states.
	 */
	public static Drawable createStateDrawable(int myBg, int normal, int selected) {
		Drawable single = AbstractBaseApplication.resources.getDrawable(myBg);
		single = DrawableUtils.applyTint(single, normal);

		Drawable twofold = AbstractBaseApplication.resources.getDrawable(myBg);
		twofold = DrawableUtils.applyTint(twofold, selected);

		TintedStateDrawable background = new TintedStateDrawable(normal, selected);
		LayerDrawable pressed = new LayerDrawable(new Drawable[] { twofold, twofold });
		LayerDrawable select = new LayerDrawable(new Drawable[] { twofold, twofold });
		LayerDrawable focused = new LayerDrawable(new Drawable[] { twofold, twofold });

		background.addState(new int[] { android.R.attr.state_pressed }, pressed);
		background.addState(new int[] { android.R.attr.state_focused }, focused);
		background.addState(new int[] { android.R.attr.state_selected }, select);
		background.addState(new int[] {}, single);
		return background;
	}

	@SuppressWarnings("deprecation")
	public static Drawable getPrimaryDrawable(ChartStyle ctx, Resources resources) {
		Drawable back2;
		try {
			// A dark style picks primaryDark, and a light or null style picks primaryLight. If the
			// resource is missing, secondaryDark tinted with the style's text color is used
			// instead.
			if (ctx != null && ctx.isDark()) {
				back2 = resources.getDrawable(DrawableIds.primaryDark);
			} else {
				back2 = resources.getDrawable(DrawableIds.primaryLight);
			}
		} catch (Resources.NotFoundException ex) {
			back2 = DrawableUtils.createTintedDrawable(DrawableIds.secondaryDark, ctx.getTextColor());
		}
		return back2;
	}

	@SuppressWarnings("deprecation")
	public static Drawable getSecondaryDrawable(ChartStyle ctx, Resources resources) {
		Drawable back2;
		try {
			// Makes the same choice as getPrimaryDrawable, using the secondary resources, with the
			// same fallback.
			if (ctx != null && ctx.isDark()) {
				back2 = resources.getDrawable(DrawableIds.secondaryDark);
			} else {
				back2 = resources.getDrawable(DrawableIds.secondaryLight);
			}
		} catch (Resources.NotFoundException ex) {
			back2 = DrawableUtils.createTintedDrawable(DrawableIds.secondaryDark, ctx.getTextColor());
		}
		return back2;
	}

	public static Drawable createTintedDrawable(int resId, int tint1, int tint2) {
		Drawable resource = AbstractBaseApplication.resources.getDrawable(resId);
		return ViewStyles.tintDrawable(resource, tint1, tint2);
	}

	/**
	 * Shows the resource in the image, tinted as createTintedDrawable tints it.
	 */
	public static void setTintedImage(ImageView image, int resId, int tint1, int tint2) {
		image.setImageDrawable(createTintedDrawable(resId, tint1, tint2));
	}

	public static Drawable tintDrawable(Drawable from, int tint1, int tint2) {
		return AppModule.tintDrawable(from, tint1, tint2);
	}

	public static Drawable getThemeDrawable(int drawableID) {
		return AppModule.getThemeDrawable(drawableID);
	}

	public static boolean isRtl() {
		boolean rtl = false;
		// Right-to-left is reported only in debuggable builds whose locale lays text out right to
		// left; every other build returns false.
		if (AbstractBaseApplication.isDebuggable) {
			if (TextUtils.getLayoutDirectionFromLocale(AppNavigation.locale) == View.LAYOUT_DIRECTION_RTL) {
				rtl = true;
			}
		}
		return rtl;
	}

	public static TextView createTextView(Context ctx, CharSequence text, ChartStyle cs, int gravity) {
		return AppModule.createTextView(ctx, text, cs, gravity);
	}

	public static IcsLinearLayout createIndicator(Context context, ChartStyle ctx, int count, int selected) {
		return AppModule.createIndicator(context, ctx, count, selected);
	}

	public static HoloButton createButton(Context context, CharSequence label) {
		// Wrapping the context applies the holoButton style to the button's attributes when the
		// button is constructed.
		ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, StyleIds.holoButton);
		HoloButton button = new HoloButton(themeWrapper);
		button.setStyle(0);
		button.setText(label);
		return button;
	}

	public static int makeMeasureSpec(int howMany, int howMuch) {
		// The first argument is passed as the size and the second as the mode.
		return View.MeasureSpec.makeMeasureSpec(howMany, howMuch);
	}

	public static TextView createLabel(Context ctx, CharSequence string) {
		return AppModule.createLabel(ctx, string, AppModule.resolveTextStyle(ctx));
	}

	@SuppressWarnings("deprecation")
	public static void applyTextStyle(TextView label) {
		label.setTextColor(AppNavigation.getAppState().getTextColor());
		// setTextSize with one argument takes scaled pixels, so with a density of 2 the size is 28
		// on a tablet and 20 on a phone.
		if (AbstractBaseApplication.isTablet) {
			label.setTextSize(14 * AbstractBaseApplication.density);
		} else {
			label.setTextSize(10 * AbstractBaseApplication.density);
		}
		// Falls back to the platform bold typeface when the app has none loaded.
		if (AbstractBaseApplication.getBoldTypeface() != null) {
			label.setTypeface(AbstractBaseApplication.getBoldTypeface());
		} else {
			label.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}
	
	public static void applyDefaultTheme(TextView label) {
		// A null label is ignored.
		if (label == null) {
			return;
		}
		AppModule.applyTheme(label, AppModule.resolveTextStyle(label.getContext()));
	}

	public static void applyDefaultStyle(TextView label) {
		AppModule.applyStyle(label, AppModule.resolveTextStyle(label.getContext()));
	}
	
	public static void applyImageTint(ImageView image, int color, int selected, int disabled) {
		AppModule.applyImageTint(image, color, selected, disabled, AbstractBaseApplication.resources);
	}
	
	public static void applyListStyle(ListView list) {
		AppModule.applyListStyle(list, AppNavigation.getAppState());
	}
	
	public static View createTabLayout(LayoutInflater inf, ViewGroup tabRoot, ViewPager_ host) {
		ChartStyle ctx = AbstractBaseApplication.getSessionOrDefault();
		TabLayout layout = (TabLayout) inf.inflate(LayoutIds.tabLayout, tabRoot, false);
		layout.setId(ViewIds.tabs);

		// Unselected tab text uses the highlight color, and selected tab text uses the fill color,
		// which the indicator shares.
		layout.setTabTextColors(ctx.getHighlightColorValue(),ctx.getFillColorValue());
		layout.setSelectedTabIndicatorColor(ctx.getFillColorValue());
		layout.setTabGravity(TabLayout.GRAVITY_FILL);
		// setupWithViewPager builds the tabs from the pager's adapter, so the typeface is applied
		// afterwards to reach those tabs.
		layout.setupWithViewPager(host);
		ViewPager_.applyTabTypeface(layout);

		return layout;
	}
}
