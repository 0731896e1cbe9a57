/*
 * Card-style button with a title and subtitle whose background switches among four gradient
 * transitions to flash on updates. After inflation it builds the transitions from the app state's
 * gradients, then finds and sizes the title and subtitle views. setState picks a transition, plays
 * it forward for 150 ms and posts a 200 ms reversal on the shared main handler, cancelling any
 * earlier reversal still pending. Its static gradient builders also serve BuySellAbstractView.
 */
package com.veldefen.ui.trading.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppNavigation;
import unnamed.ArgbColorUtils;
import unnamed.DeviceUtils;
import unnamed.ViewIds;

public class BuySellButton extends MaterialCardView {
	public TextView titleView;
	public TextView subtitleView;

	public TransitionDrawable buyDrawable;
	public TransitionDrawable sellDrawable;
	public TransitionDrawable buyDisabledDrawable;
	public TransitionDrawable sellDisabledDrawable;

	public List sellColors = isInEditMode() ? Arrays.asList(Color.RED) :
			AppNavigation.getAppState().getGradientUp().getValues();
	public List buyColors = isInEditMode() ? Arrays.asList(Color.GREEN) :
			AppNavigation.getAppState().getGradientDown().getValues();

	public TransitionDrawable activeDrawable;

	public BuySellButton(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public BuySellButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The title and subtitle children exist only after inflation. setTitle, setSubtitle and
	 * setState rely on initViews having run, so a button that is never inflated from XML leaves
	 * them null.
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	/**
	 * buyDrawable fades the buy gradient to its +20 copy, and sellDrawable fades the buy
	 * highlights to the buy gradient. buyDisabledDrawable and sellDisabledDrawable do the same
	 * with the sell colours.
	 */
	private void initViews() {
		final ArrayList buyColors = buildBuyColors();
		final ArrayList buyHighlights = buildBuyHighlights();
		buyDrawable = createTransition(this.buyColors, buyColors);
		sellDrawable = createTransition(buyHighlights, this.buyColors);

		final ArrayList sellColors = buildSellColors();
		final ArrayList sellHighlights = buildSellHighlights();

		buyDisabledDrawable = createTransition(this.sellColors, sellColors);
		sellDisabledDrawable = createTransition(sellHighlights, this.sellColors);

		titleView = findViewById(ViewIds.title);
		// Sizes are in dp scaled by density; for example, at density 2.0 the title is at least 60
		// px and the subtitle spans 80 to 96 px.
		titleView.setMinHeight((int) (30 * AbstractBaseApplication.density));
		titleView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		subtitleView = findViewById(ViewIds.subtitle);
		subtitleView.setSingleLine(true);
		subtitleView.setMinHeight((int) (40 * AbstractBaseApplication.density));
		subtitleView.setMaxHeight((int) (48 * AbstractBaseApplication.density));

		DeviceUtils.applyDefaultStyle(titleView);
		DeviceUtils.applyDefaultTheme(subtitleView);
	}

	/**
	 * Darkens each buy colour by a brightness shift of -40, then sets alpha 150, for the
	 * translucent starting layer.
	 */
	public final ArrayList buildBuyHighlights() {
		final ArrayList highlights = new ArrayList();
		for (int i = 0; i < buyColors.size(); i++) {
			highlights.add(ArgbColorUtils.withAlpha(ArgbColorUtils.adjustBrightness((Integer) buyColors.get(i),
					-40), 150));
		}

		return highlights;
	}

	public final ArrayList buildSellHighlights() {
		final ArrayList highlights = new ArrayList();
		for (int i = 0; i < sellColors.size(); i++) {
			highlights.add(ArgbColorUtils.withAlpha(ArgbColorUtils.adjustBrightness((Integer) sellColors.get(i),
					-40), 150));
		}

		return highlights;
	}

	/**
	 * Applies a brightness shift of 20 whichever theme is active.
	 */
	public final ArrayList buildBuyColors() {
		final ArrayList buyColors = new ArrayList();
		for (int i = 0; i < this.buyColors.size(); i++) {
			if (AppNavigation.getAppState().isDark()) {
				buyColors.add(ArgbColorUtils.adjustBrightness((Integer) this.buyColors.get(i), 20));
			} else {
				buyColors.add(ArgbColorUtils.adjustBrightness((Integer) this.buyColors.get(i), 20));
			}
		}
		return buyColors;
	}


	public final ArrayList buildSellColors() {
		final ArrayList sellColors = new ArrayList();
		for (int i = 0; i < this.sellColors.size(); i++) {
			if (AppNavigation.getAppState().isDark()) {
				sellColors.add(ArgbColorUtils.adjustBrightness((Integer) this.sellColors.get(i), 20));
			} else {
				sellColors.add(ArgbColorUtils.adjustBrightness((Integer) this.sellColors.get(i), 20));
			}
		}
		return sellColors;
	}

	/**
	 * Each element must be an Integer colour, or the cast throws. The corner radius is 5 dp, for
	 * example 10 px at density 2.0.
	 */
	public static Drawable createSmallGradient(List colors) {
		int[] colorsArray = new int[colors.size()];
		for (int i = 0; i < colors.size(); i++) {
			colorsArray[i] = (Integer) colors.get(i);
		}

		final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colorsArray);
		gradientDrawable.setCornerRadius(5 * AbstractBaseApplication.density);
		return gradientDrawable;
	}

