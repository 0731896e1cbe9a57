/*
 * Shows one tappable button per analysis period for the current quote, each marked with a tinted
 * icon for its trend, laid out in a single horizontal row. Outside the layout editor, init creates
 * a TrendListPresenter that loads the latest trends on setSymbol and later pushes updates through
 * onTrendItem. Both paths go through addTrendItem, which reuses the button whose wrapper id
 * matches the period or inserts a new one in period order. The subscription follows the window: it
 * starts on attach and stops on detach. A tap passes the AnalysisDetail stored in the button's tag
 * to the QuoteListener.
 */
package com.veldefen.ui.nfta.analysis;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.nfta.Trend;
import com.veldefen.ui.views.HoloButton;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.AnalysisDetail;
import unnamed.AnalysisUtils;
import unnamed.AppNavigation;
import unnamed.BaseTradingSession;
import unnamed.DrawableUtils;
import unnamed.Quote2;
import unnamed.QuoteListener;
import unnamed.ResourceIds2;
import unnamed.StyleIds2;
import unnamed.StyleableIds;

public class AnalysesTrendsView extends LinearLayout implements TrendListPresenter.TrendItemListener, View.OnClickListener {
	/**
	 * Read from the XML attribute in init, defaulting to false when no attributes are given.
	 */
	public boolean showIcons;
	public int horizontalPadding;
	public int drawablePadding;
	/**
	 * 48dp converted to pixels, e.g. density 2.0 gives 96; used as the row height once the first
	 * item is added.
	 */
	public final int rowHeight = (int) (AbstractBaseApplication.density * 48.0F);

	public TrendListPresenter presenter;
	public Drawable strongBearishIcon;
	public Drawable bearishIcon;
	public Drawable neutralIcon;
	public Drawable bullishIcon;
	public Drawable strongBullishIcon;
	public QuoteListener clickListener;

	public AnalysesTrendsView(Context context) {
		super(context);
		init(null);
	}

	public AnalysesTrendsView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public AnalysesTrendsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	public AnalysesTrendsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	/**
	 * Looks up a string resource named "analyses_" plus the period, e.g. period 3 looks for
	 * "analyses_3"; returns null when no such resource exists in the app package.
	 */
	public static String getAnalysisLabel(Context context, int period) {
		Resources resources = context.getResources();
		String name = "analyses_" + period;
		int id = resources.getIdentifier(name, "string", context.getPackageName());
		if (id != 0) {
			return resources.getString(id);
		}
		return null;
	}

	@Override
	public void onTrendItem(AnalysisDetail item) {
		addTrendItem(item);
	}

	// Layout-editor preview
	public final void populatePreview() {
		// Adds four TextViews with ids 1 to 4 and labels for periods 0 to 3, so the editor shows a
		// sample row without a session or presenter.
		Resources resources = getContext().getResources();
		Drawable icon = resources.getDrawable(ResourceIds2.ic_trend_bearish);
		int editModeDimension = (int) (resources.getDisplayMetrics().density * 16.0F);
		icon.setBounds(0, 0, editModeDimension, editModeDimension);
		for (int i = 0; i < 4; i++) {
			TextView item = new TextView(getContext());
			item.setId(i + 1);
			item.setText(getAnalysisLabel(getContext(), i));
			item.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			addView(item);
		}
	}

