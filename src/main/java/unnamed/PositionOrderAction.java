/*
 * Order dialog tied to an open position or to an existing order, chosen by constructor; the
 * no-argument constructor leaves both null. createOrderView picks a limit or stop form by
 * orderType, prefills side and amount from the position or order, and caps the amount by what
 * related orders leave free. submitOrder checks the account, then on the session's executor either
 * creates a related order for the position or places the edited order, ending in onOrderSaved or
 * onSubmitFailed. applyPositions keeps the form in step with position updates.
 */
package unnamed;

import android.widget.Toast;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.trading.views.BaseOrderView;
import com.veldefen.utils.AbstractAsyncTask;
import com.veldefen.utils.Pair;

import java.util.List;

public class PositionOrderAction extends OrderDialogFragment {
   /**
    * Selects the form and the title; null, or any type other than the limit and stop ones, gets
    * the base form.
    */
   public final OrderType orderType;
   public final PositionInfoWrapper position;
   /**
    * Set only by the order constructor, which leaves position null.
    */
   public final Order order2;

   public PositionOrderAction(PositionInfoWrapper position, VeldeFenTradingAccount account, WorkspaceInstrument instrument, OrderType orderType) {
      super(null, account, instrument);
      this.position = position;
      this.order2 = null;
      this.orderType = orderType;
   }

   public PositionOrderAction(Order order, VeldeFenTradingAccount account, WorkspaceInstrument instrument, OrderType orderType) {
      super(null, account, instrument);
      this.order2 = order;
      this.position = null;
      this.orderType = orderType;
   }

   public PositionOrderAction() {
      this.position = null;
      this.order2 = null;
      this.orderType = null;
   }

   @Override
   public BaseOrderView createOrderView() {
      // Defaults used when neither position nor order is set: zero amount, buy side, no hedging.
      double orderAmount = 0.0;
      OrderSide orderSide = OrderSide.BUY;
      boolean isHedging = false;
      if (this.position != null) {
         // Hedging controls show only for a position whose account settings exist and allow them.
         VeldeFenTradingSettings settings = this.getOrderService().getTradingSettings(this.account);
         isHedging = settings != null && settings.isHedgingControllable();
         orderAmount = this.position.getAmount();
         orderSide = this.position.getDirection();
      } else if (this.order2 != null) {
         orderAmount = this.order2.getAmount();
         orderSide = this.order2.getOrderSide();
      }

      double availableAmount;
      BaseOrderView formView;
      if (this.orderType == null) {
         formView = super.createOrderView();
      } else switch (this.orderType) {
         case LIMIT_TP:
         case LIMIT:
            availableAmount = orderAmount;
            if (this.position != null) {
               // Amount still free after related orders; nothing is subtracted for an order. A
               // position of 10 with related orders of 4 and a minimum size of 1 gives 6, which is
               // shown and used as the cap. Related orders of 9.5 leave 0.5, below the minimum, so
               // the full 10 shows with no cap.
               availableAmount = orderAmount - TradingOrderUtils.sumRelatedOrderAmounts(this.position, false, true);
            }

            LimitOrderView limitView = new LimitOrderView(this.getActivity(), this.instrument, this.account, this.getTradingContext().getTradingClientOf(), true);
            if (availableAmount < this.instrument.getMinOrderSize()) {
               limitView.setOrderAmount(orderAmount);
            } else {
               limitView.setOrderAmount(availableAmount);
               limitView.setMaxAmount(availableAmount);
            }

            limitView.setOrderSide(orderSide);
            limitView.initFields();
            if (!isHedging) {
               limitView.hideHedgingControls();
            }

            limitView.updateLayout();
            formView = limitView;
            break;
         case STOP:
         case STOP_LOSS:
            availableAmount = orderAmount;
            if (this.position != null) {
               // Same rule as the limit case, with the other pair of flags passed to
               // sumRelatedOrderAmounts.
               availableAmount = orderAmount - TradingOrderUtils.sumRelatedOrderAmounts(this.position, true, false);
            }

            StopOrderView stopView = new StopOrderView(this.getActivity(), this.instrument, this.account, this.getTradingContext().getTradingClientOf(), true);
            formView = stopView;
            if (this.position != null) {
               // A stop on a position is set to close automatically.
               stopView.setAutoClose(true);
            }

            if (availableAmount < this.instrument.getMinOrderSize()) {
               stopView.setStopAmount(orderAmount);
            } else {
               stopView.setStopAmount(availableAmount);
               stopView.setMaxAmount(availableAmount);
            }

            stopView.setOrderSide(orderSide);
            stopView.initFields();
            if (!isHedging) {
               stopView.hideHedgingControls();
            }

            stopView.updateLayout();
            break;
         default:
            formView = super.createOrderView();
      }

      formView.setEmbedded(true);
      formView.setDialogMode(!this.getShowsDialog());
      // Links the form to its subject: an edit model of the order, or the position.
      if (this.order2 != null) {
         formView.setRelated(TradingOrderUtils.createOrderEditModel(this.order2), this.account, false);
      } else if (this.position != null) {
         formView.updatePosition(this.position, this.account, true);
      }

      return formView;
   }

