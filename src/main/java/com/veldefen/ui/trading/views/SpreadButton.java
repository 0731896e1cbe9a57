/*
 * Card that shows the spread value for the trading row. After inflation it binds its price text
 * view, applies the default theme and sets a gradient background whose two stops share one color.
 * setPrice then writes the text and reapplies the palette's text color on every call.
 */
package com.veldefen.ui.trading.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppNavigation;
import unnamed.ArgbColorUtils;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class SpreadButton extends MaterialCardView {

	public Drawable backgroundDrawable;
	public TextView priceView;

	public SpreadButton(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public SpreadButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void initViews() {
		priceView = (TextView) findViewById(ViewIds.spreadPrice);
		ViewStyles.applyDefaultTheme(priceView);

		List<Integer> colorStateList = new ArrayList<>();
		colorStateList.add(ArgbColorUtils.parseColor("888888"));
		colorStateList.add(ArgbColorUtils.parseColor("888888"));

		backgroundDrawable = BuySellButton.createLargeGradient(colorStateList);
		setBackground(backgroundDrawable);

	}

	/**
	 * Needs onFinishInflate to have run, since priceView is bound there. The palette is read on
	 * each call, so a palette change shows with the next price.
	 */
	public void setPrice(CharSequence price) {

		priceView.setText(price);
		priceView.setTextColor(AppNavigation.getAppState().getPalette().getTextColor());

	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
