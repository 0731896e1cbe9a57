/*
 * Abstract layout that shows a buy and a sell price button around a value view, formats price
 * text, and tints the buttons with gradients built from the app state's up and down colour lists.
 * Subclasses implement updateState to push a quote into the buttons. setSide stores the order side
 * and then either re-runs updateState with the last quote or restores the default background. Each
 * inner BuySellTextView builds four TransitionDrawables when constructed and flashes one of them
 * on setState. ViewWrapper hosts one child view over a tinted background, and its height drives
 * getBaseline.
 */
package com.veldefen.ui.trading.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ArgbColorUtils;
import unnamed.EntitlementChecker;
import unnamed.AppNavigation;
import unnamed.DeviceUtils;
import unnamed.PriceFormatter;
import unnamed.Quote2;
import unnamed.ResourceIds2;
import unnamed.SideQuotes;
import unnamed.StringRes;

public abstract class BuySellAbstractView extends RelativeLayout {

	public interface OrderSideListener {
		/**
		 * @param side order side
		 */
		boolean onSideSelected(OrderSide side);
	}

	public boolean buyHighlighted;
	public boolean sellHighlighted;
	public BuySellTextView buyButton, sellButton;
	public TextView valueView;
	public Quote2 currentOrder;
	public boolean centered = true;
	public OrderSideListener sideListener;
	public boolean visible = true;
	public Drawable defaultDrawable, altDrawable;
	public ViewWrapper wrapperView;
	/**
	 * In edit mode (layout preview) a one-colour list is used instead of the app state. Otherwise
	 * sell colours come from the up gradient and buy colours from the down gradient. These
	 * initialisers run before any constructor body.
	 */
	public List sellColors = isInEditMode() ? Arrays.asList(Color.RED)
			: AppNavigation.getAppState().getGradientUp().getValues();
	public List buyColors = isInEditMode() ? Arrays.asList(Color.GREEN)
			: AppNavigation.getAppState().getGradientDown().getValues();
	public boolean darkMode = DeviceUtils.isRtl();
	public String placeholderText;
	public boolean animated = true;
	public OrderSide side = OrderSide.BUY;
	public EntitlementChecker quoteProvider;

	/**
	 * Each constructor reads the placeholder string that formatText compares against. The first
	 * three also fetch quoteProvider from the application's current session, so the application
	 * context must be an AbstractBaseApplication or the cast throws ClassCastException.
	 */
	public BuySellAbstractView(Context context) {
		super(context);
		placeholderText = getContext().getResources().getString(StringRes.placeholder);
		quoteProvider = ((AbstractBaseApplication) context.getApplicationContext()).getCurrentSession().getMarketData();
	}

