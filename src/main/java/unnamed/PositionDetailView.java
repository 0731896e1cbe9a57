/*
 * Builds and fills an Android panel for one trading position. The panel has a two-column header, a
 * divider, labelled data rows and a bar of edit, close and cancel-all buttons whose clicks go to
 * the listener. bind stores the position, account and trading settings, rebuilds the layout if
 * rootLayout exists, then calls updateValues to fill texts, colours and button states. getRootView
 * creates rootLayout lazily and binds, so nothing is built before the view is first requested.
 * setGrossMode rebinds, because the track row label depends on the mode.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.TradingUtilities;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.views.HoloButton;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Shows the details of a single trading position.
 */
public class PositionDetailView extends OrderViewBase {

	/**
	 * Pattern passed to android DateFormat.format for both the open time and the last-update time.
	 */
	public String dateFormat = "dd MMM yyyy kk:mm";

	public TextView directionText;
	public TextView amountText;
	public TextView instrumentText;
	public TextView profitText;

	public TextView openTimeText;
	public TextView trackText;
	public TextView openPriceText;
	public TextView lastUpdateText;
	public TextView pipsText;
	public TextView commissionText;
	public TextView interestText;

	public TextView stopPriceText;
	public TextView limitPriceText;
	public TextView closePriceText;
	public TextView marginText;

	/**
	 * Row objects, rebuilt on each buildLayout; their order in this list is the order addRows lays
	 * them out.
	 */
	public List rows;
	/**
	 * US locale with at most two fraction digits, used for profit, pips, commission, margin and
	 * interest. For example, 1234.567 becomes "1,234.57", always with a period as the decimal
	 * separator.
	 */
	public NumberFormat numberFormat;

	public HoloButton cancelAllButton;
	public HoloButton editButton;
	public HoloButton closeButton;
	public RelativeLayout rootLayout;
	/**
	 * Read only by updateButtonVisibility to show or hide the cancel-all and close buttons.
	 */
	public boolean showModifyButtons;
	public PositionInfoWrapper position;

	public View.OnClickListener clickListener;
	/**
	 * Chooses between the last-update row and an early margin row, and selects which
	 * button-visibility path updateValues takes.
	 */
	public boolean historical;
	public VeldeFenTradingAccount account;
	public OrderSide direction;

	public TradingAccountService accountService;
	public VeldeFenTradingSettings settings;
	/**
	 * Selects the gross or the normal track label; change it through setGrossMode so the rows are
	 * rebuilt.
	 */
	public boolean grossMode = false;

	public PositionDetailView(Context c, TradingAccountService accountService) {
		super(c);
		numberFormat = java.text.NumberFormat.getInstance(Locale.US);
		numberFormat.setMaximumFractionDigits(2);
		this.accountService = accountService;
	}

	/**
	 * The buttons are null until buildLayout has called createButtons, hence the null checks.
	 */
	private void hideButtons() {
		if (cancelAllButton != null) {
			cancelAllButton.setVisibility(View.GONE);
		}

		if (closeButton != null) {
			closeButton.setVisibility(View.GONE);
		}

		if (editButton != null) {
			editButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Every button starts GONE; updateButtonVisibility or hideButtons decides later. Padding (3dp)
	 * and minimum height (48dp) are scaled by density: at density 2.0 that is 6px padding and a
	 * 96px minimum height.
	 */
	private void styleButton(HoloButton holoButton, String text) {
		holoButton.setText(text);
		holoButton.setGravity(Gravity.CENTER);

		if (AbstractBaseApplication.getRegularTypeface() != null) {
			holoButton.setTypeface(AbstractBaseApplication.getRegularTypeface());
		}
		holoButton.setOnClickListener(clickListener);
		holoButton.setVisibility(View.GONE);
		int p = (int) (3 * AbstractBaseApplication.density);
		holoButton.setPadding(p, 0, p, 0);
		int minHeight = (int) (48 * AbstractBaseApplication.density);
		holoButton.setMinHeight(minHeight);
	}

	private void createButtons() {
		// Dispatches on the view id: 2 is edit, 3 is close, 4 is cancel all. These must match the
		// setId calls below. Clicks are dropped while listener is null.
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					switch (view.getId()) {
					case 2:
						listener.onEditPosition(position);
						break;

					case 3:
						listener.onClosePosition(position);
						break;

					case 4:
						listener.onCancelAllOrders(position);
						break;

					default:
						break;
					}
				}
			}
		};