   @Override
   public String getTitleText() {
      // STOP and STOP_LOSS get the stop title, LIMIT and LIMIT_TP the limit title, and anything
      // else, null included, the generic one.
      if (this.orderType == OrderType.STOP || this.orderType == OrderType.STOP_LOSS) {
         return AbstractBaseApplication.resources.getString(StringRes.stop_order_title);
      } else {
         return this.orderType != OrderType.LIMIT && this.orderType != OrderType.LIMIT_TP
            ? AbstractBaseApplication.resources.getString(StringRes.order_title)
            : AbstractBaseApplication.resources.getString(StringRes.limit_order_title);
      }
   }

   @Override
   public void onDialogCancelled() {
   }

   @Override
   public void applyPositions(List items) {
      // Position mode only. Each matching wrapper refreshes the form, so when several match, the
      // last one applies.
      if (this.position != null) {
         for (PositionInfoWrapper wrapper : (List<PositionInfoWrapper>) items) {
            if (TradingUtils.isSamePosition(this.position, wrapper)) {
               this.orderView.updatePosition(wrapper, this.account, true);
            }
         }
      }
   }

   @Override
   public void submitOrder() {
      // The account must be ready for the session's trading client; otherwise a long toast shows
      // and nothing is sent.
      if (!TradingUtils.isAccountReady(this.account, this.getTradingContext().getTradingClientOf())) {
         Toast.makeText(AbstractBaseApplication.appContext, AbstractBaseApplication.resources.getString(StringRes.account_not_ready), Toast.LENGTH_LONG).show();
      } else {
         BaseTradingSession context = this.getTradingContext();
         new AbstractAsyncTask() {
            @Override
            public Pair runInBackground(Startable handle) {
               Pair orderPair = null;
               if (PositionOrderAction.this.position != null) {
                  // Starts from the position's side, amount and open price, passes through the
                  // form's fillOrder with true, then goes to createRelatedOrder for this position
                  // and orderType. orderView must be an OrderFormView or the cast throws.
                  OrderRequest orderReq = new OrderRequest(
                     PositionOrderAction.this.instrument,
                     PositionOrderAction.this.position.getDirection(),
                     PositionOrderAction.this.position.getAmount(),
                     null,
                     PositionOrderAction.this.position.getOpenPrice()
                  );
                  ((OrderFormView) PositionOrderAction.this.orderView).fillOrder(orderReq, true);
                  orderPair = PositionOrderAction.this.getOrderService().createRelatedOrder(PositionOrderAction.this.account, orderReq, PositionOrderAction.this.position, PositionOrderAction.this.orderType);
               } else if (PositionOrderAction.this.order2 != null) {
                  // An edited order starts from its own edit model and goes through fillOrder with
                  // false.
                  OrderRequest orderReq = TradingOrderUtils.createOrderEditModel(PositionOrderAction.this.order2);
                  ((OrderFormView) PositionOrderAction.this.orderView).fillOrder(orderReq, false);
                  orderPair = PositionOrderAction.this.getOrderService().placeOrder(PositionOrderAction.this.account, orderReq);
               }

               // Null when there is neither a position nor an order, which ends in onSubmitFailed.
               return orderPair;
            }

            // The worker hands the result to one of these two, depending on its state.
            @Override
            public void onFailure(Exception error, Object result) {
               onPostExecute(error, (Pair) result);
            }

            @Override
            public void onCancelled(Exception error, Object result) {
               onPostExecute(error, (Pair) result);
            }

            // The pair's second element is the saved Order; a null pair counts as failure.
            public void onPostExecute(Exception error, Pair result) {
               if (result != null) {
                  PositionOrderAction.this.onOrderSaved((Order)result.second);
               } else {
                  PositionOrderAction.this.onSubmitFailed();
               }
            }

            @Override
            public String getLogTag() {
               return "Error - add order to position";
            }
         }.start(context.getExecutor());
      }
   }
}