	public BuySellAbstractView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		placeholderText = getContext().getResources().getString(StringRes.placeholder);
		quoteProvider = ((AbstractBaseApplication) context.getApplicationContext()).getCurrentSession().getMarketData();
	}

	public BuySellAbstractView(Context context, AttributeSet attrs) {
		super(context, attrs);
		placeholderText = getContext().getResources().getString(StringRes.placeholder);
		quoteProvider = ((AbstractBaseApplication) context.getApplicationContext()).getCurrentSession().getMarketData();
	}

	public BuySellAbstractView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		placeholderText = getContext().getResources().getString(StringRes.placeholder);
	}

	/**
	 * Subclasses render a quote here. setSide passes isLevel2 as true when the quote's source is a
	 * SideQuotes.
	 */
	public abstract void updateState(Quote2 order, boolean isBid, boolean isTradable, boolean isLevel2);

	public void setAmountText(TextView view, String text, int decimals, boolean levelTwoData) {
		final SpannableString spanned = formatText(text, decimals, levelTwoData);

		view.setText(spanned);
	}

	/**
	 * Text equal to the placeholder is re-read from resources and styled as a header. Zoomed text
	 * gets superscript decimals when centered and span-based decimals otherwise. Any other text is
	 * header-styled; for example, zoomed=false returns styleHeader(text) whatever centered is.
	 */
	public SpannableString formatText(String text, int decimals, boolean zoomed) {
		if (placeholderText.equals(text)) {
			return PriceFormatter.styleHeader(getResources().getString(StringRes.placeholder));
		} else {
			if (zoomed) {
				if (centered) {
					return PriceFormatter.formatPriceSuperscript(text, decimals) ;
				} else {
					return PriceFormatter.formatPriceSpans(text, decimals);
				}
			} else {
				return PriceFormatter.styleHeader(text);
			}
		}
	}

	/**
	 * An enabled view parses text as a double and calls setState with true for zero or more and
	 * false for negative; for example, "-0.5" gives setState(false, animate). Unparsable text and
	 * "NaN" match no branch, so the background stays as it is. A disabled view gets
	 * defaultDrawable.
	 */
	public void updateTint(BuySellTextView view, String text, boolean animate) {
		if (view.isEnabled()) {
			try {
				double val = Double.parseDouble(text);
				if (val >= 0) {
					view.setState(true, animate);
				} else if (val < 0) {
					view.setState(false, animate);
				}
			} catch (NumberFormatException ignored) {
			}
		} else {
			view.setBackgroundDrawable(defaultDrawable);
		}
	}

	/**
	 * Unboxes each element as Integer into an int array, so a non-Integer element throws
	 * ClassCastException. Unlike BuySellButton's helpers, it sets no corner radius.
	 */
	public Drawable createGradient(List colors) {
		int[] colorsArray = new int[colors.size()];
		for (int i = 0; i < colors.size(); i++) {
			colorsArray[i] = (Integer) colors.get(i);
		}
		return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colorsArray);
	}

	public void setBuyHighlight(boolean state) {
		buyHighlighted = state;
	}

	public void setSellHighlight(boolean state) {
		sellHighlighted = state;
	}

	/**
	 * Walks the tree depth-first and toggles only leaves; nested groups themselves are not
	 * toggled. A BuySellTextView leaf is made non-clickable and keeps its enabled state, while any
	 * other leaf follows enabled.
	 */
	public final void setEnabledRecursive(boolean enabled, View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setEnabledRecursive(enabled, ((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof BuySellTextView) {
			view.setClickable(false); //Buy/sell text views are never clickable, whatever the enabled state.
		} else {
			view.setEnabled(enabled);
		}
	}

	/**
	 * The flag is stored even while hidden, so later formatText calls still choose between
	 * superscript and spans. The gravity change and relayout happen only while visible, and they
	 * need buyButton, sellButton and valueView to be set by then.
	 */
	public void setCentered(boolean centered) {
		this.centered = centered;
		if (visible) {
			if (!centered) {
				sellButton.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				buyButton.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			} else {
				sellButton.setGravity(Gravity.CENTER);
				buyButton.setGravity(Gravity.CENTER);

			}
			valueView.requestLayout();
		}
	}

	/**
	 * Only the current side's button is reset; the other button keeps its background.
	 */
	public void resetBackground() {
		if (side == OrderSide.BUY) {
			buyButton.setBackgroundDrawable(defaultDrawable);
		} else {
			sellButton.setBackgroundDrawable(defaultDrawable);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setEnabledRecursive(enabled, this);
	}

	/**
	 * Height minus wrapper height; for example, a 120 px view with a 40 px wrapper gives a
	 * baseline of 80. Without a wrapper, the RelativeLayout default applies.
	 */
	@Override
	public int getBaseline() {
		if (wrapperView == null) {
			return super.getBaseline();
		}

		return getMeasuredHeight() - wrapperView.getMeasuredHeight();
	}

	/**
	 * Non-static so that it can read the outer view's buyColors and sellColors. Those lists are
	 * already set once the outer constructor has run.
	 */
	public class BuySellTextView extends AppCompatTextView {

		public TransitionDrawable activeDrawable;
		public TransitionDrawable buyActiveDrawable, buyInactiveDrawable;
		public TransitionDrawable sellActiveDrawable, sellInactiveDrawable;

		public BuySellTextView(Context context) {
			super(context);
			initTransitions();
		}

		/**
		 * Each local list shadows an outer field, so the outer lists are named with
		 * BuySellAbstractView.this. The active pair fades from the theme gradient to its shifted
		 * copy, and the inactive pair fades from the translucent highlight to the theme gradient.
		 */
		private void initTransitions() {
			final ArrayList buyColors = buildBuyColors();
			final ArrayList buyHighlights = buildBuyHighlights();
			buyActiveDrawable = createTransition(BuySellAbstractView.this.buyColors, buyColors);
			buyInactiveDrawable = createTransition(buyHighlights, BuySellAbstractView.this.buyColors);

			final ArrayList sellColors = buildSellColors();
			final ArrayList sellHighlights = buildSellHighlights();

			sellActiveDrawable = createTransition(BuySellAbstractView.this.sellColors, sellColors);
			sellInactiveDrawable = createTransition(sellHighlights, BuySellAbstractView.this.sellColors);
		}

		/**
		 * Shifts each colour's brightness by -60 in dark theme and by +60 otherwise, keeping the
		 * list order.
		 */
		private ArrayList buildSellColors() {
			final ArrayList sellColors = new ArrayList();
			for (int i = 0; i < BuySellAbstractView.this.sellColors.size(); i++) {
				if (AppNavigation.getAppState().isDark()) {
					sellColors.add(ArgbColorUtils.adjustBrightness((Integer) BuySellAbstractView.this.sellColors.get(i), -60));
				} else {
					sellColors.add(ArgbColorUtils.adjustBrightness((Integer) BuySellAbstractView.this.sellColors.get(i), 60));
				}
			}
			return sellColors;
		}

		private ArrayList buildBuyColors() {
			final ArrayList buyColors = new ArrayList();
			for (int i = 0; i < BuySellAbstractView.this.buyColors.size(); i++) {
				if (AppNavigation.getAppState().isDark()) {
					buyColors.add(ArgbColorUtils.adjustBrightness((Integer) BuySellAbstractView.this.buyColors.get(i), -60));
				} else {
					buyColors.add(ArgbColorUtils.adjustBrightness((Integer) BuySellAbstractView.this.buyColors.get(i), 60));

				}
			}
			return buyColors;
		}

		/**
		 * No local shadows buyColors here, so it resolves to the outer field. Each colour gets
		 * brightness -40 and alpha 150.
		 */
		private ArrayList buildBuyHighlights() {
			final ArrayList highlights = new ArrayList();
			for (int i = 0; i < buyColors.size(); i++) {
				highlights.add(ArgbColorUtils.withAlpha(ArgbColorUtils.adjustBrightness((Integer) buyColors.get(i), -40), 150));
			}

			return highlights;
		}

		private ArrayList buildSellHighlights() {
			final ArrayList highlights = new ArrayList();
			for (int i = 0; i < sellColors.size(); i++) {
				highlights.add(ArgbColorUtils.withAlpha(ArgbColorUtils.adjustBrightness((Integer) sellColors.get(i), -40), 150));
			}

			return highlights;
		}

		/**
		 * Layers are top, bottom, top, each a small rounded gradient from BuySellButton.
		 */
		private TransitionDrawable createTransition(final List top, final List bottom) {
			return new TransitionDrawable(new Drawable[]{BuySellButton.createSmallGradient(top),
					BuySellButton.createSmallGradient(bottom), BuySellButton.createSmallGradient(top)});
		}

		/**
		 * Maps the two flags onto four drawables: active and isBuy gives buyActiveDrawable; active
		 * alone gives buyInactiveDrawable; isBuy alone gives sellActiveDrawable; neither gives
		 * sellInactiveDrawable.
		 */
		public void setState(boolean active, boolean isBuy) {
			if (active) {
				if (isBuy) {
					activeDrawable = buyActiveDrawable;
				} else {
					activeDrawable = buyInactiveDrawable;
				}
			} else {
				if (isBuy) {
					activeDrawable = sellActiveDrawable;
				} else {
					activeDrawable = sellInactiveDrawable;
				}
			}

			if (activeDrawable != getBackground()) {
				setBackgroundDrawable(activeDrawable);
			}

			// Rewinds the drawable so each call replays the 150 ms forward fade from the first
			// layer.
			activeDrawable.resetTransition();
			activeDrawable.startTransition(150);
			final Handler mainHandler = AbstractBaseApplication.mainHandler;
			// Cancels this view's pending reversal before posting a new one. Rapid updates
			// therefore end with a single 200 ms fade back, 150 ms after the last call.
			mainHandler.removeCallbacks(resetRunnable);
			mainHandler.postDelayed(resetRunnable, 150);
		}

		/**
		 * Reverses whichever drawable is current when it runs, so if setState switched drawables
		 * in the meantime, the newest one fades back.
		 */
		public Runnable resetRunnable = new Runnable() {
			@Override
			public void run() {
				if (activeDrawable != null) {
					activeDrawable.reverseTransition(200);
				}
			}
		};
	}

	/**
	 * Static, so it needs no outer view. Its child is detached from any earlier parent before
	 * being added.
	 */
	public static class ViewWrapper extends FrameLayout {
		public View wrappedView;

		public ViewWrapper(Context context, View wrappedView) {
			super(context);

			this.wrappedView = wrappedView;
			applyBackground();
		}

		public final void applyBackground() {
			Drawable drawable = AbstractBaseApplication.resources.getDrawable(ResourceIds2.drawableLowerX1);

			// The multiply colour's RGB is zero, so each pixel's RGB becomes the accent colour
			// while the drawable's own alpha is kept.
			final LightingColorFilter filter = new LightingColorFilter(0xff000000, AppNavigation.getAppState().getAccentColor());
			drawable.setColorFilter(filter);

			setBackgroundDrawable(drawable);

			if (wrappedView == null) {
				return;
			}

			// Detaching first is required because addView throws IllegalStateException for a child
			// that already has a parent.
			if (wrappedView.getParent() instanceof ViewGroup) {
				((ViewGroup) wrappedView.getParent()).removeView(wrappedView);
			}

			addView(wrappedView);
		}

	}

	/**
	 * visible also gates setCentered's gravity changes. GONE removes the wrapper from layout, not
	 * just from view.
	 */
	public void setWrapperVisible(boolean wrapperVisible) {
		visible = wrapperVisible;

		if (wrapperView != null) {
			wrapperView.setVisibility(wrapperVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * A last quote with a source is re-rendered with bid and tradable both true, and with level-2
	 * set when the source is a SideQuotes. Otherwise only the new side's button is reset.
	 */
	public void setSide(OrderSide side) {
		this.side = side;
		if (currentOrder != null && currentOrder.getSource() != null) {
			updateState(currentOrder, true, true, currentOrder.getSource() instanceof SideQuotes);
		} else {
			resetBackground();
		}
	}

	public void setSideListener(OrderSideListener sideListener) {
		this.sideListener = sideListener;
	}

	public void setAnimated(final boolean animated) {
		this.animated = animated;
	}
}