		// Applies StyleIds2.buttonTheme to all three buttons through the wrapped context.
		ContextThemeWrapper context = new ContextThemeWrapper(this.context, StyleIds2.buttonTheme);
		cancelAllButton = new HoloButton(context);
		styleButton(cancelAllButton, AbstractBaseApplication.resources.getString(StringRes.cancelAllLabel));
		cancelAllButton.setId(4);

		closeButton = new HoloButton(context);
		styleButton(closeButton, AbstractBaseApplication.resources.getString(StringRes.closeLabel));
		closeButton.setId(3);

		editButton = new HoloButton(context);
		styleButton(editButton, AbstractBaseApplication.resources.getString(StringRes.editLabel));
		editButton.setId(2);
	}

	/**
	 * Edit is always shown here; close and cancel-all follow showModifyButtons.
	 */
	private void updateButtonVisibility() {
		if (showModifyButtons) {
			cancelAllButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.VISIBLE);
		} else {
			cancelAllButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
		}

		editButton.setVisibility(View.VISIBLE);

	}

	public void onDataChanged(Quote2 shq) {
	}

	/**
	 * Rebinding replaces position, account and settings together. Callers pass null to clear,
	 * which ends in clearValues.
	 */
	public void bind(PositionInfoWrapper wrapper, VeldeFenTradingAccount acc, final boolean historical) {

		// When there is no rootLayout yet, the old views are not replaced, so these two are reset
		// to the placeholder here.
		if (closePriceText != null) {
			closePriceText.setText(AppUtils.appLabel);
		}

		if (lastUpdateText != null) {
			lastUpdateText.setText(AppUtils.appLabel);
		}

		this.historical = historical;
		this.account = acc;
		this.position = wrapper;
		// Fetched before buildLayout, because positional-order support decides whether the stop
		// and limit rows appear.
		this.settings = accountService.getTradingSettings(acc);

		// Rebuilds only once getRootView has created rootLayout. removeAllViews stops a second
		// bind from stacking a second copy of the rows.
		if (rootLayout != null) {
			rootLayout.removeAllViews();
			buildLayout(context);
		}

		// Runs even without a layout. In that case updateValues only records the position, or
		// clears when it is null.
		updateValues(wrapper, acc, historical);
	}

	/**
	 * Clears all shown values.
	 */
	public void clearValues() {
		// The text views exist only after buildLayout has filled rootLayout, so an empty layout is
		// left alone.
		if (rootLayout == null || rootLayout.getChildCount() == 0)
			return;

		hideButtons();

		openTimeText.setText(AppUtils.appLabel);
		trackText.setText(AppUtils.appLabel);
		instrumentText.setText(AppUtils.appLabel);
		directionText.setText(AppUtils.appLabel);
		amountText.setText(AppUtils.appLabel);
		openPriceText.setText(AppUtils.appLabel);
		closePriceText.setText(AppUtils.appLabel);
		lastUpdateText.setText(AppUtils.appLabel);
		stopPriceText.setText(AppUtils.appLabel);
		limitPriceText.setText(AppUtils.appLabel);
		pipsText.setText(AppUtils.appLabel);
		commissionText.setText(AppUtils.appLabel);
		marginText.setText(AppUtils.appLabel);
		interestText.setText(AppUtils.appLabel);
		profitText.setText(AppUtils.appLabel);

		// Interest and pips are coloured by sign in updateValues, so their colour goes back to the
		// neutral colour here.
		ChartStyle style = AppNavigation.getAppState();
		interestText.setTextColor(style.getSizeConfigA());
		pipsText.setTextColor(style.getSizeConfigA());
	}

	public View getView() {
		return getRootView();
	}

	public View getRootView() {
		// The first call creates the layout and binds using the stored position, account and
		// historical flag. Because rootLayout is then non-null, bind runs buildLayout; later calls
		// return the same layout.
		if (rootLayout == null) {
			rootLayout = new RelativeLayout(context);
			bind(position, account, historical);
		}
		return rootLayout;
	}

	public PositionInfoWrapper getPosition() {
		return position;
	}

	public final RelativeLayout buildLayout(Context c) {
		// Fills the existing rootLayout in place, so rootLayout must be non-null when this runs.
		RelativeLayout positionLayout = rootLayout;

		directionText = new TextView(c);
		instrumentText = new TextView(c);
		amountText = new TextView(c);
		profitText = new TextView(c);

		styleTextView(directionText, true);
		styleTextView(instrumentText, true);
		styleTextView(amountText, true);
		styleTextView(profitText, true);
		instrumentText.setMaxLines(2);
		instrumentText.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout leftHeader = createHeaderColumn(directionText, amountText, 0, c);
		LinearLayout rightHeader = createHeaderColumn(instrumentText, profitText, 1, c);
		rightHeader.setMeasureWithLargestChildEnabled(true);

		leftHeader.setGravity(Gravity.CENTER_VERTICAL);
		rightHeader.setGravity(Gravity.CENTER_VERTICAL);

		// Gives the instrument text a fixed 33dp height with weight 1, so a two-line name stays
		// inside that box.
		LinearLayout.LayoutParams llpr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (33 * AbstractBaseApplication.density), 1);

		instrumentText.setLayoutParams(llpr);
		// The int height is scaled by 1.5 and truncated, so 41 becomes 61; the left header copies
		// it so both columns match.
		rightHeader.getLayoutParams().height *= 1.5;
		leftHeader.getLayoutParams().height = rightHeader.getLayoutParams().height;

		LinearLayout topLayout = new LinearLayout(c);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Ids 1, 2 and 55555 are RelativeLayout anchors: the divider sits below id 1, the data
		// rows below the divider, and the buttons below the data rows.
		topLayout.setId(1);

		RelativeLayout.LayoutParams rlToplayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		topLayout.setLayoutParams(rlToplayout);

		topLayout.addView(leftHeader);
		topLayout.addView(rightHeader);
		positionLayout.addView(topLayout);

		View view = createDivider(c);
		view.setId(2);
		view.setBackgroundColor(AppNavigation.getAppState().getIndicatorStyle().getDividerColor());

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(view.getLayoutParams());
		layoutParams.addRule(RelativeLayout.BELOW, topLayout.getId());
		view.setLayoutParams(layoutParams);
		positionLayout.addView(view);

		// data layout
		LinearLayout dataLayout = new LinearLayout(c);
		dataLayout.setId(55555);
		dataLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams layoutParamsH = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsH.addRule(RelativeLayout.BELOW, view.getId());
		dataLayout.setLayoutParams(layoutParamsH);

		openTimeText = new TextView(c);
		trackText = new TextView(c);
		openPriceText = new TextView(c);
		closePriceText = new TextView(c);
		lastUpdateText = new TextView(c);
		stopPriceText = new TextView(c);
		pipsText = new TextView(c);
		limitPriceText = new TextView(c);
		commissionText = new TextView(c);
		marginText = new TextView(c);
		interestText = new TextView(c);

		boolean isAggregate = false;

		rows = new ArrayList();

		// A position made of more than one trade is aggregate. It gets the aggregate open-price
		// label and no stop or limit rows.
		if (position != null && position.getTrades().size() > 1)
			isAggregate = true;

		// A position that carries an order id cannot be modified here: it gets no stop or limit
		// rows and no cancel-all or close buttons.
		boolean showModify = true;
		if (position != null && position.getOrderID() != null)
			showModify = false;

		if (grossMode)
			rows.add(new Row(stripColon(AbstractBaseApplication.resources.getString(StringRes.trackLabelGross)), trackText));
		else
			rows.add(new Row(stripColon(AbstractBaseApplication.resources.getString(StringRes.trackLabel)), trackText));

		// Null settings count as no positional-order support.
		boolean positionalSupported = settings != null && settings.isPositionalOrdersSupported();

		rows.add(new Row(stripColon(AbstractBaseApplication.resources.getString(StringRes.pipsLabel)), pipsText));
		rows.add(new Row(stripColon(AbstractBaseApplication.resources.getString(StringRes.openTimeLabel)), openTimeText));
		if (isAggregate)
			rows.add(new Row(stripColon(AbstractBaseApplication.resources.getString(StringRes.aggregateOpenPriceLabel)), openPriceText));
		else
			rows.add(new Row(stripColon(AbstractBaseApplication.resources.getString(StringRes.openPriceLabel)), openPriceText));

		// row 5 latest time
		if (!historical) {
			rows.add(new Row(stripColon(AbstractBaseApplication.resources.getString(StringRes.lastUpdateLabel)), lastUpdateText));
		} else {
			rows.add(new Row(stripColon(AbstractBaseApplication.resources.getString(StringRes.marginLabel)), marginText));
		}
		// row 6 close price
		final AbstractBaseApplication application = (AbstractBaseApplication) c.getApplicationContext();
		if (application.isPremiumUser())
			rows.add(new Row(stripColon(AbstractBaseApplication.resources.getString(StringRes.premiumClosePriceLabel)), closePriceText));
		else
			rows.add(new Row(stripColon(AbstractBaseApplication.resources.getString(StringRes.closePriceLabel)), closePriceText));

		if (!historical)
			rows.add(new Row(stripColon(AbstractBaseApplication.resources.getString(StringRes.marginLabel)), marginText));
		rows.add(new Row(stripColon(AbstractBaseApplication.resources.getString(StringRes.interestLabel)), interestText));
		// The blank Row("", null) keeps the row count fixed, so commission stays in the same slot
		// whether or not stop is shown.
		if (showModify && !isAggregate && positionalSupported)
			rows.add(new Row(stripColon(AbstractBaseApplication.resources.getString(StringRes.stopLabel)), stopPriceText));
		else
			rows.add(new Row("", null));

		rows.add(new Row(stripColon(AbstractBaseApplication.resources.getString(StringRes.commissionLabel)), commissionText));

		if (showModify && !isAggregate && positionalSupported)
			rows.add(new Row(stripColon(AbstractBaseApplication.resources.getString(StringRes.limitLabel)), limitPriceText));
		else
			rows.add(new Row("", null));

		addRows(dataLayout, rows, c);
		positionLayout.addView(dataLayout);

		createButtons();
		LinearLayout buttonLayout = new LinearLayout(c);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		RelativeLayout.LayoutParams layoutParamsForAddComplitionContainer = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// alignButtonsBottom pins the button bar to the parent's bottom; otherwise the bar sits
		// directly below the data rows.
		if (alignButtonsBottom) {
			layoutParamsForAddComplitionContainer.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		} else {
			layoutParamsForAddComplitionContainer.addRule(RelativeLayout.BELOW, dataLayout.getId());
		}

		buttonLayout.setLayoutParams(layoutParamsForAddComplitionContainer);
		positionLayout.addView(buttonLayout);

		// Zero width with weight 1 makes the added buttons share the bar equally. The margins are
		// raw pixels and are not scaled by density.
		LinearLayout.LayoutParams cButtonLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		cButtonLayout.setMargins(5, 5, 5, 0);

		buttonLayout.requestLayout();
		// Cancel-all and close are only added when modification is allowed. Edit is always added,
		// though it may still be hidden later.
		if (showModify) {
			// cancell all button
			buttonLayout.addView(cancelAllButton, cButtonLayout);
			// close all button
			buttonLayout.addView(closeButton, cButtonLayout);
		}

		// edit button
		buttonLayout.addView(editButton, cButtonLayout);

		buttonLayout.setBaselineAligned(false);
		// showButtons hides the whole bar whatever the single buttons' visibility is.
		if (!showButtons) {
			buttonLayout.setVisibility(View.GONE);
		}

		return positionLayout;
	}

	/**
	 * Fills the views with the values of the given position.
	 *
	 * @param p
	 * @param historical
	 */
	public void updateValues(PositionInfoWrapper p, VeldeFenTradingAccount acc, boolean historical) {

		// A null position blanks the display instead of leaving old values shown.
		if (p == null) {
			clearValues();
			return;
		}

		// Stored before the layout check, so a later getRootView binds this position.
		position = p;

		// we can't update values when there are no layouts to show them
		if (rootLayout == null || rootLayout.getChildCount() == 0)
			return;

		// Historical views show buttons according to showModifyButtons; all other views hide every
		// button.
		if (historical)
			updateButtonVisibility();
		else
			hideButtons();

		// Limit orders add to activeOrderAmountSell and stop orders to activeOrderAmountBuy. An
		// order that is both counts in both sums.
		double activeOrderAmountBuy = 0;
		double activeOrderAmountSell = 0;

		for (Iterator itor = p.getRelatedOrders(); itor.hasNext(); ) {
			Order order = (Order) itor.next();

			if (order.isLimit())
				activeOrderAmountSell += order.getAmount();

			if (order.isStop())
				activeOrderAmountBuy += order.getAmount();
		}

		double positionAmount = position.getAmount();
		InstrumentInformation info = p.getInstrumentInformation();
		// A button is disabled when the amount left after its orders is below the minimum order
		// size. For example, amount 10000 with 8000 in limit orders and a minimum of 5000 leaves
		// 2000, so cancel-all is disabled. Without instrument information both buttons keep their
		// previous state.
		if (info != null) {
			if ((positionAmount - activeOrderAmountSell) < position.getInstrumentInformation().getMinOrderSize())
				cancelAllButton.setEnabled(false);
			else
				cancelAllButton.setEnabled(true);

			if ((positionAmount - activeOrderAmountBuy) < position.getInstrumentInformation().getMinOrderSize())
				closeButton.setEnabled(false);
			else
				closeButton.setEnabled(true);
		}

		// The account currency is appended to the profit text below.
		String curr = accountService.getAccountInfo(acc).getAccountCurrency();
		int normalColor = AppNavigation.getAppState().getSizeConfigA();

		// A direction that is neither BUY nor SELL leaves the text null and the neutral colour.
		String upDownDirectionText = null;
		if (p.getDirection() == OrderSide.BUY) {
			upDownDirectionText = context.getResources().getString(StringRes.buyLabel);
			normalColor = AppNavigation.getAppState().getCurrentUpColor();
		} else if (p.getDirection() == OrderSide.SELL) {
			upDownDirectionText = context.getResources().getString(StringRes.sellLabel);
			normalColor = AppNavigation.getAppState().getCurrentDownColor();
		}
		directionText.setText(upDownDirectionText);
		directionText.setTextColor(normalColor);

		if (p.getTime() != null) {
			openTimeText.setText(DateFormat.format(dateFormat, p.getTime()));
		} else
			openTimeText.setText(AppUtils.appLabel);

		trackText.setText(p.getTrack());
		direction = p.getDirection();

		if (p.getInstrumentInformation() != null) {

			// Shows the symbol when the "show_instrument_as" preference equals "1", otherwise the
			// name. When the key is unset, the default comes from a string resource.
			BaseTradingSession baseTradingSession = ((BaseApplication) context.getApplicationContext()).getCurrentSession();
			AccountPreferences prefHelper = new AccountPreferences(context, baseTradingSession.getSettings());
			SharedPreferences prefs = prefHelper.getPrefs();
			boolean show_instrument_as_symbol = prefs.getString("show_instrument_as",
					context.getString(StringRes.showInstrumentAsDefault)).equals("1");
			String instrumentText = "";
			instrumentText += show_instrument_as_symbol ? p.getInstrumentInformation().getSymbol()
					: p.getInstrumentInformation().getName();
			this.instrumentText.setText(instrumentText);

		} else
			instrumentText.setText("");

		amountText.setText(TradingUtils.formatVolume(p.getAmount()));

		if (p.getInstrumentInformation() != null) {
			openPriceText.setText(
					TradingUtils.getDecimalFormat(p.getInstrumentInformation().getAllDecimals()).format(p.getOpenPrice()));
		} else {
			openPriceText.setText(AppUtils.appLabel);
		}
		// Pip distances are summed over all related stop orders and over all limit orders. Two
		// stops at 10 and 15 pips show 25. With no such order, or without instrument information,
		// the placeholder is shown.
		double stopPips = 0.0;
		double limitPips = 0.0;
		boolean isStop = false;
		boolean isLimit = false;
		if (info != null) {
			for (Iterator itor = p.getRelatedOrders(); itor.hasNext(); ) {
				Order order = (Order) itor.next();
				if (order.isLimit()) {
					limitPips += TradingOrderUtils.getPipDistance(order);
					isLimit = true;
				}
				if (order.isStop()) {
					stopPips += TradingOrderUtils.getPipDistance(order);
					isStop = true;
				}
			}
		}
		if (isStop) {
			stopPriceText.setText(TradingUtils.volumeFormat.format(stopPips));
		} else {
			stopPriceText.setText(AppUtils.appLabel);
		}
		if (isLimit) {
			limitPriceText.setText(TradingUtils.volumeFormat.format(limitPips));
		} else {
			limitPriceText.setText(AppUtils.appLabel);
		}

		// Negative profit uses the down colour, zero or positive the up colour. For example, -12.5
		// with currency USD reads "-12.5 USD".
		profitText.setText(numberFormat.format(p.getOpenProfitLoss()) + " " + curr);
		profitText.setTextColor(
				p.getOpenProfitLoss() < 0 ? AppNavigation.getAppState().getCurrentDownColor()
						: AppNavigation.getAppState().getCurrentUpColor());
		pipsText.setText(numberFormat.format(p.getProfitLossPips()));
		pipsText.setTextColor(
				p.getProfitLossPips() < 0 ? AppNavigation.getAppState().getCurrentDownColor()
						: AppNavigation.getAppState().getCurrentUpColor());

		// The sign is flipped for display, so a commission of 3.5 shows as -3.5 in the down
		// colour. When differentFromZero reports zero, a neutral "-" is shown instead.
		double commission = p.getCommission();
		if (TradingUtilities.differentFromZero(commission)) {
			commission *= -1;
			if (commission < 0) {
				commissionText.setTextColor(AppNavigation.getAppState().getCurrentDownColor());
				commissionText.setText(numberFormat.format(commission));
			} else {
				commissionText.setTextColor(AppNavigation.getAppState().getCurrentUpColor());
				commissionText.setText(numberFormat.format(commission));
			}

		} else {
			commissionText.setTextColor(AppNavigation.getAppState().getSizeConfigA());
			commissionText.setText("-");
		}
		if (TradingUtilities.differentFromZero(p.getMarginUsage()))
			marginText.setText(numberFormat.format(p.getMarginUsage()));
		else
			marginText.setText("-");

		// Non-zero interest is shown with the up colour when at least 0.0 and the down colour when
		// negative.
		if (TradingUtilities.differentFromZero(p.getInterest())) {
			interestText.setText(numberFormat.format(p.getInterest()));
			if (p.getInterest() >= 0.0)
				interestText.setTextColor(AppNavigation.getAppState().getCurrentUpColor());
			else
				interestText.setTextColor(AppNavigation.getAppState().getCurrentDownColor());
		} else {
			interestText.setTextColor(AppNavigation.getAppState().getSizeConfigA());
			interestText.setText("-");
		}

		// The close price uses the instrument's full decimal count, like the open price above.
		if (p.getInstrumentInformation() != null)
			closePriceText.setText(TradingUtils.getDecimalFormat(p.getInstrumentInformation().getAllDecimals()).format(p.getCloseMarket()));
		else
			closePriceText.setText(AppUtils.appLabel);
		if (p.getLastUpdateTime() != null)
			lastUpdateText.setText(DateFormat.format(dateFormat, p.getLastUpdateTime()));
		else
			lastUpdateText.setText(AppUtils.appLabel);

	}

	/**
	 * Removes one trailing colon, so "Stop:" becomes "Stop" and "Stop::" becomes "Stop:". An empty
	 * label makes charAt(-1) throw StringIndexOutOfBoundsException.
	 */
	public final String stripColon(String label) {
		if (label.charAt(label.length() - 1) == ':')
			label = label.substring(0, label.length() - 1);
		return label;
	}

	public void setShowModifyButtons(boolean aShowModifyButtons) {
		showModifyButtons = aShowModifyButtons;
	}

	public void setGrossMode(boolean mode) {
		// Only an actual change of mode rebinds. The saved position is passed back to bind, which
		// rebuilds the rows so the track label matches the new mode.
		boolean changed = grossMode != mode;
		grossMode = mode;
		if (changed) {
			// re-bind view
			PositionInfoWrapper position = this.position;
			this.position = null;
			bind(position, account, historical);
		}
	}
}
