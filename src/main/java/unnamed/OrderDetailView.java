/*
 * Shows one trading order as a detail panel: a header with side, symbol, amount and price, then a
 * divider, a list of label rows and up to four action buttons. setOrder stores the request and
 * account and calls refresh. refresh reads the account's trading settings, rebuilds every view
 * through buildLayout and adds either the basic or the extended rows. It then fills them with
 * fillOrderDetails for a standalone order or fillRelatedOrderDetails for a linked one. The
 * builders and fill methods share the TextView and button fields and the protectionSupported flag,
 * so the flag must be set before the layout is rebuilt, and getView creates the container lazily
 * on first use.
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
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderContingentType;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.trade.commons.order.TrailingType;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.views.HoloButton;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailView extends OrderViewBase {

    public RelativeLayout container;
    /**
     * The current request. buildExtendedRows and the button click handler read its order, and
     * setOrder replaces it before each refresh.
     */
    public OrderRequest orderModel;
    public VeldeFenTradingAccount tradingAccount;
    /**
     * Fetched again on every refresh with a non-null request. When it is null, adding stops or
     * limits to existing orders and protecting distances both count as unsupported.
     */
    public VeldeFenTradingSettings tradingSettings;
    public HoloButton closeButton;
    public HoloButton limitButton;
    public HoloButton stopButton;
    public HoloButton modifyButton;

    public TextView symbolText;
    public TextView sideText;
    public TextView timeText;
    public TextView expiryText;
    public TextView typeText;
    public TextView amountText;
    public TextView priceText;
    public TextView orderIdText;
    public TextView stopPriceText;
    public TextView limitPriceText;
    public TextView stopPipsText;
    public TextView limitPipsText;

    public LinearLayout detailsLayout;
    /**
     * Both row lists are rebuilt by every buildLayout call. refresh uses basicRows for standalone
     * orders and extendedRows for orders linked to another order or to a position.
     */
    public List basicRows;
    public List extendedRows;
    public String dateTimeFormat = "dd MMM yyyy kk:mm:ss";
    public String dateFormat = "dd MMM yyyy";

    public NumberFormat numberFormat = NumberFormat.getInstance();
    public final TradingAccountService orderContext;
    /**
     * Reset to false at the start of each refresh and then set from the settings before the layout
     * is rebuilt. It decides whether the stop and limit rows exist and whether the limit and stop
     * buttons can be shown.
     */
    public boolean protectionSupported;

    /**
     * Only stores the service used to fetch trading settings. The views themselves are created
     * later by buildLayout.
     */
    public OrderDetailView(Context context, TradingAccountService orderContext) {
        super(context);
        this.orderContext = orderContext;
    }

    /**
     * Fills the basic rows for a standalone order. A null order, or one without instrument
     * information, clears every field instead. All buttons are shown first, and then the limit or
     * stop button may be hidden, so the settings check below overrides showActionButtons.
     */
    public final void fillOrderDetails(Order order) {
        InstrumentInformation instrument;
        if (order != null && order.getInstrumentInformation() != null) {
            instrument = order.getInstrumentInformation();

            if (buttonsEnabled) {
                showActionButtons();
            }

            // Each button reads "modify" when the related order exists and "add" when the settings
            // allow adding one; otherwise it is hidden. Missing settings count as not allowing
            // it.
            if (order.hasLimit()) {
                this.limitButton.setText(AbstractBaseApplication.resources.getString(StringRes.modify_limit));
            } else if (this.tradingSettings != null && this.tradingSettings.supportsAddingRelatedOrdersOnExisting()) {
                this.limitButton.setText(AbstractBaseApplication.resources.getString(StringRes.add_limit));
            } else {
                this.hide(this.limitButton);
            }

            if (order.hasStop()) {
                this.stopButton.setText(AbstractBaseApplication.resources.getString(StringRes.modify_stop));
            } else if (this.tradingSettings != null && this.tradingSettings.supportsAddingRelatedOrdersOnExisting()) {
                this.stopButton.setText(AbstractBaseApplication.resources.getString(StringRes.add_stop));
            } else {
                this.hide(this.stopButton);
            }

            OrderSide side = order.getOrderSide();
            OrderSide buySide = OrderSide.BUY;
            ChartStyle appState = AppNavigation.getAppState();
            // Buy orders use the up color. Sell orders and any other side use the down color.
            int sideColor = side == buySide ? appState.getCurrentUpColor() : appState.getCurrentDownColor();
            boolean showSymbol = this.isInstrumentShownAsSymbol();
            this.symbolText.setText("" + (showSymbol ? instrument.getSymbol() : instrument.getName()));
            String sideLabel = "";
            if (side == OrderSide.BUY) {
                sideLabel = this.context.getResources().getString(StringRes.buy);
            } else if (side == OrderSide.SELL) {
                sideLabel = this.context.getResources().getString(StringRes.sell);
            }

            // A stop order with a trigger side gets a suffix: a buy trigger side appends
            // Stop-If-Offered to the localized side word, and any other trigger side appends
            // Stop-If-Bid.
            if (order.isStop() && order.getTriggerSide() != null) {
                sideLabel = sideLabel + " " + (order.getTriggerSide() == OrderSide.BUY ? "Stop-If-Offered" : "Stop-If-Bid");
            }

            this.sideText.setText(sideLabel);
            // The transaction time shows both date and time. A missing time falls back to the
            // placeholder AppUtils.appLabel.
            if (order.getTransactionTime() != null) {
                this.timeText.setText(DateFormat.format(this.dateTimeFormat, order.getTransactionTime()));
            } else {
                this.timeText.setText(AppUtils.appLabel);
            }

            OrderTimeInForceType duration = order.getOrderDuration();
            if (duration != null) {
                // An expiry date is shown as date only for GTD and as date plus time for GTT. With
                // any other duration the previous expiry text stays unchanged. Without an expiry
                // date, the duration's own name is shown.
                if (order.getExpiryDate() != null) {
                    if (duration == OrderTimeInForceType.GTD) {
                        this.expiryText.setText(DateFormat.format(this.dateFormat, order.getExpiryDate()));
                    } else if (duration == OrderTimeInForceType.GTT) {
                        this.expiryText.setText(DateFormat.format(this.dateTimeFormat, order.getExpiryDate()));
                    }
                } else {
                    this.expiryText.setText(duration.toString());
                }
            } else {
                this.expiryText.setText(AppUtils.appLabel);
            }

            // Instruments with zero decimals show the raw amount through String.valueOf, and all
            // others go through formatVolume. The price is handled the same way in both branches:
            // it is formatted to all decimals and then passed through formatPriceSmall with the
            // pip decimals.
            if (instrument.getAllDecimals() == 0) {
                this.amountText.setText(String.valueOf(order.getAmount()));
                String smallPipsText = TradingUtils.getDecimalFormat(instrument.getAllDecimals()).format(order.getPrice());
                this.priceText.setText(PriceFormatter.formatPriceSmall(smallPipsText, instrument.getPipDecimals()));
            } else {
                this.amountText.setText(TradingUtils.formatVolume(order.getAmount()));
                String smallPipsText = TradingUtils.getDecimalFormat(instrument.getAllDecimals()).format(order.getPrice());
                this.priceText.setText(PriceFormatter.formatPriceSmall(smallPipsText, instrument.getPipDecimals()));
            }

            this.orderIdText.setText(order.getOrderID());
            this.sideText.setTextColor(sideColor);
            // For stop orders with a trigger side, the type row repeats the trigger wording.
            // Otherwise it shows the text for the order type.
            if (order.isStop() && order.getTriggerSide() != null) {
                this.typeText.setText(order.getTriggerSide() == OrderSide.BUY ? "Stop-If-Offered" : "Stop-If-Bid");
            } else {
                this.typeText.setText(TradingOrderUtils.getOrderTypeText(order.getOrderType()));
            }

            // An attached stop or limit order shows its pip distance and its price at the
            // instrument's full precision. Without one, both fields show the placeholder.
            if (order.hasStop()) {
                Order stopOrder = order.getStopOrder();
                this.stopPipsText.setText(TradingUtils.volumeFormat.format(stopOrder.getPipsDistance()));
                this.stopPriceText.setText(TradingUtils.getDecimalFormat(instrument.getAllDecimals()).format(stopOrder.getPrice()));
            } else {
                this.stopPipsText.setText(AppUtils.appLabel);
                this.stopPriceText.setText(AppUtils.appLabel);
            }

            if (order.hasLimit()) {
                Order limitOrder = order.getLimitOrder();
                this.limitPipsText.setText(TradingUtils.volumeFormat.format(limitOrder.getPipsDistance()));
                this.limitPriceText.setText(TradingUtils.getDecimalFormat(instrument.getAllDecimals()).format(limitOrder.getPrice()));
            } else {
                this.limitPipsText.setText(AppUtils.appLabel);
                this.limitPriceText.setText(AppUtils.appLabel);
            }
        } else {
            this.clearFields();
        }
    }

    /**
     * Fills the extended rows for an order linked to another order or to a position. When buttons
     * are enabled, only close and modify stay visible. A null order resets each header and row
     * field to the placeholder. The stop and limit fields are left as they are, since the extended
     * rows do not include them.
     */
    public final void fillRelatedOrderDetails(Order order) {
        if (buttonsEnabled) {
            this.resetButtonVisibility();
        }

        String orderTypeLabel;
        if (order != null) {
            this.orderIdText.setText(order.getOrderID());

            String richName = TradingOrderUtils.getOrderTypeLabel(order);
            TrailingType trailingType = order.getTrailingType();
            // The type label depends on the trailing type. NONE gives a stop or limit name, and
            // DYNAMIC gives the dynamic trailing label. Any other value, null included, gives a
            // fixed label: for example, fluctuate points of 12.7 are cast to int and read Trailing
            // fixed 12 pips.
            if (trailingType != null && order.getTrailingType() == TrailingType.NONE) {
                if (order.isStop()) {
                    if (order.getTriggerSide() != null) {
                        if (order.getTriggerSide() == OrderSide.BUY) {
                            richName = "Stop-If-Offered";
                        } else {
                            richName = "Stop-If-Bid";
                        }
                    } else {
                        richName = TradingOrderUtils.getOrderTypeText(OrderType.STOP_LOSS);
                    }
                } else if (order.isLimit()) {
                    richName = TradingOrderUtils.getOrderTypeText(OrderType.LIMIT_TP);
                }
            } else if (order.getTrailingType() != TrailingType.DYNAMIC) {
                orderTypeLabel = "Trailing fixed " + (int) order.getFluctuatePoints() + " pips";
                richName = orderTypeLabel;
            } else {
                orderTypeLabel = "Trailing" + " (dynamic)";
                richName = orderTypeLabel;
            }

            // Orders tied to a position get the localized related-to-position text appended after
            // a comma.
            if (order.isRelatedToPosition()) {
                String richName2 = this.context.getResources().getString(StringRes.related_to_position);
                this.typeText.setText(richName + ", " + richName2);
            } else {
                this.typeText.setText(richName);
            }

            OrderTimeInForceType duration2 = order.getOrderDuration();
            if (duration2 != null) {
                if (order.getExpiryDate() != null) {
                    if (duration2 == OrderTimeInForceType.GTD) {
                        this.expiryText.setText(DateFormat.format(this.dateFormat, order.getExpiryDate()));
                    } else if (duration2 == OrderTimeInForceType.GTT) {
                        this.expiryText.setText(DateFormat.format(this.dateTimeFormat, order.getExpiryDate()));
                    }
                } else {
                    this.expiryText.setText(duration2.toString());
                }
            } else {
                this.expiryText.setText(AppUtils.appLabel);
            }

            String sideLabel = "";
            if (order.getOrderSide() == OrderSide.BUY) {
                sideLabel = this.context.getString(StringRes.buy);
            } else if (order.getOrderSide() == OrderSide.SELL) {
                sideLabel = this.context.getString(StringRes.sell);
            }

            // richName is worked out again for the side line. A stop shows trigger wording only
            // when it has a trigger side and is related to a position, and otherwise the stop-loss
            // text. A limit shows the take-profit text. Any other order keeps the label built
            // above, such as a trailing one.
            if (order.isStop()) {
                if (order.getTriggerSide() != null && order.isRelatedToPosition()) {
                    richName = order.getTriggerSide() == OrderSide.BUY ? "Stop-If-Offered" : "Stop-If-Bid";
                } else {
                    richName = TradingOrderUtils.getOrderTypeText(OrderType.STOP_LOSS);
                }
            } else if (order.isLimit()) {
                richName = TradingOrderUtils.getOrderTypeText(OrderType.LIMIT_TP);
            }

            this.sideText.setText(sideLabel + " " + richName);
            boolean showSymbol = this.isInstrumentShownAsSymbol();
            this.symbolText.setText("" + (showSymbol ? order.getInstrumentInformation().getSymbol() : order.getInstrumentInformation().getName()));
            this.amountText.setText(TradingUtils.formatVolume(order.getAmount()));
            this.priceText.setText(TradingOrderUtils.formatOrderPrice(order));
            // Color priority: limit orders use the gradient start and stop orders the gradient
            // end. Only orders that are neither fall back to the up color for buy or the down
            // color for any other side.
            int sideColor = order.isLimit() ? AppNavigation.getAppState().getGradientStart() : (order.isStop() ? AppNavigation.getAppState().getGradientEnd() : (order.getOrderSide() == OrderSide.BUY ? AppNavigation.getAppState().getCurrentUpColor() : AppNavigation.getAppState().getCurrentDownColor()));
            this.sideText.setTextColor(sideColor);
            // Only the date is shown here, unlike the standalone view. A null time leaves the
            // newly built TextView empty.
            if (order.getTransactionTime() != null) {
                this.timeText.setText(DateFormat.format(this.dateFormat, order.getTransactionTime()));
            }
        } else {
            this.orderIdText.setText(AppUtils.appLabel);
            this.expiryText.setText(AppUtils.appLabel);
            this.typeText.setText(AppUtils.appLabel);
            this.sideText.setText(AppUtils.appLabel);
            this.symbolText.setText(AppUtils.appLabel);
            this.amountText.setText(AppUtils.appLabel);
            this.priceText.setText(AppUtils.appLabel);
            this.timeText.setText(AppUtils.appLabel);
        }
    }

    /**
     * The visibility used for linked orders, which offer only the close and modify buttons.
     */
    public final void resetButtonVisibility() {
        this.hide(this.limitButton);
        this.hide(this.stopButton);
        this.show(this.closeButton);
        this.show(this.modifyButton);
    }

    public final void show(View button) {
        button.setVisibility(View.VISIBLE);
    }

    public View.OnClickListener actionListener;

    public void onUpdate(TradeEvent model) {

    }

    /**
     * The previous order is read before orderModel is replaced, so that refresh can receive it.
     */
    public void setOrder(OrderRequest orderRequest, VeldeFenTradingAccount account, boolean isLoading) {
        Order oldOrder = null;
        if (this.orderModel != null) {
            oldOrder = this.orderModel.getOrder();
        }

        this.orderModel = orderRequest;
        this.tradingAccount = account;
        this.refresh(orderRequest, account, oldOrder);
    }

    /**
     * A null request clears the fields and leaves protectionSupported false. Otherwise the
     * settings and the flag are resolved first, because buildLayout reads the flag when it builds
     * the basic rows and the buttons. An order counts as standalone only if its contingent type is
     * not ELS and it is related neither to another order nor to a position. Every other order gets
     * the extended rows.
     */
    public final void refresh(OrderRequest orderRequest, VeldeFenTradingAccount account, Order oldOrder) {
        this.protectionSupported = false;
        if (orderRequest == null) {
            this.clearFields();
        } else {
            this.tradingSettings = this.orderContext.getTradingSettings(account);
            this.protectionSupported = (this.tradingSettings != null && this.tradingSettings.isProtectingDistancesSupported());

            Order detailOrder = orderRequest.getOrder();
            if (detailOrder.getContingentType() != OrderContingentType.ELS && !detailOrder.isRelatedToOrder() && !detailOrder.isRelatedToPosition()) {
                // Old views are removed before buildLayout adds a fresh header, divider, details
                // layout and button bar, so repeated refreshes do not stack copies.
                this.container.removeAllViews();
                this.buildLayout(this.context);
                // Rows are added only once buildLayout has created both row lists and the
                // TextViews they point to.
                this.addRows(this.detailsLayout, this.basicRows, this.context);
                this.fillOrderDetails(detailOrder);
            } else {
                this.container.removeAllViews();
                this.buildLayout(this.context);
                this.addRows(this.detailsLayout, this.extendedRows, this.context);
                this.fillRelatedOrderDetails(detailOrder);
            }

        }
    }

    /**
     * Runs only when the container already holds views, since the TextView and button fields come
     * from buildLayout and may not exist yet. It hides all four buttons and puts the placeholder
     * in every field, stop and limit fields included.
     */
    public void clearFields() {
        if (this.container != null && this.container.getChildCount() != 0) {
            this.hideActionButtons();
            this.symbolText.setText(AppUtils.appLabel);
            this.sideText.setText(AppUtils.appLabel);
            this.timeText.setText(AppUtils.appLabel);
            this.expiryText.setText(AppUtils.appLabel);
            this.amountText.setText(AppUtils.appLabel);
            this.typeText.setText(AppUtils.appLabel);
            this.priceText.setText(AppUtils.appLabel);
            this.limitPipsText.setText(AppUtils.appLabel);
            this.limitPriceText.setText(AppUtils.appLabel);
            this.stopPipsText.setText(AppUtils.appLabel);
            this.stopPriceText.setText(AppUtils.appLabel);
            this.orderIdText.setText(AppUtils.appLabel);
        }
    }

    public OrderRequest getOrderModel() {
        return this.orderModel;
    }

    public View getView() {
        return createContainer();
    }

    /**
     * Creates the container once and at once runs setOrder with the stored model and account, so
     * the views are built into it. Later calls return the same container without refreshing.
     */
    public RelativeLayout createContainer() {
        if (container == null) {
            container = new RelativeLayout(context);
            this.setOrder(this.orderModel, this.tradingAccount, false);
        }

        return container;
    }

    public final void hideActionButtons() {
        this.hide(this.limitButton);
        this.hide(this.stopButton);
        this.hide(this.closeButton);
        this.hide(this.modifyButton);
    }

    public final void hide(View button) {
        button.setVisibility(View.GONE);
    }

    /**
     * Every button starts out GONE and shares actionListener, so actionListener must be assigned
     * before this runs. Sizes scale with screen density: at density 2.0 the side padding is 6 px
     * and the minimum height is 96 px.
     */
    public final void styleButton(HoloButton button, String text) {
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        if (AbstractBaseApplication.getRegularTypeface() != null) {
            button.setTypeface(AbstractBaseApplication.getRegularTypeface());
        }

        int padding = (int) (3.0F * AbstractBaseApplication.density);
        button.setOnClickListener(this.actionListener);
        this.hide(button);
        button.setPadding(padding, 0, padding, 0);
        button.setMinHeight((int) (48.0F * AbstractBaseApplication.density));
    }

    /**
     * Creates the four action buttons and their shared click handler. The handler switches on the
     * ids set below. Id 1, the close button, calls onModifyOrder, and id 2, the modify button,
     * calls onEditOrder. Id 3, the stop button, edits the attached stop or adds a stop loss. Id 4,
     * the limit button, edits the attached limit or adds a take profit. Clicks do nothing while
     * listener is null.
     */
    public final void initButtons() {
        this.actionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OrderDetailView.this.listener != null) {
                    Order order = OrderDetailView.this.orderModel.getOrder();
                    switch (view.getId()) {
                        case 1:
                            OrderDetailView.this.listener.onModifyOrder(order);
                            break;
                        case 2:
                            OrderDetailView.this.listener.onEditOrder(order);
                            break;
                        case 3:
                            if (order.hasStop()) {
                                OrderDetailView.this.listener.onEditOrder(order.getStopOrder());
                            } else {
                                OrderDetailView.this.listener.onAddStopLossOrder(order);
                            }
                            break;
                        case 4:
                            if (order.hasLimit()) {
                                OrderDetailView.this.listener.onEditOrder(order.getLimitOrder());
                            } else {
                                OrderDetailView.this.listener.onAddTakeProfitOrder(order);
                            }
                    }

                }
            }
        };

        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, StyleIds2.action_button);

        this.closeButton = new HoloButton(wrapper);
        this.styleButton(this.closeButton, AbstractBaseApplication.resources.getString(StringRes.close_order));
        this.closeButton.setId(1);
        this.limitButton = new HoloButton(wrapper);
        this.styleButton(this.limitButton, AbstractBaseApplication.resources.getString(StringRes.add_limit));
        this.limitButton.setId(4);
        this.stopButton = new HoloButton(wrapper);
        this.styleButton(this.stopButton, AbstractBaseApplication.resources.getString(StringRes.add_stop));
        this.stopButton.setId(3);
        this.modifyButton = new HoloButton(wrapper);
        this.styleButton(this.modifyButton, AbstractBaseApplication.resources.getString(StringRes.modify_order));
        this.modifyButton.setId(2);
        // Buttons become visible only later, through showActionButtons or resetButtonVisibility,
        // and both are called only when buttonsEnabled is true.
        if (!buttonsEnabled) {
            this.hide(this.limitButton);
            this.hide(this.stopButton);
            this.hide(this.closeButton);
            this.hide(this.modifyButton);
        } else if (!this.protectionSupported) {
            this.hide(this.limitButton);
            this.hide(this.stopButton);
        }

    }

    /**
     * Reads the show_instrument_as preference of the current session's account, falling back to a
     * default from resources. Only the exact value "1" selects the symbol, and any other value
     * selects the instrument name. The preference is read again on each fill, so a changed setting
     * applies at the next refresh.
     */
    public final boolean isInstrumentShownAsSymbol() {
        BaseTradingSession session = ((BaseApplication) this.context.getApplicationContext()).getCurrentSession();
        AccountPreferences preferences = new AccountPreferences(this.context, session.getSettings());
        SharedPreferences prefs = preferences.getPrefs();
        String showAs = prefs.getString("show_instrument_as", this.context.getString(StringRes.show_instrument_as_default));
        return showAs.equals("1");
    }

    /**
     * Builds all views into the container, which must be non-null. It replaces every TextView and
     * button field, so any text set earlier is lost and the fill methods must run after it. The
     * RelativeLayout ids chain the blocks: the header is 2 and the divider, 3, sits below it. The
     * details layout, 55555, sits below the divider. The button bar sits either below the details
     * or at the bottom.
     */
    public final View buildLayout(Context context) {
        RelativeLayout.LayoutParams layoutParams;
        RelativeLayout dialog = container;

        this.sideText = new TextView(context);
        this.symbolText = new TextView(context);
        this.amountText = new TextView(context);
        this.priceText = new TextView(context);
        setupTextView(this.sideText, true);
        setupTextView(this.symbolText, true);
        setupTextView(this.amountText, true);
        setupTextView(this.priceText, true);
        this.priceText.setId(1);
        this.symbolText.setMaxLines(2);
        this.symbolText.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout leftColumn = this.createColumn(this.sideText, this.amountText, 0, context);
        LinearLayout rightColumn = this.createColumn(this.symbolText, this.priceText, 1, context);
        rightColumn.setMeasureWithLargestChildEnabled(true);
        leftColumn.setGravity(Gravity.CENTER_VERTICAL);
        rightColumn.setGravity(Gravity.CENTER_VERTICAL);


        this.symbolText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (33.0F * AbstractBaseApplication.density), 1.0F));
        // Both columns get 1.5 times the right column's height, truncated to int, so they stay
        // equal: for example, 60 becomes 90.
        int rowHeight = (int) ((double) rightColumn.getLayoutParams().height * 1.5D);
        rightColumn.getLayoutParams().height = rowHeight;
        leftColumn.getLayoutParams().height = rowHeight;


        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setId(2);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.addView(leftColumn);
        linearLayout.addView(rightColumn);
        dialog.addView(linearLayout);

        View divider = createDivider(context);
        divider.setId(3);
        divider.setBackgroundColor(AppNavigation.getAppState().getPalette().getSeparatorColor());
        layoutParams = new RelativeLayout.LayoutParams(divider.getLayoutParams());
        layoutParams.addRule(RelativeLayout.BELOW, linearLayout.getId());
        divider.setLayoutParams(layoutParams);
        dialog.addView(divider);

        this.detailsLayout = new LinearLayout(context);
        this.detailsLayout.setId(55555);
        this.detailsLayout.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, divider.getId());
        this.detailsLayout.setLayoutParams(layoutParams);
        // These TextViews must exist before the row lists are built, because each row holds a
        // reference to its value view.
        this.timeText = new TextView(context);
        this.expiryText = new TextView(context);
        this.typeText = new TextView(context);
        this.orderIdText = new TextView(context);
        this.stopPriceText = new TextView(context);
        this.limitPriceText = new TextView(context);
        this.stopPipsText = new TextView(context);
        this.limitPipsText = new TextView(context);

        this.buildBasicRows();
        this.buildExtendedRows();

        dialog.addView(this.detailsLayout);
        // initButtons must run before the button bar below adds the four buttons. It also reads
        // the protectionSupported flag, which refresh sets beforehand.
        this.initButtons();

        LinearLayout buttonContainer = new LinearLayout(context);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setGravity(Gravity.CENTER);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With alignButtonsBottom, the bar is pinned to the container's bottom with 5 dp of bottom
        // padding. Otherwise it follows the details layout.
        if (alignButtonsBottom) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            buttonContainer.setPadding(0, 0, 0, (int) (5.0F * AbstractBaseApplication.density));
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, this.detailsLayout.getId());
        }

        buttonContainer.setLayoutParams(layoutParams);
        dialog.addView(buttonContainer);
        // Each button has width 0 and weight 1, so the visible buttons share the bar's width
        // equally and GONE buttons take no space.
        buttonContainer.addView(this.limitButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        buttonContainer.addView(this.stopButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        buttonContainer.addView(this.closeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        buttonContainer.addView(this.modifyButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));

        return dialog;
    }

    /**
     * With protection support, the rows run as order id, stop price, type, limit price, time, stop
     * pips, expiry, limit pips. Without it, only order id, type, time and expiry remain.
     */
    public final void buildBasicRows() {
        this.basicRows = new ArrayList();
        this.basicRows.add(new OrderViewBase.Row(AbstractBaseApplication.resources.getString(StringRes.order_id), this.orderIdText));
        if (this.protectionSupported) {
            this.basicRows.add(new OrderViewBase.Row(AbstractBaseApplication.resources.getString(StringRes.stop_price), this.stopPriceText));
        }

        this.basicRows.add(new OrderViewBase.Row(AbstractBaseApplication.resources.getString(StringRes.order_type), this.typeText));
        if (this.protectionSupported) {
            this.basicRows.add(new OrderViewBase.Row(AbstractBaseApplication.resources.getString(StringRes.limit_price), this.limitPriceText));
        }

        this.basicRows.add(new OrderViewBase.Row(AbstractBaseApplication.resources.getString(StringRes.order_time), this.timeText));
        if (this.protectionSupported) {
            this.basicRows.add(new OrderViewBase.Row(AbstractBaseApplication.resources.getString(StringRes.stop_pips), this.stopPipsText));
        }

        this.basicRows.add(new OrderViewBase.Row(AbstractBaseApplication.resources.getString(StringRes.expiry), this.expiryText));
        if (this.protectionSupported) {
            this.basicRows.add(new OrderViewBase.Row(AbstractBaseApplication.resources.getString(StringRes.limit_pips), this.limitPipsText));
        }

    }

    /**
     * The order id row appears only when a model exists and its order id is not blank. Empty rows
     * with no value view sit between the labeled rows. This reads orderModel, which setOrder
     * assigns before refresh calls buildLayout.
     */
    public final void buildExtendedRows() {
        this.extendedRows = new ArrayList();
        if (this.orderModel != null && !StringUtils3.isBlank(this.orderModel.getOrder().getOrderID())) {
            this.extendedRows.add(new OrderViewBase.Row(AbstractBaseApplication.resources.getString(StringRes.order_id), this.orderIdText));
            this.extendedRows.add(new OrderViewBase.Row("", null));
        }

        this.extendedRows.add(new OrderViewBase.Row(AbstractBaseApplication.resources.getString(StringRes.order_type), this.typeText));
        this.extendedRows.add(new OrderViewBase.Row("", null));
        this.extendedRows.add(new OrderViewBase.Row(AbstractBaseApplication.resources.getString(StringRes.order_time), this.timeText));
        this.extendedRows.add(new OrderViewBase.Row("", null));
        this.extendedRows.add(new OrderViewBase.Row(AbstractBaseApplication.resources.getString(StringRes.expiry), this.expiryText));
    }

    /**
     * Called from fillOrderDetails when buttons are enabled. Limit and stop appear only with
     * protection support, and fillOrderDetails may hide them again.
     */
    public final void showActionButtons() {
        if (this.protectionSupported) {
            this.show(this.limitButton);
            this.show(this.stopButton);
        }

        this.show(this.closeButton);
        this.show(this.modifyButton);

    }
}
