/*
 * Builds the settings screen for one trading account as a column of buttons and switch rows, and
 * keeps their states in line with login and account-data events. bindViews and loadData rebuild
 * the container through rebuildAccountItems, then updateSwitchStates syncs the switches and the
 * conversion and deposit buttons. refreshView creates fresh listeners, registers them with the
 * trading client and posts a state sync. Their callbacks hop to the main handler and act only
 * while the fragment is resumed. Switch toggles write through editAccount, the trading client's
 * account flag or the session clock, and several static builders take the fragment as a parameter
 * so other screens can reuse them.
 */
package com.veldefen.ui.trading.account;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.trade.apibridge.VeldeFenTradingBridge;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.trading.TradingQuoteListActivity;
import com.veldefen.ui.views.RoundButton;
import com.veldefen.ui.views.StrokeButton;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.ui.web.BrowserActivity;
import com.veldefen.whitelabel.WhiteLabelApplication;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.xml.sax.SAXException;

import unnamed.AccountActivityLauncher;
import unnamed.AccountRepository;
import unnamed.AccountSettingsStore;
import unnamed.AccountSyncTask;
import unnamed.AppFragment;
import unnamed.AppNavigation;
import unnamed.BaseTradingSession;
import unnamed.ChartStyle;
import unnamed.DialogBuilder;
import unnamed.DialogItem;
import unnamed.ItemFilter;
import unnamed.LayoutIds;
import unnamed.LoginEventListener;
import unnamed.PasswordChangeDialog;
import unnamed.Startable;
import unnamed.StringRes;
import unnamed.StyleIds;
import unnamed.TradeListenerAdapter;
import unnamed.TradingAccountService;
import unnamed.TradingFragment;
import unnamed.TradingOrderUtils;
import unnamed.TradingUtils;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class TradingAccountSettingsFragment extends TradingFragment {

	/**
	 * Column that rebuildAccountItems clears and refills; null until bindViews runs.
	 */
	public LinearLayout container;
	/**
	 * Hedging row, kept so its enabled state can follow the account's tracks-enabled value.
	 */
	public ViewGroup hedgingRow;
	public LoginEventListener loginListener;
    /**
     * Auto-login switch, found by tag inside its row after the row is built.
     */
    public Switch featureSwitch;
    public Switch hedgingSwitch;
	public Switch marketDepthSwitch;
	public TradeListenerAdapter accountListener;
    /**
     * Only one edit is referenced at a time: editAccount retires this task before starting the
     * next.
     */
    public AccountSyncTask editTask;
    /**
     * Source of view ids for switches, starting at 1 and incremented for each row created.
     */
    public int nextViewId = 1;
    /**
     * Kept so updateSwitchStates can re-enable them on login changes; null until
     * rebuildAccountItems creates them.
     */
    public View conversionButton;
    public View depositButton;
	
	public TradingAccountSettingsFragment(Context context,
			VeldeFenTradingAccount account) {
		super(context, account);
	}

    /**
     * Builds the convert-account button. It is enabled only when TradingUtils reports the account
     * ready and its session is logged in.
     */
    public static View createConversionButton(final Context context, final AppFragment fragment, final VeldeFenTradingAccount account, boolean rightToLeft) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, StyleIds.button);

        RoundButton conversionButton = new RoundButton(contextThemeWrapper);

        conversionButton.setText(StringRes.convertAccount);
        conversionButton.setTextSize(14);
        int padding = (int) (AbstractBaseApplication.density * 5);
        conversionButton.setPadding(padding, padding, padding, padding);

        // get the validity of the trading account from the trading service
        final BaseTradingSession session = fragment.getComponent();
        final TradingAccountService service = session.getTradingClientOf();

        // Enabled state is computed once here; updateSwitchStates later re-enables the button from
        // login state alone.
        conversionButton.setEnabled(TradingUtils.isAccountReady(account, service) && isAccountActive(session, account));

        conversionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // White-label apps open the conversion URL directly. Other apps ask US sessions
                // the account-type question and show the platform confirmation to everyone else.
                if (fragment.getApp() instanceof WhiteLabelApplication) {
                    VeldeFenTradingBridge accountSession = service.getAccountSession(account).getBridge();
                    String url = TradingQuoteListActivity.getHttpsConversionUrl(accountSession);

                    BrowserActivity.start(fragment.getActivity(), url,
                            context.getString(StringRes.convertAccount), null);
                } else {
                    if ("us".equalsIgnoreCase(session.getSettings().getIsoCountryCode())) {
                        showAccountTypeDialog(fragment, account);
                    } else {
                        showPlatformDialog(fragment, account);
                    }
                }

            }
        });

        return conversionButton;
    }

    /**
     * A null account is never active; otherwise the result is the account session's logged-in
     * state.
     */
    public static boolean isAccountActive (BaseTradingSession session, VeldeFenTradingAccount account) {
        if (account == null) {
            return false;
        } else {
            TradingAccountService service = session.getTradingClientOf();

            return service.getAccountSession(account).isLoggedIn();
        }

    }

    /**
     * Confirms conversion, naming the provider's display name in the message. Yes (1) opens the
     * conversion URL in the in-app browser; cancel (2) does nothing beyond returning true.
     */
    public static void showPlatformDialog(final AppFragment fragment, final VeldeFenTradingAccount account) {
        Resources resources = fragment.getResources();

        DialogBuilder dialog = new DialogBuilder(fragment.getActivity(), AppNavigation.getAppState());

        dialog.setTitle(resources.getString(StringRes.accountDialogTitle));
        dialog.setMessage(resources.getString(StringRes.conversionMessage, account.getProvider().getDisplayName()));
        dialog.setGravity(0);

        ItemFilter filter = new ItemFilter() {

            @Override
            public boolean accept(DialogItem item) {
                switch (item.id) {
                    case 1:
                        BaseTradingSession session = fragment.getComponent();
                        TradingAccountService service = session.getTradingClientOf();
                        // Session and bridge are fetched at tap time rather than captured when the
                        // dialog opened.
                        VeldeFenTradingBridge accountSession = service.getAccountSession(account).getBridge();
                        String url = TradingQuoteListActivity.getHttpsConversionUrl(accountSession);

                        BrowserActivity.start(fragment.getActivity(), url,
                                fragment.getResources().getString(StringRes.addLiveAccount), null);
                        break;
                }
                return true;
            }

        };

        dialog.addItem(new DialogItem(resources.getString(StringRes.yes), 1, filter, 1));
        dialog.addItem(new DialogItem(resources.getString(StringRes.cancel), 2, filter, 2));

        dialog.create().show();
    }

    /**
     * Yes (1) shows the shared help dialog; no (2) goes on to the platform confirmation.
     */
    public static void showAccountTypeDialog(final AppFragment fragment, final VeldeFenTradingAccount account) {
        Resources resources = fragment.getResources();

        DialogBuilder dialog = new DialogBuilder(fragment.getActivity(), AppNavigation.getAppState());

        dialog.setTitle(resources.getString(StringRes.accountDialogTitle));
        dialog.setMessage(resources.getString(StringRes.accountTypeQuestion));
        dialog.setGravity(0);
        ItemFilter filter = new ItemFilter() {

            @Override
            public boolean accept(DialogItem item) {
                switch (item.id) {
                    case 1:
                        // Requires the hosting activity to be a BaseActivity; any other type fails
                        // this cast.
                        TradingAccountDialogs.showHelpDialog((BaseActivity) fragment.getActivity());
                        break;
                    case 2:
                        showPlatformDialog(fragment, account);
                }
                return true;
            }

        };

        dialog.addItem(new DialogItem(resources.getString(StringRes.yes), 1, filter, 1));
        dialog.addItem(new DialogItem(resources.getString(StringRes.no), 2, filter, 2));

        dialog.create().show();
    }

	/**
	 * Auto-login row. It reads account.isAutoLogin() while building, so it needs a non-null
	 * account, which rebuildAccountItems checks before calling.
	 */
	public View createFeatureRow() {
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (account != null) {
                    // Only a clone is changed, so editAccount receives both the original and the
                    // edited copy.
                    VeldeFenTradingAccount changed = account.clone();
                    changed.setAutoLogin(isChecked);

                    editAccount(TradingAccountSettingsFragment.this.account, changed);
				}
			}
		};

		ViewGroup view = createSwitchRow(AbstractBaseApplication.resources
				.getString(StringRes.autoLogin), account.isAutoLogin(), listener);

		return view;

	}


	/**
	 * Opens the tab editor for this account through AccountActivityLauncher.
	 */
	public View createEditTabsButton() {

		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
				this.context, StyleIds.button);
		StrokeButton pwdButton = new StrokeButton(contextThemeWrapper);

		pwdButton.setText(StringRes.editTabs);

		pwdButton.setTextSize(14);
		int padding = (int) (AbstractBaseApplication.density * 5);
		pwdButton.setPadding(padding, padding, padding, padding);

		pwdButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                AccountActivityLauncher.start(getActivity(), account, getApp(), null, null, EditableTabActivity.class);
			}
		});

		return pwdButton;
	}

    public View createDepositButton() {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, StyleIds.button);

        StrokeButton depositButton = new StrokeButton(contextThemeWrapper);
        depositButton.setText(StringRes.deposit);

        depositButton.setTextSize(14);
        int padding = (int) (AbstractBaseApplication.density * 5);
        depositButton.setPadding(padding, padding, padding, padding);

		TradingAccountService tradingManager = getComponent().getTradingClientOf();
		// Enabled only when the account is ready and logged in.
		depositButton.setEnabled(TradingUtils.isAccountReady(account, tradingManager) && isAccountActive(getComponent(), account));

        depositButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				// The bridge is resolved on each tap, so the deposit URL comes from the session
				// current at that moment.
				TradingAccountService tradingManager = getComponent().getTradingClientOf();
                VeldeFenTradingBridge bridge = tradingManager.getAccountSession(account).getBridge();
                String baseUrl = bridge.getDepositUrl();

                BrowserActivity.start(getActivity(), baseUrl, getString(StringRes.deposit), null);
            }
        });

        return depositButton;
    }
	
	public View createEditAccountButton() {

		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
				this.context, StyleIds.button);
		StrokeButton editAccountButton = new StrokeButton(contextThemeWrapper);

		editAccountButton.setText(StringRes.editAccount);

		editAccountButton.setTextSize(14);
		int padding = (int) (AbstractBaseApplication.density * 5);
		editAccountButton.setPadding(padding, padding, padding, padding);

		TradingAccountService tradingManager = this.getComponent().getTradingClientOf();
		// Editing is allowed only while the account is not authenticated, the opposite of the
		// change-password button.
		editAccountButton.setEnabled(!TradingOrderUtils.isAuthenticated(this.account, tradingManager));

		editAccountButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The login dialog reports changes to the activity only when the activity
				// implements the listener; otherwise it gets null.
				AccountsFragment.AccountChangeListener listener = null;
				
				if (getActivity() instanceof AccountsFragment.AccountChangeListener) {
					listener = (AccountsFragment.AccountChangeListener) getActivity();
				}
				
				DialogFragment loginFragment = new TradingLoginDialog(account, listener, null);

				loginFragment.setShowsDialog(true);
				// Shown through the child fragment manager, so the dialog is tied to this
				// fragment.
				loginFragment.show(getChildFragmentManager(), "EditAccountFragment");

			}
		});

		return editAccountButton;
	}

	public static View createChangePasswordButton(final Context context, final AppFragment fragment, final VeldeFenTradingAccount account) {

		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, StyleIds.button);
		StrokeButton changePasswordButton = new StrokeButton(contextThemeWrapper);

		changePasswordButton.setText(StringRes.changePassword);

		changePasswordButton.setTextSize(14);
		int padding = (int) (AbstractBaseApplication.density * 5);
		changePasswordButton.setPadding(padding, padding, padding, padding);

		TradingAccountService tradingManager = fragment.getComponent().getTradingClientOf();
		// Enabled only while the account is authenticated.
		changePasswordButton.setEnabled(TradingOrderUtils.isAuthenticated(account, tradingManager));

		changePasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PasswordChangeDialog loginFragment = new PasswordChangeDialog(account, fragment.getComponent().getTradingClientOf());

				loginFragment.setShowsDialog(true);
				loginFragment.show(fragment.getChildFragmentManager(), "ChangePasswordFragment");
			}
		});

		return changePasswordButton;
	}
	
	/**
	 * Builds a label plus switch row; callers find the switch afterwards by its
	 * ViewIds.settingsSwitch tag.
	 */
	public final ViewGroup createSwitchRow(String text,
			boolean isChecked, CompoundButton.OnCheckedChangeListener listener) {
        ChartStyle style = getApp().getChartStyle();

		RelativeLayout layout = new RelativeLayout(context) {

			// Overriding setEnabled passes the state to every child, so disabling the hedging row
			// greys out both its label and its switch.
			@Override
			public void setEnabled(boolean enabled) {
				super.setEnabled(enabled); 
				
				int count = this.getChildCount();
				for (int i = 0; i < count; i++) {
					View view = this.getChildAt(i);
					view.setEnabled(enabled);
				}
			}
		};

		layout.setPadding(5, 0, 5, 0);
		ViewGroup.LayoutParams lparam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lparam);
		TextView heading = ViewStyles.createLabel(this.context, text);
		// When ready is set, the label is right-aligned and the switch also gets ALIGN_PARENT_END;
		// otherwise the label is left-aligned.
		if (ready) {
			heading.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		} else {
			heading.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}

        heading.setTextColor(ViewStyles.createDefaultColorList(style));

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_BASELINE,
				ViewIds.settingsSwitch);

		layout.addView(heading, layoutParams);

		Switch switchView = (Switch) View.inflate(this.context, LayoutIds.settingsSwitch, null);
		// Each switch gets its own id from nextViewId, so several rows in one container do not
		// share an id.
		switchView.setId(nextViewId++);
		switchView.setTag(ViewIds.settingsSwitch);
		switchView.setChecked(isChecked);
        switchView.setClickable(true);

		switchView.setOnCheckedChangeListener(listener);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (ready) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
		}

		layout.addView(switchView, layoutParams);
		return layout;
	}
	
	/**
	 * Starts an AccountSyncTask on the app executor that saves the edited copy through the account
	 * repository.
	 */
	public final void editAccount(final VeldeFenTradingAccount account, final VeldeFenTradingAccount changedAccount) {
		// A previous task is rerun, marked cancelled and released before the new one is created,
		// so only the newest edit stays referenced.
		if (this.editTask != null) {
			this.editTask.rerun();
			this.editTask.cancelled = true;
			this.editTask = null;
		}

		this.editTask = new AccountSyncTask(account, changedAccount) {
			
			@Override
			public String getLogTag() {
				return "Exception while editing the trading account.";
			}
			
			@Override
			public Boolean checkAccounts(Startable handle, VeldeFenTradingAccount originalAccount, VeldeFenTradingAccount editedAccount, String trackingId, String token, boolean convert, boolean demo, boolean isLive) throws IOException,
					JSONException, SAXException {
				TradingAccountService tradingManager = getComponent().getTradingClientOf();
				AccountRepository repository = tradingManager.getAccountProvider();

				// The repository's updateAccount result becomes the task result.
				return repository.updateAccount(originalAccount, editedAccount);
			};
			
			@Override
			public void onResultPublished(Object result) {};
			
			@Override
			public void onFailure(Exception exception, Object cancelled) {};

		};

		this.editTask.start(getApp().getExecutor());
	}

	/**
	 * Rows are added in this order: edit account, edit tabs (not in white-label apps), change
	 * password, conversion or deposit, auto-login, hedging, then market depth. Each is added only
	 * when its condition holds.
	 */
	public void rebuildAccountItems() {
		// remove all child views
		this.container.removeAllViews();

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

		if (this.account != null) {
			View button = this.createEditAccountButton();
			if (button != null) {
				this.container.addView(button, layoutParams);
			}
			
			View tabButton = this.createEditTabsButton();
			if ((tabButton != null) && (!(app instanceof WhiteLabelApplication))) {
				this.container.addView(tabButton, layoutParams);
			}

            VeldeFenTradingSettings accountSession = getComponent().getTradingClientOf().getTradingSettings(account);

			TradingAccountService tradingManager = this.getComponent().getTradingClientOf();
			// Account data decides whether a password change is offered and whether the hedging
			// row is enabled.
			AccountData accountData = tradingManager.getAccountInfo(this.account);

			if (accountData.getCanChangePassword()) {
				button = createChangePasswordButton(this.context, this, this.account);
				this.container.addView(button, layoutParams);
			}

            // Conversion is offered only for demo accounts and deposit only for live ones, so at
            // most one of the two buttons appears.
            if (accountSession.isAccountConversionSupported() && !account.isLiveAccount()) { // demo
                conversionButton = createConversionButton(this.context, this, this.account, this.ready);

                if (conversionButton != null) {
                    this.container.addView(conversionButton, layoutParams);
                }
            }


            if (accountSession.isDepositSupported() && account.isLiveAccount()) {
                depositButton = createDepositButton();

                if (depositButton != null) {
                    this.container.addView(depositButton, layoutParams);
                }
            }

            View view = this.createFeatureRow();
            if (view != null) {
                // The row's switch is kept for updateSwitchStates.
                this.featureSwitch = (Switch) view.findViewWithTag(ViewIds.settingsSwitch);
                this.container.addView(view);
            }

            if (accountSession.isHedgingControllable()) {
                // Toggling hedging writes the same value to the trading client's account flag and
                // to the session clock's enabled state.
                this.hedgingRow = createSwitchRow(AbstractBaseApplication.resources.getString(StringRes.hedging), tradingManager.isAccountFlagged(account), new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (account != null) {
                            BaseTradingSession session = getComponent();
                            session.getTradingClientOf().setAccountFlag(account, isChecked);
                            session.getClock().setEnabled(account, isChecked);
                        }
                    }
                });

                this.hedgingSwitch = (Switch) hedgingRow.findViewWithTag(ViewIds.settingsSwitch);

                // Checked only when tracks are enabled and the account is flagged. For example, a
                // flagged account with tracks disabled shows unchecked in a disabled row.
                this.hedgingSwitch.setChecked((!accountData.isTracksEnabled() || !tradingManager.isAccountFlagged(account)) ? false : true);
                this.hedgingRow.setEnabled(accountData.isTracksEnabled());
                container.addView(this.hedgingRow);
            }

            // Market depth needs both provider support and app.isLocationEnabled(); its value
            // lives in the session clock's flag for the account.
            if (accountSession.isMarketDepthSupported() && app.isLocationEnabled()) {
                AccountSettingsStore accountClock = getComponent().getClock();

                ViewGroup switchRow = createSwitchRow(AbstractBaseApplication.resources.getString(StringRes.marketDepth),
                        accountClock.isFlagged(account),
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (account != null) {
                                    getComponent().getClock().setFlagged(account, isChecked);
                                }
                            }
                        });

                this.marketDepthSwitch = (Switch) switchRow.findViewWithTag(ViewIds.settingsSwitch);

                this.container.addView(switchRow);
            }
		}
	}

	@Override
	public String getFragmentTag() {
		// The tag is the localized settings title, so it follows the device language.
		return this.context.getString(StringRes.accountSettingsTitle);
	}

	@Override
	public void bindViews(View rootView) {
        // container must be set before rebuildAccountItems, which uses it without a null check.
        this.container = (LinearLayout)rootView.findViewById(ViewIds.container);

		this.rebuildAccountItems();
		this.updateSwitchStates();
	}

	public void createListeners() {
		// Login events are handled on the main thread through mainHandler, and skipped unless the
		// fragment is resumed.
		this.loginListener = new LoginEventListener() {
			@Override
			public void onLoginEvent(final LoginEvent event) {
				AbstractBaseApplication.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (TradingAccountSettingsFragment.this.isResumed()) {
							LoginState state = event.getLoginState();

							// Both states call loadData, which rebuilds and syncs; AUTHENTICATED
							// then syncs once more. Rebuilding recomputes the edit-account and
							// change-password enablement from the new authentication state.
							if (state == LoginState.AUTHENTICATED) {
								loadData();
								updateSwitchStates();
							} else if (state == LoginState.DISCONNECTED) {
								loadData();
							}
						}
					}
				});
			}
		};
		this.accountListener = new TradeListenerAdapter() {

			@Override
			public void onAccountData(AccountData data) {
				super.onAccountData(data);

                final TradingAccountSettingsFragment fragment = TradingAccountSettingsFragment.this;

				// Acts only when a hedging switch exists and its enabled state disagrees with the
				// new tracks-enabled value, for example a switch still enabled while tracks just
				// became false.
				boolean hedgingEnabled = (fragment.hedgingSwitch != null) && (data.isTracksEnabled() != fragment.hedgingSwitch.isEnabled());

				if (hedgingEnabled) {
					AbstractBaseApplication.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (fragment.isResumed()) {
                                fragment.updateSwitchStates();
							}
						}
					});

					// These writes run at once on the callback thread, before the posted sync.
					// They store the switch's checked value as it stands before updateSwitchStates
					// recomputes it.
					BaseTradingSession session = fragment.getComponent();
					TradingAccountService tradingManager = session.getTradingClientOf();
					tradingManager.setAccountFlag(fragment.account, fragment.hedgingSwitch.isChecked());
					AccountSettingsStore clock = session.getClock();
					clock.setEnabled(fragment.account, fragment.hedgingSwitch.isChecked());
				}
			}

			@Override
			public void onQuotesLoaded(List products) {
				// Each product load triggers a switch sync on the main thread while the fragment
				// is resumed.
				AbstractBaseApplication.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (TradingAccountSettingsFragment.this.isResumed()) {
							updateSwitchStates();
						}
					}
				});
			}
		};
	}

	/**
	 * Attach the login and trade listeners to get the new updates in real time
	 * for validating the hedging settings.
	 */
	@Override
	public void refreshView() {
		VeldeFenTradingAccount account = this.account;

		// Without an account no listeners are created or registered.
		if (account == null) {
			return;
		}

		// Fresh listener objects replace the previous ones on every call.
		this.createListeners();

		TradingAccountService tradingManager = getComponent().getTradingClientOf();
		// Login events go to loginListener and account data to accountListener. A switch sync is
		// also posted so the first state shows without waiting for events.
		tradingManager.subscribeEvents(account, this.loginListener);
		tradingManager.fetchAccountData(account, this.accountListener);

		AbstractBaseApplication.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				updateSwitchStates();
			}
		});
	}

	@Override
	public void detachListeners() {
		TradingAccountService tradingManager = this.getComponent().getTradingClientOf();
		// Hands the trading client the listeners from the latest createListeners call, through
		// subscribeAccount and setAccountInfo.
		tradingManager.subscribeAccount(this.account, this.loginListener);
		tradingManager.setAccountInfo(this.account, this.accountListener);
	}

	@Override
	public void loadData() {

		if (this.container != null) {
			this.container.removeAllViews();
		}

		this.rebuildAccountItems();
		this.updateSwitchStates();
	}

	/**
	 * Updates the state of the switches and of the conversion and deposit buttons.
	 */
	public final void updateSwitchStates() {
		// Hedging is checked only when the account is flagged and tracks are enabled; with no
		// account it is simply unchecked.
		if (this.hedgingSwitch != null) {
			TradingAccountService tradingManager = this.getComponent().getTradingClientOf();

			if (this.account != null) {
				AccountData data = tradingManager.getAccountInfo(this.account);
				this.hedgingSwitch.setChecked((tradingManager.isAccountFlagged(this.account) && data.isTracksEnabled()) ? true : false);
				this.hedgingRow.setEnabled(data.isTracksEnabled());
			} else {
				this.hedgingSwitch.setChecked(false);
			}
		}
		
		if (this.featureSwitch != null && this.account != null) {
			this.featureSwitch.setChecked(this.account.isAutoLogin());
		}

		if (this.marketDepthSwitch != null && this.account != null) {
			AccountSettingsStore clock = this.getComponent().getClock();
			this.marketDepthSwitch.setChecked(clock.isFlagged(this.account));
		}

        // Both buttons are re-enabled from login state alone, without the readiness check used
        // when they were built.
        if (conversionButton != null) {
            conversionButton.setEnabled(isAccountActive(getComponent(), this.account));
        }

        if (depositButton != null) {
            depositButton.setEnabled(isAccountActive(getComponent(), this.account));
        }
	}

}
