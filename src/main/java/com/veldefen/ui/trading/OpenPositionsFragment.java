/*
 * Lists the account's open positions, lets the user close one from its row or close all after a
 * confirmation, and keeps the rows current from trading-session events. Rows come from an
 * OpenPositionsLoadTask on load, and from the session bridge's own position list on resume and on
 * quote, order and position-load events, sorted by TradingOrderUtils.sortPositionsByTime before
 * onPositionsChanged. The adapter reports row actions back through TradeActions.Listener. Event
 * work is posted to the app's message handler, where the selection is either cleared or restored.
 */
package com.veldefen.ui.trading;

import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.api.position.TradeData;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.List;

import unnamed.BinaryTaskRunnable;
import unnamed.ClosePositionDialog;
import unnamed.ClosePositionsTask;
import unnamed.OpenPositionsLoadTask;
import unnamed.StringRes;
import unnamed.ThemedAlertDialog;
import unnamed.TradeActions;
import unnamed.TradeListenerAdapter;
import unnamed.TradingWorkspaceSynchronizer;
import unnamed.TradePositionAdapter;
import unnamed.TradingOrderUtils;
import unnamed.AccountTradingSession;
import unnamed.TradingUtils;

public class OpenPositionsFragment extends CopyOfPositionsListFragment_ implements TradeActions.Listener {

	public OpenPositionsFragment() {
		super(PositionsType.OPEN, false);
	}

	/**
	 * Set while the list shares the screen with the detail pane (TradingTabsFragment passes its
	 * own compact flag on).
	 */
	public boolean compact;

	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	public boolean isCompact() {
		return compact;
	}

	/**
	 * Unlike the history list, there is no read-only check and no empty-text change; onFinish goes
	 * straight to the task.
	 */
	@Override
	public void loadPositions(AccountTradingSession connection_manager,
			Runnable onFinish) {
		// Start loadTask.
		startLoadTask(new OpenPositionsLoadTask(connection_manager, onFinish) {

			@Override
			public void onLoadError(Exception e,
					AccountTradingSession connection_manager,
					List positions) {
				// Errors are not shown to the user here; whatever list the task passes with the
				// error goes to onPositionsChanged like a normal result.
				onPositionsChanged(connection_manager, positions);

			}
		});

	}

	@Override
	public TradePositionAdapter createAdapter() {
		TradePositionAdapter adapter = super.createAdapter();
		// When showCloseButton is false each row's close button is hidden. Registering this
		// fragment as listener routes row taps to onPositionSelected and onPositionAction.
		adapter.setHideCloseButton(!showCloseButton);
		adapter.setListener(this);
		return adapter;
	}

	/**
	 * Selecting a row does nothing in this list.
	 */
	@Override
	public void onPositionSelected(PositionInfoWrapper pos) {

	}

	/**
	 * The row's action button closes its position.
	 */
	@Override
	public void onPositionAction(PositionInfoWrapper pos) {
		closePosition(pos);
	}

	@Override
	public void closePosition(PositionInfoWrapper pos) {

		VeldeFenTradingAccount account = this.getAccount();
		// Nothing opens until the account passes TradingUtils.isAccountReady for the component's
		// trading client; otherwise only a long toast appears.
		if (!TradingUtils.isAccountReady(account, getComponent().getTradingClientOf())) {
			Toast.makeText(AbstractBaseApplication.appContext,
					AbstractBaseApplication.resources.getString(StringRes.account_not_ready),
					Toast.LENGTH_LONG).show();
			return;
		}

		// Tablets show the close form as a dialog over the list, other devices open
		// ClosePositionActivity. Both get an instrument built from the position's instrument
		// information with the same account, stream handler and trading client.
		if (AbstractBaseApplication.isTablet) {
			DialogFragment df = new ClosePositionDialog(pos, account,
					TradingWorkspaceSynchronizer.createInstrument(pos
							.getInstrumentInformation(), account,
							getComponent().getStreamHandler(), getComponent().getTradingClientOf()));
			df.setShowsDialog(true);
			df.show(getFragmentManager(), "AddOrderFragment");
		} else {
			Intent intent = ClosePositionActivity.createClosePositionIntent(TradingWorkspaceSynchronizer
					.createInstrument(pos.getInstrumentInformation(), account, this
							.getComponent().getStreamHandler(), getComponent().getTradingClientOf()),
					pos, getComponent().getTradingClientOf());
			startActivity(intent);
		}
	}

