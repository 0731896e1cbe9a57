/*
 * Lists the user's trading accounts in an expandable list and runs adding, editing, deleting,
 * logging in and selecting them. The map accountStatuses is shared with the list adapter and holds
 * a pending status for each account being added or deleted. Those accounts stay in the list across
 * reloads, and their rows are redrawn in place by refreshAccountRow. Saving, deleting, logging in
 * and selecting run as tasks on the application executor, and their results return through
 * handleAddResult, handleLoginResult or onStatusRefresh. onActivityCreated must run first, because
 * it creates the adapter, the listener registry and the refresh runnable that the other methods
 * rely on; onResumeReady registers with the account service and reloads, and onPause undoes the
 * registration.
 */
package com.veldefen.ui.trading.account;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.login.SelectAccountStatus;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import unnamed.AccountCallback;
import unnamed.AccountMessage;
import unnamed.AccountRepository;
import unnamed.AccountSaveTask;
import unnamed.AccountSettingsStore;
import unnamed.AppEventBus;
import unnamed.AppUtils;
import unnamed.BaseFragment;
import unnamed.ListFragmentBase;
import unnamed.BaseTradingSession;
import unnamed.ChartStyle;
import unnamed.DeleteTradingAccountTask;
import unnamed.DisclaimerDialogBuilder;
import unnamed.ListUtils2;
import unnamed.ResourceIds4;
import unnamed.SelectAccountTask;
import unnamed.StringRes;
import unnamed.TradingAccountLoginTask;
import unnamed.TradingAccountService;
import unnamed.TradingLogin;
import unnamed.TradingNoticeHelper;
import unnamed.TradingOrderUtils;
import unnamed.TradingSessionManager;
import unnamed.AccountTradingSession;
import unnamed.TradingUtils;
import unnamed.UserWorkspaceStore;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class AccountsFragment extends ListFragmentBase implements SwipeRefreshLayout.OnRefreshListener, TradingAccountDialogs.AccountAddListener, TradingAccountDialogs.AccountEditListener, TradingAccountService.SelectAccountListener {
	/**
	 * Holds the login listener of each account. It is built in onActivityCreated with
	 * refreshRunnable, so listener updates redraw the list.
	 */
	public LoginListenerRegistry accountInfoLoader;
	public ExpandableListView accountList;
	/**
	 * Calls notifyDataSetChanged on the adapter. onStatusRefresh, onResumeReady and the listener
	 * registry all use it.
	 */
	public Runnable refreshRunnable;
	public TradingAccountListAdapter accountAdapter;
	/**
	 * When true, a selected account's row is also highlighted through the adapter, both on a tap
	 * and in updateSelectedAccount.
	 */
	public boolean selectPending;
	public SwipeRefreshLayout refreshLayout;
	public TradingAccountDialogs accountDialogHelper;
	/**
	 * Maps an account to its pending status: a string resource id while adding or deleting, or an
	 * Integer published by the save task. Entries are removed in handleAddResult and
	 * handleLoginResult, and every key is merged back into the list by handleAccountsLoaded.
	 */
	public final Map accountStatuses = new HashMap();

	/**
	 * Shows the new account at once, marked accountAdding and sorted into the adapter's list, and
	 * only then saves it on the executor. Each progress value replaces the status and redraws the
	 * row, and the final result goes to handleAddResult.
	 */
	private void addAccountAsync(final VeldeFenTradingAccount account, AccountCallback accountCallback) {
		accountStatuses.put(account, StringRes.accountAdding);
		List accounts = getAdapter().getAllAccounts();
		accounts.add(account);
		// Orders accounts by display name using String.compareTo, so the order is case-sensitive:
		// "Zeta" sorts before "alpha" because uppercase letters come first.
		Collections.sort(accounts, new Comparator() {
			public int compareAccounts(VeldeFenTradingAccount account1, VeldeFenTradingAccount account2) {
				return TradingOrderUtils.getAccountDisplayName(account1, " ").compareTo(TradingOrderUtils.getAccountDisplayName(account2, " "));
			}

			@Override
			public int compare(Object x0, Object x1) {
				return this.compareAccounts((VeldeFenTradingAccount) x0, (VeldeFenTradingAccount) x1);
			}
		});
		accountAdapter.setAccounts(accounts);
		refreshAccountRow(account);
		final AbstractBaseApplication application = getApp();
		BaseTradingSession client = getComponent();
		AccountRepository accountService = client.getTradingClientOf().getAccountProvider();
		AppEventBus eventBus = application.getConfigStore();
		// The task receives the account, the caller's callback, the provider and the event bus.
		// Its exception and Boolean result are forwarded to handleAddResult together with the
		// task's own account.
		new AccountSaveTask(account, accountCallback, accountService, application, eventBus, application.getAppId()) {
			@Override
			public void onCancelled(Exception exception, Object object) {
				handleResult(exception, (Boolean) object);
			}

			@Override
			public void onResultPublished(Object values) {
				storeStatus((Integer) values);
			}

			public void handleResult(Exception exception, Boolean result) {
				handleAddResult(exception, result, getTradingAccount());
			}

			// Stores the published status under the task's account, so the adapter can show it,
			// and then redraws only that row.
			public void storeStatus(Integer status) {
				Map map = accountStatuses;
				VeldeFenTradingAccount mapKey = getTradingAccount();
				status.intValue();
				map.put(mapKey, status);
				refreshAccountRow(getTradingAccount());
			}
		}.start(application.getExecutor());
	}

	/**
	 * Acts only when the provider returns null or at most one account. For example, with 0 or 1
	 * accounts it runs, and with 2 it does nothing. It refreshes the tabs, writes "Trade" as
	 * last_tab_id with a synchronous commit, and then posts event 8 to the main handler.
	 */
	public static void resetLastTabIfNoAccounts(Context context) {
		final AbstractBaseApplication application = (AbstractBaseApplication) context.getApplicationContext();
		BaseTradingSession component = application.getCurrentSession();
		List accounts = component.getTradingClientOf().getAccountProvider().getAllAccounts();
		if (accounts == null || accounts.size() <= 1) {
			application.getCurrentSession().getProviderRegistry().refreshTabs(context);
			final AppEventBus eventBus = AppEventBus.getInstance();
			UserWorkspaceStore.getUserPreferences(context, application.getUserConfig()).edit().putString("last_tab_id", "Trade").commit();
			AbstractBaseApplication.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					eventBus.fire(8);
				}
			});
		}
	}

	/**
	 * Returns the application's login flag. onTabChanged opens the add dialog when it is true, and
	 * handleLoginResult resets the tab only when it is false.
	 */
	private boolean hasNoAccounts() {
		return getApp().isLoggedIn();
	}

	/**
	 * Ignores both accounts and rebuilds the whole list from the provider on the main handler.
	 */
	@Override
	public void onAccountEdited(VeldeFenTradingAccount old, VeldeFenTradingAccount updated) {
		AbstractBaseApplication.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				resortAccounts();
			}
		});
	}

	/**
	 * Only redraws the list; the adapter reads the selection state itself.
	 */
	@Override
	public void onAccountSelected(VeldeFenTradingAccount selected, String activeTradeLiveId, SelectAccountStatus results) {
		AbstractBaseApplication.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				getAdapter().notifyDataSetChanged();
			}
		});
	}

	/**
	 * Used for demo accounts. It registers the account with the provider right away, without a
	 * save task, and inserts it into the sorted list. It then re-creates the status listeners and
	 * logs in at once if the account is set to auto-login.
	 */
	public final void saveNewAccount(VeldeFenTradingAccount result) {
		getComponent().getTradingClientOf().getAccountProvider().addRemoteAccount(result);
		TradingAccountListAdapter adapter = getAdapter();
		List accounts = adapter.getAllAccounts();
		accounts.add(result);
		Collections.sort(accounts, new Comparator() {
			public int compareAccounts(VeldeFenTradingAccount account1, VeldeFenTradingAccount account2) {
				return TradingOrderUtils.getAccountDisplayName(account1, " ").compareTo(TradingOrderUtils.getAccountDisplayName(account2, " "));
			}

			@Override
			public int compare(Object x0, Object x1) {
				return this.compareAccounts((VeldeFenTradingAccount) x0, (VeldeFenTradingAccount) x1);
			}
		});
		adapter.setAccounts(accounts);
		refreshAccountStatuses();
		if (result.isAutoLogin()) {
			loginAccountFlow(result);
		}
	}

	/**
	 * On the executor, asks the registry for a listener for each listed account. If any account
	 * returns one, it sends the login listeners once. For example, with three accounts of which
	 * only one yields a listener, there is still exactly one send.
	 */
	public final void refreshAccountStatuses() {
		final AccountsFragment fragment = this;
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				List accounts = fragment.getAdapter().getAllAccounts();
				boolean forceRefresh = false;
				int index = 0;
				for (int count = accounts.size(); index < count; index++) {
					VeldeFenTradingAccount account = (VeldeFenTradingAccount) accounts.get(index);
					if (fragment.accountInfoLoader.getOrCreateListener(account) != null) {
						forceRefresh = true;
					}
				}

				if (forceRefresh) {
					fragment.accountInfoLoader.sendLoginListenersAsync(fragment.getExecutor());
				}
			}
		});
	}

	/**
	 * Has two paths. If the account already owns the active session, only that session is selected
	 * again. Otherwise a login task runs with the account's registry listener. Either path ends by
	 * redrawing the list through onStatusRefresh.
	 */
	public final void loginAccountFlow(final VeldeFenTradingAccount account) {
		final AbstractBaseApplication application = getApp();
		BaseTradingSession client = application.getCurrentSession();
		final TradingAccountService service = client.getTradingClientOf();
		AccountTradingSession activeSession = service.getCore().getActiveSession();
		// The account already has the active session: only select it
		if (activeSession != null && account.isSameAccount(activeSession.getAccount())) {
			new SelectAccountTask(service, activeSession) {
				@Override
				public void onCancelled(Exception exception, Object object) {
					handleSelected(exception, (Void) object);
				}

				public void handleSelected(Exception exception, Void result) {
					onStatusRefresh();
				}
			}.start(application.getExecutor());
		} else {
			// The same registry listener fills two parameters of the login task, so its progress
			// reaches the list through refreshRunnable.
			final LoginListenerRegistry.LoginListener listener = accountInfoLoader.getOrCreateListener(account);
			TradingSessionManager sessionManager = service.getCore();
			final AbstractBaseApplication application1 = ((BaseActivity) getActivity()).getAppInstance();
			new TradingAccountLoginTask(sessionManager, account, listener, true, listener, application1) {
				@Override
				public void onCancelled(Exception exception, Object object) {
					saveDefaultAccount(exception, (Boolean) object);
				}

				@Override
				public void saveDefaultAccount(Exception exception, Boolean success) {
					super.saveDefaultAccount(exception, success);
					onStatusRefresh();
				}
			}.start(application.getExecutor());
		}

	}

	/**
	 * Removes the account. It marks the account accountDeleting, redraws its row and runs the
	 * delete task with the account settings store. The Boolean result goes to handleLoginResult,
	 * which clears the status.
	 */
	public final void startAccountTest(final VeldeFenTradingAccount account) {
		accountStatuses.put(account, StringRes.accountDeleting);
		refreshAccountRow(account);
		final AbstractBaseApplication application = getApp();
		BaseTradingSession client = application.getCurrentSession();
		final TradingAccountService service = client.getTradingClientOf();
		AccountSettingsStore store = client.getClock();
		AppEventBus bus = application.getConfigStore();
		new DeleteTradingAccountTask(account, service, store, application, client.getSettings(), bus) {
			@Override
			public void onCancelled(Exception exception, Object object) {
				handleResult(exception, (Boolean) object);
			}

			public void handleResult(Exception exception, Boolean success) {
				handleLoginResult(exception, success, getAccount());
			}
		}.start(application.getExecutor());
	}

	/**
	 * Opens the login dialog for the account. Cancelling does nothing, and a successful login
	 * continues with loginAccountFlow for the account the dialog reports.
	 */
	public final void showAccountOptions(final VeldeFenTradingAccount account) {
		TradingLogin dialog = new TradingLogin(getActivity(), getServices(), getExecutor(), account, new TradingLogin.TradingLoginListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onLoggedIn(VeldeFenTradingAccount account) {
				loginAccountFlow(account);
			}
		});
		dialog.login();
	}

	/**
	 * Expects the adapter to have at least two groups; handleAccountsLoaded and resortAccounts
	 * call it after every list rebuild.
	 */
	public final void expandGroups() {
		((ExpandableListView) this.listView).expandGroup(0);
		((ExpandableListView) this.listView).expandGroup(1);
	}

	/**
	 * Created on first use and kept. The fragment serves as both the add listener and the edit
	 * listener, and the activity must be a BaseActivity.
	 */
	public final TradingAccountDialogs getAccountDialogHelper() {
		if (this.accountDialogHelper == null) {
			BaseActivity activity = (BaseActivity) getActivity();
			this.accountDialogHelper = new TradingAccountDialogs(activity, getApp().getChartStyle(), this, this);
		}

		return this.accountDialogHelper;
	}

	/**
	 * Reads the adapter from listView, so it only works after onActivityCreated has set listView
	 * and its adapter.
	 */
	public final TradingAccountListAdapter getAdapter() {
		return (TradingAccountListAdapter) ((ExpandableListView) this.listView).getExpandableListAdapter();
	}

	/**
	 * When not logged in, accounts are downloaded and the spinner stays on until the callback.
	 * Both posts go to the same handler, so the list is replaced before the spinner stops. Errors
	 * while scheduling the download are printed, then the provider's current list is shown and the
	 * spinner stops. When logged in, the provider's current list is shown at once.
	 */
	public final void loadAccounts() {
		final BaseTradingSession client = getComponent();
		if (!getApp().isLoggedIn()) {
			refreshLayout.setRefreshing(true);
			AccountRepository.AccountsCallback callback = new AccountRepository.AccountsCallback() {
				@Override
				public void onAccounts(List values) {
					// Reads the provider's list instead of the callback's values, so accounts
					// already known to the provider are shown too.
					final List accounts = client.getTradingClientOf().getAccountProvider().getAllAccounts();
					app.getMessageHandler().post(new Runnable() {
						@Override
						public void run() {
							handleAccountsLoaded(null, accounts);
						}
					});
					app.getMessageHandler().post(new Runnable() {
						@Override
						public void run() {
							refreshLayout.setRefreshing(false);
						}
					});
					// Runs right after the two posts are queued, not after they run.
					AppUtils.sendAlertIfNeeded(client, accounts);
				}
			};

			try {
				client.getTradingClientOf().scheduleAccountDownload(callback);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				this.handleAccountsLoaded(null, client.getTradingClientOf().getAccountProvider().getAllAccounts());
				this.refreshLayout.setRefreshing(false);
			} catch (IOException e) {
				e.printStackTrace();
				this.handleAccountsLoaded(null, client.getTradingClientOf().getAccountProvider().getAllAccounts());
				this.refreshLayout.setRefreshing(false);
			} catch (JSONException e) {
				e.printStackTrace();
				this.handleAccountsLoaded(null, client.getTradingClientOf().getAccountProvider().getAllAccounts());
				this.refreshLayout.setRefreshing(false);
			}
		} else {
			this.handleAccountsLoaded(null, client.getTradingClientOf().getAccountProvider().getAllAccounts());
			this.refreshLayout.setRefreshing(false);
		}

	}

	/**
	 * Opens the add-account dialog for the live group tab or when the user is logged in; any other
	 * tab opens the dialog menu.
	 */
	public void onTabChanged(String tabId) {
		if (TradingAccountListAdapter.liveGroupName.equals(tabId) || hasNoAccounts()) {
			this.showAccountPicker(null, null);
		} else {
			showAccountPickerDefault();
		}
	}

	/**
	 * Handles a tap on an account row in three cases. A non-live account, or a live account that
	 * is ready, logs in directly. A locked live account whose notice is not required opens the
	 * login dialog. Any other case first shows the disclaimer, and agreeing locks the account
	 * before the dialog opens.
	 */
	public final void onAccountItemClick(View v) {
		final VeldeFenTradingAccount account = (VeldeFenTradingAccount) v.getTag();
		if (!account.isLiveAccount() || TradingUtils.isAccountReady(account, this.getComponent().getTradingClientOf())) {
			this.loginAccountFlow(account);
		} else if (this.getComponent().getClock().isLocked(account) && !TradingNoticeHelper.isNoticeRequired(this.getActivity())) {
			this.showAccountOptions(account);
		} else {
			Runnable agreeAction = new Runnable() {
				@Override
				public void run() {
					getComponent().getClock().setLocked(account, true);
					showAccountOptions(account);
				}
			};
			new DisclaimerDialogBuilder(this.getActivity()).createDialog(agreeAction, null).show();
		}

	}

	/**
	 * Deletion starts only from the confirm button. The adapter is redrawn as soon as the dialog
	 * is shown, not after the choice is made.
	 */
	public final void confirmRemoveAccount(View v) {
		final VeldeFenTradingAccount account = (VeldeFenTradingAccount) v.getTag();
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startAccountTest(account);
			}
		};
		ListUtils2.showDeleteConfirmDialog(this.getActivity(), account, this.getApp(), null, confirmListener, null);
		this.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Opens the edit dialog for the tapped account; it is wired to the adapter's change-account
	 * button.
	 */
	public final void onAccountDeleteTap(View v) {
		this.showAccountPickerFor((VeldeFenTradingAccount) v.getTag());
	}

	/**
	 * Clears the pending status first, so rows redraw without it. A true result redraws the row,
	 * resets the tab when the user is not logged in, and reloads from the server for live
	 * accounts. A false result shows a failure message. An exception or a null result chooses
	 * accountAddFailed or accountAddUnknownError and reopens the add dialog with the message. If
	 * the fragment is not attached, the dialog waits for the result dialog instead.
	 */
	public final void handleAddResult(Exception exception, Boolean result, VeldeFenTradingAccount account) {
		this.accountStatuses.remove(account);
		if (exception == null && result != null) {
			if (result) {
				this.refreshAccountRow(account);
				if (!this.getApp().isLoggedIn()) {
					resetLastTabIfNoAccounts((BaseActivity) this.getActivity());
				}

				if (account.isLiveAccount()) {
					this.loadAccounts();
				}
			} else {
				this.getAdapter().addAccount(account);
				String accountName = account.getTradingUsername();
				this.showMessage(this.getString(StringRes.accountAddFailed, accountName));
			}
		} else {
			this.getAdapter().addAccount(account);
			int messageId = exception != null ? StringRes.accountAddFailed : StringRes.accountAddUnknownError;
			String accountName = account.getTradingUsername();
			final String message = this.getString(messageId, accountName);
			if (this.isAttachedToUi()) {
				this.showAccountPicker(account, message);
			} else {
				// Not attached yet: show the picker once the result dialog is handled
				final AccountMessage event = new AccountMessage(message, account);
				BaseFragment.ResultCallback callback = new BaseFragment.ResultCallback(event) {
					@Override
					public void onResult(Object result) {
						this.onMessageSelected((AccountMessage) result);
					}

					public void onMessageSelected(AccountMessage event) {
						VeldeFenTradingAccount account = (VeldeFenTradingAccount) event.getAccount();
						String message = (String) event.getMessage();
						showAccountPicker(account, message);
					}
				};
				this.showResultDialog(callback, message);
			}
		}

	}

	/**
	 * Demo accounts are stored directly with saveNewAccount, and other accounts go through the
	 * save task. Both cases are sent to analytics.
	 */
	@Override
	public void onAccountAdded(VeldeFenTradingAccount selected, AccountCallback accountCallback, boolean demo) {
		if (demo) {
			saveNewAccount(selected);
		} else {
			addAccountAsync(selected, accountCallback);
		}

		logAccountAdded(demo, selected);
	}

	@Override
	public String getFragmentTag() {
		return "Accounts";
	}

	/**
	 * Receives the delete task's result. The provider list is read before branching and is used
	 * for the tab reset, the trial and router syncs, the alert and the final selection update. An
	 * empty list resets the tab only when the user is not logged in. A failure redraws the row and
	 * shows accountDeleteFailed.
	 */
	public final void handleLoginResult(Exception error, boolean loggedIn, final VeldeFenTradingAccount account) {
		this.accountStatuses.remove(account);
		List accounts = this.getComponent().getTradingClientOf().getAccountProvider().getAllAccounts();
		if (error == null && loggedIn) {
			TradingAccountListAdapter adapter = this.getAdapter();
			adapter.addAccount(account);
			if ((accounts == null || accounts.isEmpty()) && !this.hasNoAccounts()) {
				resetLastTabIfNoAccounts((BaseActivity) this.getActivity());
			}

			this.getComponent().getTrialManager().syncAccounts(accounts);
			this.getComponent().getNftaRouter().syncIfReady();
			AppUtils.sendAlertIfNeeded(this.getComponent(), accounts);
		} else {
			this.refreshAccountRow(account);
			String message = this.getString(StringRes.accountDeleteFailed, account.getTradingUsername());
			this.showMessage(message);
		}

		this.updateSelectedAccount(accounts);
	}

	/**
	 * The list passed in must be mutable, because pending accounts are added and the list is
	 * sorted in place. For example, with provider accounts [B, C] and a pending A, the list shown
	 * is [A, B, C]. If an exception is passed, the list is emptied instead, and the groups are
	 * expanded in both cases.
	 */
	public final void handleAccountsLoaded(Exception exception, final List initialAccounts) {
		TradingAccountListAdapter adapter = this.getAdapter();
		if (exception == null) {
			// Accounts still being added or deleted stay in the list
			for (VeldeFenTradingAccount selected : (Set<VeldeFenTradingAccount>) this.accountStatuses.keySet()) {
				initialAccounts.add(selected);
			}

			Collections.sort(initialAccounts, new Comparator() {
				public int compareAccounts(VeldeFenTradingAccount account1, VeldeFenTradingAccount account2) {
					return TradingOrderUtils.getAccountDisplayName(account1, " ").compareTo(TradingOrderUtils.getAccountDisplayName(account2, " "));
				}

				@Override
				public int compare(Object x0, Object x1) {
					return this.compareAccounts((VeldeFenTradingAccount) x0, (VeldeFenTradingAccount) x1);
				}
			});
			adapter.setAccounts(initialAccounts);
			this.getComponent().getTrialManager().syncAccounts(initialAccounts);
			this.getComponent().getNftaRouter().syncIfReady();
			// Deferred to the main handler and skipped if the fragment has been detached by then,
			// because it needs the registry and the activity.
			AbstractBaseApplication.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) {
						refreshAccountStatuses();
						updateSelectedAccount(initialAccounts);
					}

				}
			});
		} else {
			adapter.setAccounts(new ArrayList(0));
		}

		this.expandGroups();
	}

	/**
	 * Asks the trading helpers for the active account. If one is found, it is highlighted and
	 * reported to the activity only while selectPending is set and the account is a demo account
	 * or has priority 3; otherwise nothing happens. If none is found, the activity is told null.
	 * getPositions returns the group and child index.
	 */
	public final void updateSelectedAccount(List accounts) {
		VeldeFenTradingAccount selected = TradingOrderUtils.selectActiveAccount(accounts, this.getComponent().getTradingClientOf());
		if (selected != null) {
			if (this.selectPending && (!selected.isLiveAccount() || selected.getPriority() == 3)) {
				int[] pos = this.getAdapter().getPositions(selected);
				this.accountAdapter.selectChild(pos[0], pos[1], (ExpandableListView) this.listView);
				((AccountsListActivity) this.getActivity()).selectAccount(selected, this);
			}
		} else {
			((AccountsListActivity) this.getActivity()).selectAccount(null, this);
		}

	}

	/**
	 * The order matters: listView has to be set before the adapter check and before getAdapter is
	 * used. The adapter is only created if the list has none yet, so it is kept when the view is
	 * rebuilt.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ViewGroup view = (ViewGroup) this.getView();
		this.accountList = (ExpandableListView) view.findViewById(ViewIds.accountList);
		this.refreshLayout = (SwipeRefreshLayout) view.findViewById(ViewIds.swipeRefresh);
		this.refreshLayout.setOnRefreshListener(this);
		ChartStyle style = this.app.getChartStyle();
		this.listView = this.accountList;
		// Mode 0 is ListView's CHOICE_MODE_NONE; selection is shown through the adapter's
		// selectChild instead.
		this.listView.setChoiceMode(0);
		this.refreshRunnable = new Runnable() {
			@Override
			public void run() {
				getAdapter().notifyDataSetChanged();
			}
		};
		AbstractBaseApplication application = this.getApp();
		BaseTradingSession client = application.getCurrentSession();
		TradingAccountService service = client.getTradingClientOf();
		this.accountInfoLoader = new LoginListenerRegistry(service, application.getMessageHandler(), this.refreshRunnable, this.getChildFragmentManager());
		ColorDrawable dividerColor = new ColorDrawable(style.getIndicatorStyle().getDividerColor());
		this.accountList.setChildDivider(dividerColor);
		// Multiplying one unit by the screen density gives a divider about 1dp tall.
		this.accountList.setDividerHeight((int) AbstractBaseApplication.density);
		this.accountList.setGroupIndicator(null);
		this.accountList.setChildIndicator(null);
		if (this.listView.getAdapter() == null) {
			View.OnClickListener loginAccountListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onAccountItemClick(view);
				}
			};
			View.OnClickListener deleteAccountListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmRemoveAccount(view);
				}
			};
			View.OnClickListener changeAccountListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onAccountDeleteTap(view);
				}
			};
			TabClickListener tabClickListener = new TabClickListener() {
				@Override
				public void onTabClick(View tab, String tabId) {
					onTabChanged(tabId);
				}
			};
			this.accountAdapter = new TradingAccountListAdapter(this.getActivity(), this.accountStatuses, style, loginAccountListener, deleteAccountListener, changeAccountListener, tabClickListener, this.getComponent().getTradingClientOf());
			this.accountList.setAdapter(this.accountAdapter);
		}

		TextView error = new TextView(this.getActivity());
		ViewStyles.applyDefaultStyle(error);
		error.setText(this.getString(StringRes.noAccounts));
		error.setTextColor(style.getSizeConfigA());
		error.setGravity(Gravity.CENTER_HORIZONTAL);
		error.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.accountList.setEmptyView(error);
		// Returns false, so the list view's default child-click handling still runs after the
		// activity is told about the account.
		this.accountList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
				if (selectPending) {
					accountAdapter.selectChild(groupPosition, childPosition, parent);
				}

				VeldeFenTradingAccount account = (VeldeFenTradingAccount) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
				((AccountsListActivity) getActivity()).selectAccount(account, AccountsFragment.this);
				return false;
			}
		});
		view.addView(error);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ResourceIds4.fragmentAccounts, container, false);
	}

	/**
	 * Mirrors onResumeReady: the fragment stops receiving account-service callbacks and drops its
	 * login listeners.
	 */
	@Override
	public void onPause() {
		super.onPause();
		this.getComponent().getTradingClientOf().removeListener(this);
		this.clearLoginListeners();
	}

	/**
	 * Called by a swipe-to-refresh gesture; loadAccounts turns off the spinner when it finishes.
	 */
	@Override
	public void onRefresh() {
		this.loadAccounts();
	}

	/**
	 * Posts through the list view, so the redraw runs on the UI thread even when a task's callback
	 * calls it.
	 */
	public final void onStatusRefresh() {
		this.listView.post(this.refreshRunnable);
	}

	/**
	 * Clears the old login listeners before the list is rebuilt, then sorts the provider's list,
	 * shows it, expands the groups and re-creates the listeners through refreshAccountStatuses.
	 */
	public final void resortAccounts() {
		List accounts = this.getComponent().getTradingClientOf().getAccountProvider().getAllAccounts();
		this.clearLoginListeners();
		Collections.sort(accounts, new Comparator() {
			public int compareAccounts(VeldeFenTradingAccount account1, VeldeFenTradingAccount account2) {
				return TradingOrderUtils.getAccountDisplayName(account1, " ").compareTo(TradingOrderUtils.getAccountDisplayName(account2, " "));
			}

			@Override
			public int compare(Object x0, Object x1) {
				return this.compareAccounts((VeldeFenTradingAccount) x0, (VeldeFenTradingAccount) x1);
			}
		});
		TradingAccountListAdapter adapter = this.getAdapter();
		adapter.setAccounts(accounts);
		this.expandGroups();
		this.refreshAccountStatuses();
	}

	/**
	 * Scans only the rows currently attached to the list and updates the first one whose holder's
	 * account matches. If the account's row is off screen, nothing is redrawn here.
	 */
	public final void refreshAccountRow(VeldeFenTradingAccount account) {
		int i = 0;

		for (int count = this.listView.getChildCount(); i < count; ++i) {
			View row = this.listView.getChildAt(i);
			if (row.getTag() instanceof TradingAccountListAdapter.AccountViewHolder) {
				TradingAccountListAdapter.AccountViewHolder holder = (TradingAccountListAdapter.AccountViewHolder) row.getTag();
				if (holder.getAccount().isSameAccount(account)) {
					holder.updateViews();
					break;
				}
			}
		}

	}

	/**
	 * Registers for service callbacks, then always re-sorts the list. It also reloads from the
	 * server unless resumeListener contains 16. The set is cleared in finally, under its own lock,
	 * so a failed reload still resets it.
	 */
	@Override
	public void onResumeReady() {
		this.getComponent().getTradingClientOf().addListener(this);
		synchronized (this.resumeListener) {
			try {
				if (this.resumeListener.containsAll(16)) {
					this.resortAccounts();
				} else {
					this.resortAccounts();
					this.loadAccounts();
				}
			} finally {
				this.resumeListener.clear();
			}
		}
		this.refreshRunnable.run();
	}

	public final void clearLoginListeners() {
		this.accountInfoLoader.removeLoginListenersAsync(this.getExecutor());
	}

	/**
	 * Sends an account_added analytics event. account_id holds the trading username, and the other
	 * keys record Live/Demo, the broker's display name, whether the account was generated and
	 * whether it logs in automatically.
	 */
	public final void logAccountAdded(boolean demo, VeldeFenTradingAccount selected) {
		HashMap properties = new HashMap();
		properties.put("account_id", selected.getTradingUsername());
		properties.put("account_type", selected.isLiveAccount() ? "Live" : "Demo");
		properties.put("broker", selected.getProvider().getDisplayName());
		properties.put("is_generated", demo ? "Yes" : "No");
		properties.put("default", selected.isAutoLogin() ? "Yes" : "No");
		this.getApp();
		AbstractBaseApplication.sendAnalyticsEvent("account_added", properties);
	}

	public void setSelectPending(boolean selectPending) {
		this.selectPending = selectPending;
	}

	/**
	 * Passes its own add callback rather than the fragment. That callback rebuilds the whole list
	 * with resortAccounts instead of inserting one account, logs in if the account is set to
	 * auto-login, and logs the addition.
	 */
	public final void showAccountPicker(VeldeFenTradingAccount account, String message) {
		TradingAccountDialogs.AccountAddListener callback = new TradingAccountDialogs.AccountAddListener() {
			@Override
			public void onAccountAdded(VeldeFenTradingAccount selected, AccountCallback accountCallback, boolean demo) {
				resortAccounts();
				if (selected.isAutoLogin()) {
					loginAccountFlow(selected);
				}

				logAccountAdded(demo, selected);
			}
		};
		this.getAccountDialogHelper().showAddAccountDialog(account, message, callback);
	}

	/**
	 * Opens the account dialog menu with false and no account.
	 */
	public void showAccountPickerDefault() {
		this.getAccountDialogHelper().showMenu(false, null);
	}

	/**
	 * Opens the edit dialog for the account with no message.
	 */
	public final void showAccountPickerFor(VeldeFenTradingAccount account) {
		this.getAccountDialogHelper().showEditAccountDialog(account, null);
	}

	// Notified when a group tab of the account list is clicked
	public interface TabClickListener {
		void onTabClick(View tab, String tabId);
	}

	/**
	 * Callback taking the old and new account, the add callback and a generated flag.
	 */
	public interface AccountChangeListener {
		void onAccountChanged(VeldeFenTradingAccount oldAccount, VeldeFenTradingAccount newAccount, AccountCallback callback, boolean generated);
	}
}
