/*
 * Shows and edits push notification settings for the active device: an on/off switch, an optional
 * device name field, a searchable tree of push sources and an empty-state view. onCreate loads the
 * session's sources and account preferences, then setUpViews wires the views and setUpAdapter
 * builds the tree adapter over a shared InMemoryTreeStateManager. The switch, the adapter's edit
 * mode, item clicks and the "push_device_enabled" preference are kept in step: turning the switch
 * on applies them at once, while turning it off goes through a confirmation dialog. While resumed,
 * the activity listens to the device manager and the source router, refreshing the tree on sync
 * and rebuilding the views when it had no device. The static accessors at the end give the
 * anonymous listeners access to its fields.
 */
package com.veldefen.ui.preferences;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.veldefen.alerts.component.Device;
import com.veldefen.swsapi.PushSource;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.nfta.PushSourceSync;
import com.veldefen.ui.views.HoloEditText;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeStateManager;
import com.veldefen.ui.views.editableTreeView.TreeStateManager;
import com.veldefen.ui.views.editableTreeView.TreeViewList;

import java.util.List;

import unnamed.AppNavigation;
import unnamed.AccountPreferences;
import unnamed.BaseTradingSession;
import unnamed.ChangeListener;
import unnamed.DimenRes;
import unnamed.DrawableUtils;
import unnamed.ListenerGroup;
import unnamed.PushDeviceManager;
import unnamed.PreferenceStore;
import unnamed.PushRequests;
import unnamed.PushSourceTreeAdapter;
import unnamed.PushSourceUtils;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.ThemedAlertDialog;
import unnamed.TreeBuilder;
import unnamed.TreeNodeInfo;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class PushNotificationsSettingsActivity extends BaseActivity implements PushSourceSync.SyncListener, PushDeviceManager.DeviceListener {

	public SharedPreferences preferences;
	public AccountPreferences preferenceHelper;
	public TreeViewList treeView;
	public PushSourceTreeAdapter treeAdapter;
	/**
	 * Created in setUpViews before setUpAdapter, which hands it to the TreeBuilder and the
	 * adapter; refreshTree casts it back to InMemoryTreeStateManager.
	 */
	public TreeStateManager treeStateManager = null;
	public HoloEditText searchEditText;
	public CharSequence searchText;
	/**
	 * Becomes true when the user changes the focused device name field, and is cleared again once
	 * the name is submitted; while it is true, setUpDeviceNameField keeps the typed text instead
	 * of overwriting it with the stored name.
	 */
	public boolean deviceNameEdited = false;

	public Handler handler;

	public Switch enableSwitch;

	public View emptyStateView;

	public List pushSources;

	/**
	 * Active device captured by setUpViews. When it is null the switch is disabled and
	 * onDeviceUpdated rebuilds the views.
	 */
	public Device currentDevice;

	/**
	 * Current text of the device name field, compared with the device's stored name before
	 * anything is sent.
	 */
	public String deviceName;

	private void setupActionBar() {
		actionBar.setDisplayOptions(14);		
		actionBar.setTitle(AbstractBaseApplication.resources.getString(StringRes.pushNotificationsTitle));
	}

	private void createHandler() {
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Builds the whole screen from the launch extras; getExtras() is used without a null check, so
	 * the launching intent is expected to carry extras. It is run again by reloadViews, which
	 * creates a fresh state manager and adapter each time.
	 */
	private void setUpViews() {
		Bundle extras = getIntent().getExtras();
		boolean showCurrentDeviceName = extras.getBoolean("showCurrentDeviceName", false);
		String pushSourceName = extras.getString("pushSourceName");
		int pushSourceId = extras.getInt("pushSourceId", -1);

		currentDevice = PushDeviceManager.getInstance().getActiveDevice();
		
		FrameLayout deviceNameContainer = (FrameLayout) findViewById(ViewIds.deviceNameContainer);
		TextView deviceNameTitle = (TextView) findViewById(ViewIds.deviceNameTitle);
		HoloEditText deviceNameView = (HoloEditText) findViewById(ViewIds.deviceNameEdit);
		View deviceNameTopMargin = findViewById(ViewIds.deviceNameTopDivider);
		View deviceNameBottomMargin = findViewById(ViewIds.deviceNameBottomDivider);

		if (showCurrentDeviceName) {
			setUpDeviceNameField(deviceNameContainer, deviceNameTitle, deviceNameView);
			deviceNameTopMargin.setVisibility(View.VISIBLE);
			deviceNameBottomMargin.setVisibility(View.VISIBLE);

			deviceNameTopMargin.setBackgroundDrawable(DrawableUtils.createFadeDrawableAlt(false));
			deviceNameBottomMargin.setBackgroundColor(AppNavigation.getAppState().getSeparatorColor());
		} else {
			deviceNameContainer.setVisibility(View.GONE);
			deviceNameView.setVisibility(View.GONE);
			deviceNameTitle.setVisibility(View.GONE);
			
			deviceNameTopMargin.setVisibility(View.GONE);
			deviceNameBottomMargin.setVisibility(View.GONE);
		}

		ViewStyles.applyDefaultTheme((TextView) findViewById(ViewIds.sourcesTitle));
		final TextView errorTextView = (TextView) findViewById(ViewIds.errorText);
		ViewStyles.applyDefaultTheme(errorTextView);
		enableSwitch = (Switch) findViewById(ViewIds.enableSwitch);
		enableSwitch.setClickable(true);
		// The switch is checked only for an active device, and with no device it is disabled, so
		// it cannot be turned on.
		enableSwitch.setChecked(currentDevice != null && currentDevice.isActive());
		enableSwitch.setEnabled(currentDevice != null);

		// An empty stored registration id shows the no-registration message.
		if ("".equals(PreferenceStore.getGcmRegistrationId(this))) {
			errorTextView.setVisibility(View.VISIBLE);
			errorTextView.setText(AbstractBaseApplication.resources.getString(StringRes.noRegistrationIdMessage));
		}

		enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning the switch on applies at once: edit mode, item clicks, the stored flag,
				// and the FCM value reported to ListenerGroup. That value is "Yes" unless
				// push_source_firebase_msg is stored as false; it defaults to true.
				if (isChecked) {
					PreferenceStore.unregisterPush(PushNotificationsSettingsActivity.this, getSessionForEnable(PushNotificationsSettingsActivity.this).getSettings());
					getTreeAdapter(PushNotificationsSettingsActivity.this).setEditMode(true);
					enableTreeItemClicks(PushNotificationsSettingsActivity.this);
					getPreferences(PushNotificationsSettingsActivity.this).edit().putBoolean("push_device_enabled", isChecked).commit();
					boolean fcmEnabled = getPreferences(PushNotificationsSettingsActivity.this).getBoolean("push_source_firebase_msg", true);
					ListenerGroup.getInstance().put("nd_fcm_enabled", fcmEnabled? "Yes" : "No");
				} else if (getCurrentDevice(PushNotificationsSettingsActivity.this) != null) {
					showDialog(8);
				}
			}
		});

		findViewById(ViewIds.searchTopDivider).setBackgroundDrawable(DrawableUtils.createFadeDrawableAlt(false));
		findViewById(ViewIds.searchBottomDivider).setBackgroundColor(AppNavigation.getAppState().getSeparatorColor());

		searchEditText = (HoloEditText) findViewById(ViewIds.searchEdit);
		searchEditText.setHintTextColor(AppNavigation.getAppState().getHintColor());
		treeView = (TreeViewList) findViewById(ViewIds.sourceTree);

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The search box filters the tree on every keystroke; the null check covers text
				// changes that arrive before setUpAdapter has created the adapter.
				setSearchText(PushNotificationsSettingsActivity.this, s);
				if (getTreeAdapter(PushNotificationsSettingsActivity.this) != null)
					getTreeAdapter(PushNotificationsSettingsActivity.this).filterByName(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		treeView.setSearchBox(searchEditText);

		treeStateManager = new InMemoryTreeStateManager<String>();

		setUpAdapter();
		
		// Each source's notification flag is refreshed from PushSourceUtils before the list goes
		// to the adapter.
		if (pushSources != null) {
			for (int i = 0; i < pushSources.size(); i++) {
				PushSource source = (PushSource) pushSources.get(i);
				source.setNotificationEnabled(PushSourceUtils.isNotificationEnabled(source));
			}
			treeAdapter.setSources(pushSources);
		}
		
		treeStateManager.selectNode(null);

		// Items respond to clicks only while the switch is both enabled and on, matching the edit
		// mode that setUpAdapter gave the adapter.
		if (enableSwitch.isEnabled() && enableSwitch.isChecked())
			setTreeItemClickListener();

		// A pushSourceName extra pre-fills the search box, and through the watcher above this
		// filters the tree to that name.
		if (!StringUtils3.isBlank(pushSourceName)) {
			searchEditText.setText(pushSourceName);
		}

		// -1 is the default when no pushSourceId extra is present. Otherwise the source is looked
		// up in the router's list and selected together with its relatives.
		if (pushSourceId != -1) {
			PushSource pushSource = PushSourceUtils.findByIdOrNull(getUserSession().getNftaRouter().getSources(), pushSourceId);
			treeAdapter.selectWithRelatives(pushSource);
			treeAdapter.selectSource(pushSource);
		}

		// A ViewStub can be inflated only once, so the inflated view is kept and reused when
		// setUpViews runs again. It starts hidden until the adapter reports state 1.
		if (emptyStateView == null)
			emptyStateView = ((ViewStub) findViewById(ViewIds.emptyStateStub)).inflate();
		emptyStateView.setVisibility(View.GONE);
	}

	/**
	 * The clicked source is read from the row view's tag. Nodes with children are selected in the
	 * adapter, and leaves open their settings.
	 */
	private void setTreeItemClickListener() {
		treeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PushSource sourceNode = (PushSource) view.getTag();
				TreeNodeInfo nodeInfo = treeStateManager.getNodeState(sourceNode);

				if (nodeInfo != null && nodeInfo.hasChildren()) {
					getTreeAdapter(PushNotificationsSettingsActivity.this).selectSource(sourceNode);
				} else {
					getTreeAdapter(PushNotificationsSettingsActivity.this).openSettings(nodeInfo);
				}
			}
		});
	}

	@Override
	public void onDeviceUpdated(Device activeDevice) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getCurrentDevice(PushNotificationsSettingsActivity.this) == null)
					reloadViews(PushNotificationsSettingsActivity.this);
			}
		});
	}

	@Override
	public void onSourcesSynced() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshTree();
			}
		});
	}

	/**
	 * Reads the active device again rather than using currentDevice. With no device, the name
	 * field is hidden and a warning distinguishes a pending device request from no device at all.
	 */
	public final void setUpDeviceNameField(FrameLayout deviceNameContainer, TextView deviceNameTitle , final HoloEditText deviceNameView) {
		final TextView warningMessageView = (TextView) findViewById(ViewIds.deviceNameWarning);
		ViewStyles.applyDefaultTheme(warningMessageView);

		ViewStyles.applyDefaultTheme(deviceNameTitle);
		deviceNameTitle.setTextColor(AppNavigation.getAppState().getLabelColor());
		deviceNameTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbstractBaseApplication.resources.getDimension(DimenRes.deviceNameTitleTextSize));
		deviceNameTitle.setText(AbstractBaseApplication.resources.getString(StringRes.deviceNameLabel));

		deviceNameView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		deviceNameView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		deviceNameView.setTextColor(AppNavigation.getAppState().getTextColor());

		final Device currentDevice = PushDeviceManager.getInstance().getActiveDevice();
		deviceName = "";
		if ( currentDevice != null ) {
			deviceName = currentDevice.getDeviceName();
			// Skipped while an unsubmitted edit exists, so a rebuild keeps the user's text.
			if (!deviceNameEdited) {
				deviceNameView.setText(currentDevice.getDeviceName());
			}

			deviceNameView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					deviceName = s.toString();
					// Only changes made while the field has focus count as user edits. The setText
					// above runs before this watcher is added, so it does not trigger it.
					if(deviceNameView.hasFocus())
						setDeviceNameEdited(PushNotificationsSettingsActivity.this, true);
				}
			});

			deviceNameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Nothing is sent when the text equals the stored name. Every path returns
					// false, so the editor's default action handling is not suppressed.
					if (deviceName.equals(currentDevice.getDeviceName())) {
						return false;
					}
					// Done and Next both send the device id and the new name joined with a bar,
					// then clear the edited flag. For example, id 17 and name Tablet are sent as
					// "17|Tablet".
					switch (actionId) {
						case EditorInfo.IME_ACTION_DONE:
							PushRequests.removeDeviceNames(new String[]{currentDevice.getDeviceId() + "|" + deviceName});
							setDeviceNameEdited(PushNotificationsSettingsActivity.this, false);
							break;
						case EditorInfo.IME_ACTION_NEXT:
							PushRequests.removeDeviceNames(new String[]{currentDevice.getDeviceId() + "|" + deviceName});
							setDeviceNameEdited(PushNotificationsSettingsActivity.this, false);
							break;
						default:
							break;
					}
					return false;
				}
			});

		} else {
			if (PushDeviceManager.getInstance().isRequestPending()) {
				warningMessageView.setVisibility(View.VISIBLE);
				deviceNameView.setVisibility(View.GONE);
				warningMessageView.setText(AbstractBaseApplication.resources.getString(StringRes.deviceRequestPendingMessage));
			} else {
				warningMessageView.setVisibility(View.VISIBLE);
				deviceNameView.setVisibility(View.GONE);
				warningMessageView.setText(AbstractBaseApplication.resources.getString(StringRes.noDeviceMessage));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title is set before super.onCreate. If canProceed fails, the method returns before
		// any content view, field or listener is set up.
		setPageTitle(AbstractBaseApplication.resources.getString(StringRes.pushNotificationsTitle));
		super.onCreate(savedInstanceState);
	
		if (!canProceed()) {
			return;
		}

		setContentView(ResourceIds4.pushNotificationsSettingsLayout);
		
		setContentBackground( AppNavigation.getAppState().getBackgroundColor() );
		
		// Sources and preferences must be set before setUpViews, which uses them through the
		// source loop and setUpAdapter.
		BaseTradingSession session = getAppInstance().getCurrentSession();
		pushSources = session.getNftaRouter().getSources();

		preferenceHelper = new AccountPreferences(this, session.getSettings());
		preferences = preferenceHelper.getPrefs();

		createHandler();

		setUpViews();

		setupActionBar();
	}

	@Override
	public Dialog onCreateDialog(int id) {
		ThemedAlertDialog dialog = new ThemedAlertDialog(this);

		switch (id) {
			case 8:
				dialog.setCancelable(false);
				dialog.setMessage(AbstractBaseApplication.resources.getString(StringRes.disablePushMessage));
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringRes.disablePushConfirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming undoes what enabling set up: it leaves edit mode, clears the
						// selection, removes item clicks, stores false, reports "No" and clears
						// the stored device id.
						getTreeAdapter(PushNotificationsSettingsActivity.this).setEditMode(false);
						treeStateManager.selectNode(null);
						getTreeView(PushNotificationsSettingsActivity.this).setOnItemClickListener(null);
						getPreferences(PushNotificationsSettingsActivity.this).edit().putBoolean("push_device_enabled", false).commit();
						ListenerGroup.getInstance().put("nd_fcm_enabled", "No");
						PreferenceStore.clearPushDeviceId(getApplicationContext(), getSessionForDisable(PushNotificationsSettingsActivity.this).getSettings());
					}
				});

				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringRes.disablePushCancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling turns the switch back on. setChecked(true) fires the switch
						// listener, so its enable branch also runs.
						getEnableSwitch(PushNotificationsSettingsActivity.this).setChecked(true);
						getTreeAdapter(PushNotificationsSettingsActivity.this).setEditMode(true);
						enableTreeItemClicks(PushNotificationsSettingsActivity.this);
						getPreferences(PushNotificationsSettingsActivity.this).edit().putBoolean("push_device_enabled", true).commit();
						PreferenceStore.unregisterPush(getApplicationContext(), getSessionForConfirm(PushNotificationsSettingsActivity.this).getSettings());
					}
				});
				break;
			default:
				return super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Listeners are held only between onResume and onPause, so the device manager and router
		// stop calling back once the screen is paused.
		PushDeviceManager.getInstance().removeListener(this);
		getUserSession().getNftaRouter().removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PushDeviceManager.getInstance().addListener(this);
		getUserSession().getNftaRouter().addListener(this);
		// Refreshing on every resume picks up source changes made while the screen was not
		// listening.
		refreshTree();
	}

	/**
	 * Relies on treeStateManager being the InMemoryTreeStateManager created in setUpViews; the
	 * cast fails for any other implementation.
	 */
	public void refreshTree() {
		InMemoryTreeStateManager<String> inMemoryTreeStateManager = (InMemoryTreeStateManager<String>) treeStateManager;
		inMemoryTreeStateManager.refresh();
	}

	/**
	 * Needs enableSwitch, treeView, treeStateManager and preferences to be set already. The empty
	 * PushSource passed in is the adapter's parent node, and edit mode starts from the switch
	 * state.
	 */
	public final void setUpAdapter() {
		TreeBuilder treeBuilder = new TreeBuilder(treeStateManager);
		final PushSource dummyParent = new PushSource();
		treeAdapter = new PushSourceTreeAdapter(this, treeStateManager, treeBuilder, 4, dummyParent, preferences);
		treeAdapter.setEditMode(enableSwitch.isEnabled() && enableSwitch.isChecked());
		// state 1 shows the empty state view, state 2 hides it
		treeAdapter.setChangeListener(new ChangeListener() {
			@Override
			public void onStateChanged(int state) {
				switch (state) {
					case 1:
						getEmptyStateView(PushNotificationsSettingsActivity.this).setVisibility(View.VISIBLE);
						break;
					case 2:
						getEmptyStateView(PushNotificationsSettingsActivity.this).setVisibility(View.GONE);
						break;
				}
			}
		});
		// The adapter is set on the list before the state manager is attached to it.
		treeView.setAdapter(treeAdapter);
		treeStateManager.attachTreeView(treeView);
	}
	
	/**
	 * This and the static helpers below only forward to the instance, so the anonymous listeners
	 * can reach its members; the three session getters all return the same user session.
	 */
	public static BaseTradingSession getSessionForConfirm(PushNotificationsSettingsActivity self) {
		return self.getUserSession();
	}

	public static BaseTradingSession getSessionForDisable(PushNotificationsSettingsActivity self) {
		return self.getUserSession();
	}

	public static BaseTradingSession getSessionForEnable(PushNotificationsSettingsActivity self) {
		return self.getUserSession();
	}

	public static void enableTreeItemClicks(PushNotificationsSettingsActivity self) {
		self.setTreeItemClickListener();
	}

	/**
	 * Rebuilds the whole screen through setUpViews, including a new state manager and adapter.
	 */
	public static void reloadViews(PushNotificationsSettingsActivity self) {
		self.setUpViews();
	}

	public static void setDeviceNameEdited(
			PushNotificationsSettingsActivity self,
			boolean b) {
		self.deviceNameEdited = b;
	}

	public static void setSearchText(
			PushNotificationsSettingsActivity self, CharSequence s) {
		self.searchText = s;
	}

	public static TreeViewList getTreeView(PushNotificationsSettingsActivity self) {
		return self.treeView;
	}

	public static PushSourceTreeAdapter getTreeAdapter(
			PushNotificationsSettingsActivity self) {
		return self.treeAdapter;
	}

	public static SharedPreferences getPreferences(PushNotificationsSettingsActivity self) {
		return self.preferences;
	}

	public static Switch getEnableSwitch(PushNotificationsSettingsActivity self) {
		return self.enableSwitch;
	}

	public static View getEmptyStateView(PushNotificationsSettingsActivity self) {
		return self.emptyStateView;
	}

	public static Device getCurrentDevice(PushNotificationsSettingsActivity self) {
		return self.currentDevice;
	}

}