	public void confirmCloseAll() {
		// The count is the rows the adapter holds, not a fresh query of the session; with none,
		// the user gets a toast instead of a dialog.
		if (((TradePositionAdapter) this.adapter).getCount() > 0) {
			final FragmentActivity activity = this.getActivity();
			final ThemedAlertDialog alert_builder = new ThemedAlertDialog(
					activity);
			alert_builder.setMessage(this.getString(StringRes.close_all_positions_question));
			alert_builder.setButton(android.content.DialogInterface.BUTTON1,
					this.getString(StringRes.confirm),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								android.content.DialogInterface dialog,
								int which) {
							// The provider and selectedCurrency are read when the user confirms,
							// not when the dialog opens, and the task runs on the fragment's
							// executor.
							AccountTradingSession th_man = OpenPositionsFragment.this
									.getPositionsProvider();
							ClosePositionsTask msg = new ClosePositionsTask(th_man,
									OpenPositionsFragment.this.selectedCurrency);
							msg.start(OpenPositionsFragment.this.getExecutor());
						};
					});
			alert_builder.setButton(android.content.DialogInterface.BUTTON2,
					this.getString(StringRes.cancel),
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								android.content.DialogInterface dialog,
								int which) {
							// Nothing to do for the cancel button.

						}
					});

			alert_builder.show();
		} else {
			android.widget.Toast.makeText(this.getActivity(),
					this.getString(StringRes.no_open_positions),
					android.widget.Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public String getFragmentTag() {
		return AbstractBaseApplication.resources.getString(StringRes.open_positions_title);
	}

	@Override
	public void onResume() {
		// Refills the rows from the bridge's current positions before the base onResume runs,
		// without waiting for an event; with no provider the old rows stay.
		AccountTradingSession th_man = getPositionsProvider();
		if (th_man != null) {
			List<PositionInfoWrapper> positions = th_man.getBridge()
					.getPositions();
			TradingOrderUtils.sortPositionsByTime(positions);
			onPositionsChanged(th_man, positions);
		}
		super.onResume();
	}
	
	/**
	 * These order and position callbacks do nothing; list refreshes come from dataListener
	 * instead.
	 */
	@Override
	public void onOrderAccepted(Order order) {
    }

	@Override
	public void onOrderUpdated(Order order) {
    }

	@Override
	public void onOrderRejected(Order order) {
	}

	@Override
	public void onPositionUpdated(PositionInfoWrapper position) {
    }

	@Override
	public void onOrderFilled(Order order) {
		
	}

	

	@Override
	public void beforeViewCreated() {
		dataListener = new TradeListenerAdapter() {
			@Override
			public void onTrade(TradeData trade) {
				super.onTrade(trade);
				// A trade on the selected position's track clears the shown positions, any other
				// trade only restores the selection. With track A selected, a trade on A posts
				// onPositionsCleared and a trade on B posts restoreSelection.
				if (selectedPosition != null
						&& trade.getTrack().equals(selectedPosition.getTrack())) {
					getApp().getMessageHandler().post(
							new Runnable() {

								@Override
								public void run() {
									onPositionsCleared();

								}
							});
				} else {
					getApp().getMessageHandler().post(
							new Runnable() {

								@Override
								public void run() {
									restoreSelection();
								}
							});
				}
			}

			@Override
			public void onOrderList(List orders) {
				// Order lists, cancellations and position loads all go through
				// onQuotesLoaded(null), which rereads the bridge; the quotes argument is never
				// used.
				onQuotesLoaded(null);
			}

			@Override
			public void onPositionEvent(PositionEvent evt) {
				super.onPositionEvent(evt);
				// Same rule as for trades, matched on the event's position track.
				if (selectedPosition != null
						&& evt.getPositionWrapper().getTrack()
								.equals(selectedPosition.getTrack())) {
					getApp().getMessageHandler().post(
							new Runnable() {

								@Override
								public void run() {
									onPositionsCleared();
									
								}
							});
				} else {
					getApp().getMessageHandler().post(
							new Runnable() {

								@Override
								public void run() {
									restoreSelection();
								}
							});
				}
			}

			@Override
            public void onOrdersCancelled(List orders) {
                onQuotesLoaded(null);
            }

			@Override
			public void onPositionsLoaded(List positions) {
				// The session's refresh of open profit/loss: the rows show the new values.
				onQuotesLoaded(null);
			}

            @Override
			public void onQuotesLoaded(List quotes) {
				AccountTradingSession th_man = getConnection();
				if (th_man != null) {
					// The list is read from the bridge when the event arrives but sorted and shown
					// only when the posted task runs on the handler.
					final List<PositionInfoWrapper> positions = th_man
							.getBridge().getPositions();
					getApp().getMessageHandler().post(
							new BinaryTaskRunnable<AccountTradingSession, List<PositionInfoWrapper>>(
									th_man, positions) {

								@Override
								public void execute(
										AccountTradingSession t,
										List<PositionInfoWrapper> u) {
									sortAndUpdate(t, u);

								}

								private void sortAndUpdate(
										AccountTradingSession th_man,
										List<PositionInfoWrapper> positions) {
									TradingOrderUtils
											.sortPositionsByTime(positions);
									onPositionsChanged(th_man, positions);

								}
							});
				}
			}

			@Override
			public void onAccountData(final AccountData data) {
				AccountTradingSession th_man = getConnection();
				if (th_man != null) {
					getApp().getMessageHandler().post(
							new BinaryTaskRunnable<AccountTradingSession, AccountData>(
									th_man, data) {

								@Override
								public void execute(AccountTradingSession t,
										AccountData u) {
									// Account data leaves the rows alone and only updates the
									// currency.
									updateCurrency(t, u);

								}
							});
				}
			}
		};

	}
}