	/**
	 * Builds an uppercased, centered, transparent button styled by the theme wrapper; this view
	 * handles its clicks and reads the tag set by applyTrendIcon.
	 */
	public final Button createButton(int period) {
		ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), StyleIds2.buttonStyle);
		HoloButton button = new HoloButton(wrapper);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(this);
		button.setText(AnalysisUtils.getAnalysisLabel(getContext(), period, true).toUpperCase(Locale.ROOT));
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		button.setGravity(Gravity.CENTER);
		// Labels longer than four characters, e.g. five letters, get no horizontal padding so they
		// take less width; shorter ones get horizontalPadding on each side.
		if (button.getText().length() > 4) {
			button.setPadding(0, 0, 0, 0);
		} else {
			button.setPadding(horizontalPadding, 0, horizontalPadding, 0);
		}
		button.setCompoundDrawablePadding(drawablePadding);
		return button;
	}

	// Child view id derived from the analysis period
	public final int idForPeriod(int period) {
		// Period 5 gives 5001 and period 0 gives 1, so the ids rise with the period; addTrendItem
		// depends on this to keep the row sorted.
		return period * 1000 + 1;
	}

	/**
	 * Wraps the button in a padded FrameLayout that carries the period id, so findViewById and the
	 * sorted insert in addTrendItem work on the wrapper, not the button.
	 */
	public final FrameLayout wrapButton(Button button, int period) {
		FrameLayout fl = new FrameLayout(getContext());
		fl.setPadding(horizontalPadding, 0, horizontalPadding, 0);
		final String text = button.getText().toString();
		int textWidth = (int) button.getPaint().measureText(text);
		final int mlp = button.getCompoundPaddingLeft();
		final int mrp = button.getCompoundPaddingRight();
		final Drawable[] cd = button.getCompoundDrawables();
		int drawableWidth = 0;
		if (cd[0] != null) {
			drawableWidth = cd[0].getIntrinsicWidth();
		}
		final int pl = fl.getPaddingLeft();
		final int pr = fl.getPaddingRight();
		final int pl2 = button.getPaddingLeft();
		final int pr2 = button.getPaddingRight();
		final int cdp = button.getCompoundDrawablePadding();
		final int mtp = button.getTotalPaddingLeft() + button.getTotalPaddingRight();
		// The button's width is the measured label width plus its total left and right padding
		// plus the width of any left compound drawable, and its height fills the frame.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(textWidth + mtp + drawableWidth, FrameLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;

		fl.addView(button, lp);
		fl.setId(idForPeriod(period));
		return fl;
	}

	/**
	 * Sets the padding, orientation and gravity in every case, but only outside edit mode builds
	 * the presenter and the tinted icons, so those fields stay null in the editor.
	 */
	public final void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray style = getContext().obtainStyledAttributes(attrs, StyleableIds.analysesTrendsStyleable);
			showIcons = style.getBoolean(StyleableIds.showIconsAttr, false);
			style.recycle();
		}
		horizontalPadding = (int) (5.0F * AbstractBaseApplication.density);
		drawablePadding = (int) (AbstractBaseApplication.density * 2.0F);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

		// Returns before the application and session are read, since the editor has neither.
		if (isInEditMode()) {
			populatePreview();
			return;
		}

		AbstractBaseApplication application = (AbstractBaseApplication) getContext().getApplicationContext();
		BaseTradingSession settings = application.getCurrentSession();
		presenter = new TrendListPresenter(settings.getChartEngine(), settings.getThemeProvider(), this, settings);
		// Bullish icons take the primary color, bearish ones the secondary color and the neutral
		// icon the palette's text color.
		bullishIcon = DrawableUtils.applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.ic_trend_bullish), AppNavigation.getAppState().getPrimaryColor());
		strongBullishIcon = DrawableUtils.applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.ic_trend_strong_bullish), AppNavigation.getAppState().getPrimaryColor());
		bearishIcon = DrawableUtils.applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.ic_trend_bearish), AppNavigation.getAppState().getSecondaryColor());
		strongBearishIcon = DrawableUtils.applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.ic_trend_strong_bearish), AppNavigation.getAppState().getSecondaryColor());
		neutralIcon = DrawableUtils.applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.ic_trend_neutral), AppNavigation.getAppState().getPalette().getTextColor());
	}

	public boolean getShowIcons() {
		return showIcons;
	}

	@Override
	public int getBaseline() {
		if (getChildCount() > 0) {
			return ((FrameLayout) getChildAt(0)).getChildAt(0).getBaseline();
		}
		return (int) (rowHeight / 1.6);
	}

	public void clearItems() {
		removeAllViews();
	}

	public void setClickListener(QuoteListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Updates the icon in place if a wrapper for this period already exists; otherwise creates,
	 * tags and inserts a new button. Repeated updates for one period therefore never duplicate a
	 * button.
	 */
	public void addTrendItem(AnalysisDetail item) {
		FrameLayout layout = findViewById(idForPeriod(item.getNewsId().getTfCode()));
		if (layout != null) {
			applyTrendIcon(item, (TextView) layout.getChildAt(0));
		} else {
			Button button = createButton(item.getNewsId().getTfCode());
			applyTrendIcon(item, button);
			int count = getChildCount();
			View child = wrapButton(button, item.getNewsId().getTfCode());
			if (count == 0) {
				addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				// Insert so that children stay sorted by id, i.e. by period
				int[] ids = new int[count];
				for (int i = 0; i < count; i++) {
					ids[i] = getChildAt(i).getId();
				}
				// Ids are collected in child order, which stays sorted. The period is not yet
				// present, so the search returns -(insertion point) - 1; e.g. ids [1001, 5001] and
				// new id 3001 give -2, and -(-2) - 1 = 1 puts it between them.
				int idx = Arrays.binarySearch(ids, child.getId());
				addView(child, -idx - 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		// When the first child arrives, the row gets its fixed height, undoing the zero height
		// that setSymbol sets when there are no trends.
		if (getChildCount() == 1) {
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params != null) {
				params.height = rowHeight;
			} else {
				setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
			}
		}
	}

	public void setShowIcons(boolean showIcons) {
		this.showIcons = showIcons;
	}

	/**
	 * Skips all work when the same non-null quote is already set and subscribed. Otherwise it
	 * clears the row, lets the presenter switch or resubscribe, and then fills the row from the
	 * trends already loaded.
	 */
	public void setSymbol(Quote2 quote) {
		if (presenter.getSymbol() == quote && presenter.getSymbol() != null && presenter.isSubscribed()) {
			return;
		}
		clearItems();
		presenter.switchSymbol(quote);
		if (quote != null) {
			List<AnalysisDetail> trends = presenter.loadTrends();
			// With no trends, the row collapses to zero height until addTrendItem adds a first
			// item and restores rowHeight.
			if (trends.isEmpty()) {
				if (getChildCount() == 0) {
					ViewGroup.LayoutParams params = getLayoutParams();
					if (params != null) {
						params.height = 0;
					} else {
						setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
					}
				}
				return;
			}
			for (AnalysisDetail item : trends) {
				addTrendItem(item);
			}
		}
	}

	/**
	 * Maps the trend string to an icon at the right side of the text and stores the item as the
	 * tag, which onClick casts back to AnalysisDetail.
	 */
	public final void applyTrendIcon(AnalysisDetail item, TextView textView) {
		Trend trend = Trend.fromString(item.getNewsHeadline().getTrend());
		// An unknown trend clears the icon and returns after setTag, so a tap still opens the
		// analysis.
		if (trend == null) {
			textView.setCompoundDrawables(null, null, null, null);
			textView.setTag(item);
			return;
		} else {
			// The five cases set only the icon; the tag is set after the switch.
			switch (trend) {
				case BULLISH: {
					textView.setCompoundDrawablesWithIntrinsicBounds(null, null, bullishIcon, null);
					break;
				}
				case STRONG_BULLISH: {
					textView.setCompoundDrawablesWithIntrinsicBounds(null, null, strongBullishIcon, null);
					break;
				}
				case BEARISH: {
					textView.setCompoundDrawablesWithIntrinsicBounds(null, null, bearishIcon, null);
					break;
				}
				case STRONG_BEARISH: {
					textView.setCompoundDrawablesWithIntrinsicBounds(null, null, strongBearishIcon, null);
					break;
				}
				case NEUTRAL: {
					textView.setCompoundDrawablesWithIntrinsicBounds(null, null, neutralIcon, null);
					break;
				}
			}
		}
		textView.setTag(item);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Null only in the layout editor, where init returns before creating the presenter.
		if (presenter != null) {
			presenter.startSubscription();
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the AnalysisDetail last set by applyTrendIcon, so the values passed on
		// reflect the most recent update for that period.
		if (clickListener != null) {
			AnalysisDetail item = (AnalysisDetail) v.getTag();
			// The timestamp is multiplied by 1000 in long arithmetic, and the presenter's current
			// symbol is passed along with the item's fields.
			clickListener.onQuoteUpdate(item.getNewsId().getArticleId(), item.getNewsId().getTfCode(), item.getNewsHeadline().getHeadline(), item.getId(), item.getNewsHeadline().getPartner(), item.getTimestamp() * 1000L, presenter.getSymbol());
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Releases the presenter's request so no updates reach a detached view; onAttachedToWindow
		// starts it again.
		if (presenter != null) {
			presenter.stopSubscription();
		}
	}
}