	/**
	 * Same gradient as createSmallGradient but with an 8 dp corner radius.
	 */
	public static Drawable createLargeGradient(List colors) {
		int[] colorsArray = new int[colors.size()];
		for (int i = 0; i < colors.size(); i++) {
			colorsArray[i] = (Integer) colors.get(i);
		}

		final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colorsArray);
		gradientDrawable.setCornerRadius(8 * AbstractBaseApplication.density);
		return gradientDrawable;
	}

	/**
	 * Layers are top, bottom, top, so a forward transition moves from the top colours to the
	 * bottom ones.
	 */
	public TransitionDrawable createTransition(final List top, final List bottom) {
		return new TransitionDrawable(new Drawable[]{createSmallGradient(top), createSmallGradient(bottom), createSmallGradient(top)});
	}

	public TextView getSubtitleView() {
		return subtitleView;
	}

	/**
	 * Maps the two flags onto four drawables: active and isBuy gives buyDrawable; active alone
	 * gives sellDrawable; isBuy alone gives buyDisabledDrawable; neither gives
	 * sellDisabledDrawable.
	 */
	public void setState(boolean active, boolean isBuy) {

		if (active) {
			if (isBuy) {
				activeDrawable = buyDrawable;
			} else {
				activeDrawable = sellDrawable;
			}
		} else {
			if (isBuy) {
				activeDrawable = buyDisabledDrawable;
			} else {
				activeDrawable = sellDisabledDrawable;
			}
		}

		if (activeDrawable != getBackground()) {
			setBackground(activeDrawable);
		}

		activeDrawable.resetTransition();
		activeDrawable.startTransition(150);
		final Handler mainHandler = AbstractBaseApplication.mainHandler;
		// Cancels any earlier pending reversal so the fade back runs once, 150 ms after the last
		// call.
		mainHandler.removeCallbacks(resetRunnable);
		mainHandler.postDelayed(resetRunnable, 150);
	}

	/**
	 * Runs on the main handler and reverses the drawable that is current at that moment.
	 */
	public Runnable resetRunnable = new Runnable() {
		@Override
		public void run() {
			if (activeDrawable != null) {
				activeDrawable.reverseTransition(200);
			}
		}
	};


	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public String getSubtitleText() {
		return subtitleView.getText().toString();
	}

	/**
	 * Both title and subtitle take the palette's text colour, but only when a palette is set;
	 * otherwise their existing colours remain.
	 */
	public void setSubtitle(CharSequence subtitle) {
		subtitleView.setText(subtitle);

		if (AppNavigation.getAppState().getPalette() != null) {
			subtitleView.setTextColor(AppNavigation.getAppState().getPalette().getTextColor());
			titleView.setTextColor(AppNavigation.getAppState().getPalette().getTextColor());
		}
	}
}
