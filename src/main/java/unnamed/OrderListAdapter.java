/*
 * Binds trading orders into recycled list rows, choosing each row's form from the mode field and
 * from how the order relates to the row above it. getView reuses a ViewHolder and passes the
 * previous item to bindOrderRow. bindOrderRow clears the row and hands it to one of the bind
 * methods, most of which build on bindBasicOrder for the side, amount, price and duration text.
 * The show flags and the listeners are shared state, read while rows are built.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderContingentType;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.OcoSettings;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.views.HoloButton;

public class OrderListAdapter extends BaseOrderRow {

	public Object lock = new Object();

	/**
	 * Read by bindOrderRow: 1 groups orders under their parents, 2 shows every order with its
	 * protections, 3 shows basic rows or OCO group rows. Any other value leaves the reset row with
	 * only its tags set.
	 */
	public byte mode;

	public int layoutId = R.layout.order_row_expandable;

	public boolean showButton;

	public boolean showIcon;

	public boolean showLabel = true;

	public int rowHeight;

	public View.OnClickListener clickListener;

	public OrderActions.Listener orderListener;

	/**
	 * Static accessor for the close button's anonymous listener, so the listener reads the current
	 * orderListener at click time, not when the holder was built.
	 */
	public static OrderActions.Listener getListener(
			final OrderListAdapter adapter) {
		return adapter.orderListener;
	}

	public boolean showNestedOrders = true;

	public OrderListAdapter(final Context context, final int layout,
			final TradingAccountService account) {
		this(context, account);
		this.layoutId = layout;
	}

	public OrderListAdapter(final Context context,
			final TradingAccountService account) {
		super(context, account);
		// Height in pixels of compact rows, from 48 density-independent units; at density 2.0 it
		// is 96.
		rowHeight = (int) (48 * AbstractBaseApplication.density);
	}

	/**
	 * Binds the basic fields, then overwrites the duration text with the type label and duration.
	 * When showNestedOrders is set, it also lists the order's stop and limit orders, stop first,
	 * as nested rows.
	 */
	public final void bindOrderWithProtections(final ViewHolder holder,
			final Order order) {
		bindBasicOrder(holder, order);

		// show the relative conditional (limit, stop) orders as well
		holder.durationLabel.setVisibility(View.VISIBLE);
		holder.durationLabel.setText(TradingOrderUtils.getOrderTypeLabel(order)
				+ ", " + order.getOrderDuration());

		// Cleared first because a recycled holder still holds the nested rows of the order it
		// showed before.
		holder.nestedContainer.removeAllViews();
		holder.nestedContainer.setVisibility(View.VISIBLE);

		if (showNestedOrders) {
			if (order.getStopOrder() != null) {
				holder.nestedContainer.addView(buildRow(order.getStopOrder()));
			}
			if (order.getLimitOrder() != null) {
				holder.nestedContainer
						.addView(buildRow(order.getLimitOrder()));
			}
		}
	}

	/**
	 * Mode 1 uses this for the first standalone order of a run: a full row with a header in
	 * priceLabel.
	 */
	public final void bindMainOrder(final ViewHolder holder, final Order order) {
		bindOrderWithProtections(holder, order);
		setCompactMode(holder, false);

		holder.rowContainer.setVisibility(View.VISIBLE);
		holder.priceLabel.setText(R.string.order_list_main_header);
	}

	/**
	 * Binds a contingency group as a compact row with the action button hidden. The label text and
	 * icon depend on how many groups the session has and how many order IDs this group holds.
	 */
	public final void bindOcoGroup(final ViewHolder holder, final Order order) {
		setCompactMode(holder, true);

		holder.actionButton.setVisibility(View.GONE);

		holder.rowContainer.setVisibility(View.VISIBLE);

		final VeldeFenTradingSettings settings = calculator.getTradingSettings(account);
		final OcoSettings priceChart = settings != null ? settings
				.getOCOSettings() : null;

		// The icon starts visible only for non-ELS groups when showIcon is set. The branches below
		// may hide it again but never show it.
		if (order.getContingentType() != OrderContingentType.ELS && showIcon) {
			holder.iconView.setVisibility(View.VISIBLE);
		} else {
			holder.iconView.setVisibility(View.GONE);
		}

		// With exactly one contingency group in the session, the custom-group text is shown and
		// the icon image is removed, whatever IDs the order has.
		if (calculator.getAccountSession(account).getContingencyGroups().size() == 1) {
			holder.priceLabel.setText(AbstractBaseApplication.resources
					.getString(R.string.order_list_custom_group));
			holder.iconView.setImageDrawable(null);
		} else if (order.getContingencyOrderIds().size() == 1) {
			// The delete icon stays only when OCO settings exist and allow both adding and
			// removing orders in a group.
			if (priceChart == null || !priceChart.isEditGroupWithAddOrdersSupported()
					|| !priceChart.isEditGroupWithRemoveOrdersSupported()) {
				holder.iconView.setVisibility(View.GONE);
			}
			holder.priceLabel.setText(order.getContingentType() + " Group: "
					+ order.getContingencyOrderIds().get(0));
			ViewStyles
					.applyImageTint(
							holder.iconView,
							R.drawable.ic_action_delete,
							AppNavigation.getAppState().getTheme()
									.getIconColor(),
							AppNavigation.getAppState().getTheme()
									.getIconPressedColor());
		} else if (order.getContingencyOrderIds().size() > 1) {
			// IDs are joined with dashes. For 12 and 34 the builder holds 12-34-, and deleteCharAt
			// drops the trailing dash to give 12-34. This branch has at least two IDs, so the
			// builder is never empty here.
			StringBuilder idsBuilder = new StringBuilder();
			for (final String s : order.getContingencyOrderIds()) {
				idsBuilder.append(s).append("-");
			}
			idsBuilder.deleteCharAt(idsBuilder.length() - 1);
			holder.priceLabel.setText(order.getContingentType() + " Group: "
					+ idsBuilder.toString());
			if (priceChart == null || !priceChart.isEditGroupWithAddOrdersSupported()
					|| !priceChart.isEditGroupWithRemoveOrdersSupported()) {
				holder.iconView.setVisibility(View.GONE);
			}
			ViewStyles
					.applyImageTint(
							holder.iconView,
							R.drawable.ic_action_delete,
							AppNavigation.getAppState().getTheme()
									.getIconColor(),
							AppNavigation.getAppState().getTheme()
									.getIconPressedColor());
		} else {
			// With no contingency IDs, the custom-group text is shown with an add icon.
			holder.priceLabel.setText(AbstractBaseApplication.resources
					.getString(R.string.order_list_custom_group));
			ViewStyles
					.applyImageTint(
							holder.iconView,
							R.drawable.ic_action_add,
							AppNavigation.getAppState().getTheme()
									.getIconColor(),
							AppNavigation.getAppState().getTheme()
									.getIconPressedColor());
		}
	}

	/**
	 * Row for a child order that starts a new parent group in mode 1. Orders with a parent order
	 * get an empty header; orders tied to a position get a description of that position.
	 */
	public final void bindChildOrder(final ViewHolder holder, final Order order) {
		bindBasicOrder(holder, order);
		setCompactMode(holder, false);

		holder.rowContainer.setVisibility(View.VISIBLE);

		Order parent = order.getParentOrder();

		if (parent != null) {
			holder.priceLabel.setText("");
		} else if (order.getParentPosition() != null) {
			PositionWrapper parentPosition = order.getParentPosition();
			// The side stays empty when the position's direction is neither BUY nor SELL.
			String side = "";
			if (parentPosition.getDirection() == OrderSide.BUY) {
				side = context.getResources().getString(R.string.order_buying);
			} else if (parentPosition.getDirection() == OrderSide.SELL) {
				side = context.getResources().getString(R.string.order_selling);
			}
			holder.priceLabel.setText(getContext().getResources().getString(
					R.string.order_for_opening, side,
					TradingUtils.formatVolume(parentPosition.getAmount()),
					TradingUtils.getDecimalFormat(
							parentPosition.getInstrumentInformation()
							.getAllDecimals()).format(
							parentPosition.getOpenPrice())));

			final Resources resources = getContext().getResources();

			final String opening = resources.getString(R.string.order_opening);

			final String positionAmount = TradingUtils.formatVolume(
					parentPosition.getAmount());
			final String atWord = resources.getString(R.string.order_at);
			final String positionOpenPrice = TradingUtils.getDecimalFormat(
					parentPosition.getInstrumentInformation().getAllDecimals()).format(
					parentPosition.getOpenPrice());

			// This text replaces the one set just above. It takes the form opening: side amount at
			// price, where opening and at are localized strings.
			holder.priceLabel.setText(opening + ": " + side + " "
					+ positionAmount + " " + atWord + " " + positionOpenPrice);

		} else {
			holder.priceLabel.setText("");
		}
	}

	/**
	 * Resets the recycled row, then binds it by mode and, in mode 1, by whether prevOrder belongs
	 * to the same group. Finally it tags the icon and button with the order.
	 */
	public final void bindOrderRow(final ViewHolder holder, final Order order,
			final Order prevOrder) {
		resetViews(holder);
		if (mode == 1) {
			// For a standalone order, a header row appears only on the first of a run of
			// standalone orders, and only with showLabel set. Because && binds tighter than ||,
			// !showLabel alone forces the plain row.
			if (isStandalone(order)) {
				if (prevOrder != null && isStandalone(prevOrder)
						|| !showLabel) {
					bindOrderWithProtections(holder, order);
				} else {
					bindMainOrder(holder, order);
				}
			} else {
				// A label is due on the first row, or when the parent position differs from the
				// previous row's, and only with showLabel set.
				boolean drawLabel = (prevOrder == null
						|| !TradingUtils.isSamePosition(order.getParentPosition(),
								prevOrder.getParentPosition()))
								&& showLabel;
				// A plain basic row is used when the previous row is this order's parent or no
				// label is due; otherwise bindChildOrder adds the header.
				if (prevOrder != null && isSameParent(order, prevOrder)
						|| !drawLabel) {
					bindBasicOrder(holder, order);
				} else {
					bindChildOrder(holder, order);
				}
			}
		} else if (mode == 2) {
			bindOrderWithProtections(holder, order);
		} else if (mode == 3) {

			// Orders without instrument information are bound as OCO group rows. setDetailMode
			// switches the holder between the group view and the order fields.
			final boolean detail = order.getInstrumentInformation() == null;
			holder.setDetailMode(detail);
			// Nested rows are always hidden in mode 3, overriding what setDetailMode just made
			// visible.
			holder.nestedContainer.setVisibility(View.GONE);
			if(!detail) {
			bindBasicOrder(holder, order);
			} else if(detail) {
				bindOcoGroup(holder, order);
			}
		}

		// Tags are set after binding, so the icon listener and close button read this row's order
		// even on recycled views.
		holder.iconView.setTag(order);
		if(holder.actionButton != null) {
			holder.actionButton.setTag(order);
		}
	}

	public void setOrderListener(
			final OrderActions.Listener orderListener) {
		this.orderListener = orderListener;
	}

	public void setMode(final byte mode) {
		this.mode = mode;
	}

	/**
	 * Compact sets the label and icon height to rowHeight, 18 sp text and a transparent divider;
	 * normal restores wrap-content, 14 sp and a grey divider. Each branch acts only when
	 * priceLabel's height is not already in the target state, so repeated calls change nothing.
	 */
	public final void setCompactMode(final ViewHolder holder, final boolean compact) {
		if (!compact) {
			if (holder.priceLabel.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {
				holder.priceLabel.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				holder.iconView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				holder.priceLabel.setTextSize(14);
				holder.divider.setBackgroundColor(Color.parseColor("#555555"));
			}
		} else {
			if (holder.priceLabel.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
				holder.priceLabel.getLayoutParams().height = rowHeight;
				holder.iconView.getLayoutParams().height = rowHeight;
				holder.priceLabel.setTextSize(18);
				holder.divider.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	public void setShowButton(final boolean showButton) {
		this.showButton = showButton;
	}

	public void setShowIcon(final boolean showIcon) {
		this.showIcon = showIcon;
	}

	public void setShowNestedOrders(final boolean showNested) {
		this.showNestedOrders = showNested;
	}

	public void setShowLabel(final boolean showLabel) {
		this.showLabel = showLabel;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View v = convertView;

		ViewHolder holder;

		// A new view is inflated from layoutId and its holder is stored in the view's tag. A
		// recycled view brings its holder back from that tag.
		if (v == null) {
			v = View.inflate(getContext(), layoutId, null);

			holder = createViewHolder(v);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// The item above is passed so mode 1 can decide on group headers; the first row gets null.
		bindOrderRow(holder, (Order) getItem(position), position > 0 ? (Order) getItem(position - 1)
				: null);

		highlightRow(position, v);
		return v;
	}

	/**
	 * True when the previous row is this order's parent, found by comparing the parent's order ID
	 * with prevOrder's. An order without a parent order always gives false.
	 */
	public final boolean isSameParent(final Order order, final Order prevOrder) {
		if (order.getParentOrder() != null && order.getParentOrder() != null) {
			return order.getParentOrder().getOrderID()
					.equals(prevOrder.getOrderID());
		}
		return false;
	}

	/**
	 * Hides a recycled row's optional views so each bind method shows only what it needs. The
	 * action button is left to the bind methods.
	 */
	public final void resetViews(final ViewHolder holder) {
		holder.amountLabel.setVisibility(View.GONE);
		holder.totalLabel.setVisibility(View.GONE);
		holder.durationLabel.setVisibility(View.GONE);
		holder.nestedContainer.setVisibility(View.GONE);
		holder.sideLabel.setVisibility(View.GONE);
		holder.rowContainer.setVisibility(View.GONE);
		holder.iconView.setVisibility(View.GONE);
	}

	public final boolean isStandalone(final Order order) {
		return order.getParentPosition() == null
				&& order.getParentOrder() == null;
	}

	/**
	 * Looks up the row's views once per inflated view. clickListener and showButton are read only
	 * here, so later changes do not reach holders already created.
	 */
	public final ViewHolder createViewHolder(final View v) {
		ViewHolder holder = new ViewHolder();

		holder.sideLabel = (TextView) v.findViewById(R.id.sideLabel);
		holder.amountLabel = (TextView) v.findViewById(R.id.amountLabel);
		holder.totalLabel = (TextView) v.findViewById(R.id.totalLabel);

		holder.durationLabel = (TextView) v.findViewById(R.id.durationLabel);
		holder.nestedContainer = (LinearLayout) v
				.findViewById(R.id.nestedContainer);
		holder.rowContainer = v.findViewById(R.id.rowContainer);
		holder.priceLabel = (TextView) v.findViewById(R.id.priceLabel_);
		holder.iconView = (ImageView) v.findViewById(R.id.iconView);
		holder.divider = v.findViewById(R.id.divder_3);

		if (holder.iconView != null) {
			holder.iconView.setOnClickListener(clickListener);
		}
		holder.actionButton = (HoloButton) v.findViewById(R.id.button);

		// The button is optional in the layout. When showButton is set, it becomes a close button
		// that cancels the tagged order through the order listener.
		if (holder.actionButton != null) {
			if (showButton) {
				holder.actionButton.setText(R.string.pos_close_btn);
				holder.actionButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								if (getListener(OrderListAdapter.this) != null) {
									if (v.getTag() instanceof Order) {
										Order order = (Order) v.getTag();
										// Cancellation is requested only when the order's
										// instrument information exists and is visible; any other
										// order gets a toast instead.
										if (order.getInstrumentInformation() != null
												&& order.getInstrumentInformation()
												.isVisible()) {
											getListener(
													OrderListAdapter.this)
													.onCancelOrder(order);
										} else {
											Toast.makeText(
													AbstractBaseApplication.appContext,
													"Instrument is not tradable",
													Toast.LENGTH_LONG)
													.show();
										}
									}
								}
							}
						});
			} else {
				holder.actionButton.setVisibility(View.GONE);
			}
		}

		styleText(holder.sideLabel, true);
		styleText(holder.amountLabel, true);
		styleText(holder.totalLabel, true);

		styleText(holder.priceLabel, false);
		styleText(holder.durationLabel, false);

		return holder;
	}

	public void setClickListener(final View.OnClickListener listener) {
		this.clickListener = listener;
	}

	public static class ViewHolder {
		// for normal orders

		public TextView sideLabel;

		public TextView amountLabel;

		public TextView totalLabel;

		public TextView durationLabel;

		public LinearLayout nestedContainer;

		public View divider;

		// for ocoGroups

		public View rowContainer;

		public TextView priceLabel;

		public ImageView iconView;

		public HoloButton actionButton;

		public void setDetailMode(final boolean detailMode) {
			if (detailMode) {
				rowContainer.setVisibility(View.VISIBLE);
				sideLabel.setVisibility(View.GONE);
				amountLabel.setVisibility(View.GONE);
				totalLabel.setVisibility(View.GONE);
				durationLabel.setVisibility(View.GONE);
				nestedContainer.setVisibility(View.GONE);
			} else {
				rowContainer.setVisibility(View.GONE);
				sideLabel.setVisibility(View.VISIBLE);
				amountLabel.setVisibility(View.VISIBLE);
				totalLabel.setVisibility(View.VISIBLE);
				durationLabel.setVisibility(View.VISIBLE);
				nestedContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Fills the side, amount, price and duration labels that every row type shares, and shows the
	 * action button only when showButton is set.
	 */
	public final void bindBasicOrder(final ViewHolder holder, final Order order) {
		if (holder.actionButton != null) {
			holder.actionButton.setVisibility(showButton ? View.VISIBLE
					: View.GONE);
		}

		holder.amountLabel.setVisibility(View.VISIBLE);
		holder.totalLabel.setVisibility(View.VISIBLE);
		holder.sideLabel.setVisibility(View.VISIBLE);
		holder.durationLabel.setVisibility(View.VISIBLE);

		AppNavigation.getAppState();

		String side = "";
		String partialSide = "";
		int sideColor = 0;

		// SELL orders use the down color. Any other side is labeled buy and uses the up color.
		if (order.getOrderSide() == OrderSide.SELL) {
			side = context.getResources().getString(R.string.order_sell);
			sideColor = AppNavigation.getAppState().getCurrentDownColor();
		} else {
			side = context.getResources().getString(R.string.order_buy);
			sideColor = AppNavigation.getAppState().getCurrentUpColor();
		}
		// A standalone stop with a trigger side gets a qualifier: BUY gives Stop-If-Offered, any
		// other side Stop-If-Bid.
		if (isStandalone(order)) {
			if (order.isStop() && order.getTriggerSide() != null) {
				if (order.getTriggerSide() == OrderSide.BUY) {
					partialSide = "Stop-If-Offered";
				} else {
					partialSide = "Stop-If-Bid";
				}
			}
		} else {
			// For orders with a parent, limits get the limit label and the up color. Stops get the
			// down color, plus either the trigger-side qualifier when related to a position or the
			// generic stop label.
			if (order.isLimit()) {
				partialSide = context.getResources().getString(R.string.order_limit_order);
				sideColor = AppNavigation.getAppState().getCurrentUpColor();
			} else if (order.isStop()) {
				if (order.getTriggerSide() != null && order.isRelatedToPosition()) {
					if (order.getTriggerSide() == OrderSide.BUY) {
						partialSide = "Stop-If-Offered";
					} else {
						partialSide = "Stop-If-Bid";
					}
				} else {
					partialSide = context.getResources().getString(R.string.order_stop_order);
				}
				sideColor = AppNavigation.getAppState().getCurrentDownColor();
			}
		}
		holder.sideLabel.setText(side + " " + partialSide);
		holder.sideLabel.setTextColor(sideColor);
		final StringBuilder amountVolumeText = new StringBuilder();

		String volumeText = TradingUtils.formatVolume(order.getAmount());
		amountVolumeText.append(volumeText);

		// The instrument's symbol or name is appended according to the account preference
		// show_instrument_as, where 1 selects the symbol.
		if (order.getInstrumentInformation() != null) {
			BaseTradingSession session = ((BaseApplication) getContext()
					.getApplicationContext()).getCurrentSession();
			// Without a current session the method returns here, so the amount, price and duration
			// labels keep whatever text the recycled view had.
			if (session == null) {
				return;
			}

			final SharedPreferences prefs = new AccountPreferences(
					getContext(), session.getSettings()).getPrefs();
			boolean showSymbol = prefs.getString(
					"show_instrument_as",
					getContext().getString(R.string.show_instrument_as_default))
					.equals("1");

			amountVolumeText.append(" ").append(
					(showSymbol ? order.getInstrumentInformation().getSymbol()
							: order.getInstrumentInformation().getName()));
		}
		holder.amountLabel.setText(amountVolumeText.toString());

		SpannableStringBuilder builder = new SpannableStringBuilder(context
				.getResources().getString(R.string.order_at));
		builder.append(" ");
		builder.append(TradingOrderUtils.formatOrderPrice(order));

		holder.totalLabel.setText(builder);

		// Standalone orders show their type label and duration. Other orders show the nonzero
		// result of computeProfitLoss at the order's price, or AppUtils.appLabel when that result
		// is zero or account, label or instrument information is missing.
		if (isStandalone(order)) {
			holder.durationLabel.setText(TradingOrderUtils
					.getOrderTypeLabel(order) + ", " + order.getOrderDuration());
		} else {
			String valueAsCurrent = AppUtils.appLabel;

			if (account != null && label != null
					&& order.getInstrumentInformation() != null) {
				double valueAsCurrency = calculator.computeProfitLoss(order,
						order.getPrice(), account);
				if (valueAsCurrency != 0) {
					valueAsCurrent = numberFormat.format(valueAsCurrency) + label;
				}
			}

			String description = context.getResources().getString(
					R.string.order_list_if_done_order, valueAsCurrent);
			String orderTypeLabel = TradingOrderUtils.getOrderTypeLabel(order);

			holder.durationLabel.setText(orderTypeLabel + " " + description);
		}
	}
}
