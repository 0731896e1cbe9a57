/*
 * Keeps app-wide UI state in static fields, mainly the screens now alive, the shared toast, the
 * search text and the visibility flag. It also opens the alert, alert manager, news story, trading
 * account, position and order screens by packing extras into intents. The static initializer reads
 * the current user, derives hasEntitlement from its trial group, sets the locale to US and builds
 * the single instance. That instance only holds the current Workspace, which startAlertActivity
 * reads through getWorkspaceSettings to format quote records. Screens must register themselves
 * through the fields and setters first, since openTradingAccount reads currentActivity and
 * openNewsStory reads detailActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.swsapi.PushSourceType;
import com.veldefen.swsapi.PushSourceVersion;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.alert.AlertActivity;
import com.veldefen.ui.alert.AlertManagerActivity;
import com.veldefen.ui.alert.template.EditAlertTemplateActivity;
import com.veldefen.ui.fullquote.FullQuoteActivity;
import com.veldefen.ui.newsceltick.CelltickNewsStoryActivity;
import com.veldefen.ui.quotelist.QuoteListFragment;
import com.veldefen.ui.trading.account.AccountDetailsActivity;
import com.veldefen.ui.trading.detail.DetailActivity;
import com.veldefen.user.EntitlementType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppNavigation {

	/**
	 * Its Application supplies the story activity class in openNewsStory, so it must be set before
	 * that call.
	 */
	public static volatile Activity detailActivity;
	
	public static volatile FullQuoteActivity fullQuoteActivity;

	public static volatile AlertManagerActivity alertManagerActivity;

	public static volatile EditAlertTemplateActivity editAlertTemplateActivity;

	public static volatile AlertActivity currentAlertActivity;

	public static volatile AlertManagerActivity alertManagerInstance;

	public static QuoteListFragment quoteList;

	/**
	 * Set through setCurrentActivity; hasActivity tests it and openTradingAccount both builds and
	 * starts its intent from it.
	 */
	public static volatile Activity currentActivity;

	public static volatile View view;

	public static volatile Toast toast;

	public static volatile String languageCode = "en";

	public static volatile boolean visible = true;

	public static String searchText = "";

	public static boolean pushEnabled;

	public static int retryCount;
	
	/**
	 * The alert list's filter as the filter dialog of AlertsListActivity chose it; AlertsAdapter filters by it.
	 */
	public static int pendingCount;

	public static int seconds;

	public static InstrumentSearchResult instrument;

	public static DateRangeRecord sessionHolder;

	public static UserAccount currentUser;

	public static boolean hasEntitlement;

	public static AsyncTask pendingTask;

	public static final AppNavigation instance;

	public static Bundle sharedBundle;

	public static Locale locale;

	/**
	 * Created with null and filled by setWorkspace; getWorkspaceSettings casts its value back to
	 * Workspace.
	 */
	public final ChartHolder holder = new ChartHolder(null);
	
	static {
		// Runs once when the class loads; a null user leaves hasEntitlement false instead of
		// failing.
		AppNavigation.currentUser = AppEnvironment2.getInstance().getCallback();
		hasEntitlement = AppNavigation.currentUser !=null ? AppNavigation.currentUser.isTrialGroup() : false;
		pendingTask = null;
		locale = Locale.US;
		instance = new AppNavigation();
	}
	
	public static AppNavigation getInstance() {
		return instance;
	}
	
	public static ChartStyle getAppState() {
		// Every colour getter below calls this again, so a skin change shows on the next call with
		// no cached colour.
		return AbstractBaseApplication.getSessionOrDefault();
	}

	/**
	 * The running skin whose colours the screens read: the same ChartStyle as getAppState().
	 */
	public static ChartStyle getTheme() {
		return getAppState();
	}

	public static int getTextColor() {
		return getAppState().getTextColor();
	}

	public static int getBackgroundColor() {
		return getAppState().getBackgroundColor();
	}

	public static int getLabelColor() {
		return getAppState().getLabelColor();
	}

	public static int getAccentColor() {
		return getAppState().getAccentColor();
	}
	
	
	public static Toast getToast () {
		if (toast == null) {
			// Built lazily with empty text against the application context and then reused, so all
			// callers share this one Toast.
			toast = Toast.makeText(AbstractBaseApplication.appContext, "", Toast.LENGTH_LONG);
		}
		return toast;
	}
	
	public static boolean hasActivity() {
		return AppNavigation.currentActivity!=null;
	}
	
	public static boolean isVisible() {
		return visible;
	}
	
	public static void startAlertActivityIfNotEmpty(List<Quote2> quotes, Context originator, Bundle paramsBundle, Fragment baseFragment, QuoteMonitorManager quoteMonitorManager, String title) {
		// Guards startAlertActivity, which reads the first quote and would throw on an empty list.
		if (quotes!=null && !quotes.isEmpty())
		{
			startAlertActivity(quotes, originator, paramsBundle, baseFragment, title);
		}
	}
	
	public static void startAlertActivity(List<Quote2> quotes, Context originator, Bundle paramsBundle, Fragment baseFragment, String workspaceTitle) {
		// The first quote decides entitlement, formatting and itemId; any further quotes only add
		// their exchange values to itemListId.
		Quote2 quote2 = quotes.get(0);
		WorkspaceInstrument instrument = quote2.getBasicQuote();
        // Without alert entitlement for the instrument the user sees a toast naming it and no
        // screen opens.
        if(!((BaseApplication)AbstractBaseApplication.appContext.getApplicationContext()).getCurrentSession().getMarketData()
        		.getEntitlement(instrument, EntitlementType.alerts)) {
        	Toast.makeText(AbstractBaseApplication.appContext, AbstractBaseApplication.resources.getString(StringRes.alerts_not_entitled, new Object []{instrument.getName()}), Toast.LENGTH_LONG).show();
        	return;
		}
		if (quote2.getSource() != null) {
            DateFormatter formatter = AppEnvironment2.getInstance().getNetworkConfig().getFormatter();
			// Formats the quote's source record with the instrument's decimals and the current
			// workspace settings before the alert screen shows it.
			QuoteFieldFormatting.formatRecord(quote2.getSource(), true, instrument.getAllDecimals(), getInstance().getWorkspaceSettings(), formatter);
		}

        Bundle target = new Bundle();
        if (paramsBundle != null) {
            // Caller extras are copied first, so the itemId and WORKSPACE_NAME written next
            // replace any caller values under those keys.
            target.putAll(paramsBundle);
        }
        target.putInt("itemId", quote2.getExchange());
        target.putString("WORKSPACE_NAME", workspaceTitle);
        // When started from the news story screen, that screen's class name and the instrument's
        // full key and name are added as extras.
        if (originator instanceof CelltickNewsStoryActivity) {
            target.putString("com.veldefen.extra_started_by", CelltickNewsStoryActivity.class.getName());
            target.putString("com.veldefen.extra_quote_symbol", instrument.getFullKey());
            target.putString("com.veldefen.extra_quote_name", instrument.getName());
        }

        // For example, three quotes with exchange values 4, 7 and 9 give itemId 4 and itemListId
        // [4, 7, 9]; a single quote adds no list.
        if (quotes.size() > 1) {
            ArrayList<Integer> itemListId = new ArrayList<>();
            for (int index = 0; index < quotes.size(); index++) {
                itemListId.add(quotes.get(index).getExchange());
            }
            target.putIntegerArrayList("itemListId", itemListId);
        }

        Intent startActivityIntent = new Intent().setClass(originator, AlertActivity.class);
        startActivityIntent.putExtras(target);
        // Request code 1002 reaches the fragment's onActivityResult when a fragment is given;
        // otherwise originator is cast to Activity, so it must be one.
        if (baseFragment == null) {
            ((Activity) originator).startActivityForResult(startActivityIntent, 1002);
        } else {
            baseFragment.startActivityForResult(startActivityIntent, 1002);
        }
	}
	
	public static void openAlertsForItem(WorkspaceInstrument itemId, Context originator, Bundle paramsBundle, Fragment baseFragment, QuoteMonitorManager quoteMonitorManager, Workspace  workspace) {
		// A null instrument opens nothing.
		if (itemId != null) {
			List<Quote2> quoteList = new ArrayList<Quote2>();
			// Resolves the instrument into the Quote2 that startAlertActivity needs through the
			// monitor manager.
			quoteList.add(quoteMonitorManager.getOrCreateWorkspace (itemId));
			String workspaceTitle = workspace!=null ? workspace.getTag() : null;
			// Without a workspace tag, instruments that carry a trading account key fall back to
			// the all label; others keep a null title.
			if (workspaceTitle == null && itemId.getTradingAccountKey() != null) {
				workspaceTitle = AlertInstrumentsPanel.allLabel;
			}
			startAlertActivity(quoteList, originator, paramsBundle, baseFragment, workspaceTitle);
		}
	}
	
	public static FullQuoteActivity getFullQuoteActivity() {
		return fullQuoteActivity;
	}

    public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static QuoteListFragment getQuoteList() {
		return quoteList;
	}

	public static AlertManagerActivity getAlertManagerActivity() {
		return alertManagerActivity;
	}

	public static String getSearchText() {
		return searchText;
	}

	public static EditAlertTemplateActivity getEditAlertTemplateActivity() {
		return editAlertTemplateActivity;
	}

	public static void setFullQuoteActivity(FullQuoteActivity fullQuoteActivity) {
		AppNavigation.fullQuoteActivity = fullQuoteActivity;
	}

	public static void setCurrentActivity(Activity currentActivity) {
		AppNavigation.currentActivity = currentActivity;
	}

	public static void setQuoteList(QuoteListFragment quoteList) {
		AppNavigation.quoteList = quoteList;
	}

	public static void setAlertManagerActivity(AlertManagerActivity alertManagerActivity) {
		AppNavigation.alertManagerActivity = alertManagerActivity;
	}

	public static void setSearchText(String searchText) {
		AppNavigation.searchText = searchText;
	}

	public static void setEditAlertTemplateActivity(EditAlertTemplateActivity editAlertTemplateActivity) {
		AppNavigation.editAlertTemplateActivity = editAlertTemplateActivity;
	}

	public static void setVisible(boolean visible) {
		AppNavigation.visible = visible;
	}	
	
	public static void openAlertManager(Activity activity, WorkspaceInstrument valueInput, String action, QuoteMonitorManager quoteMonitorManager) {
		// The alert manager receives only the exchange value as itemId, and the caller's action
		// string becomes the intent action.
		Quote2 targetData = quoteMonitorManager.getOrCreateWorkspace(valueInput);
		Bundle b = new Bundle();
		b.putInt("itemId", targetData.getExchange());
		Intent intent = new Intent().setClass(activity, AlertManagerActivity.class);
		intent.setAction(action);
		intent.putExtras(b);
		activity.startActivity(intent);
	}
	
	public static void openNewsStory(Activity listContext, Metadata metaData) {
		// The story screen class comes from the application of detailActivity, so that field must
		// be set even though listContext does the launching.
		Class <?> storyActivityClass = ((BaseApplication)AppNavigation.detailActivity.getApplication()).getStoryActivityClass();

		Intent intent = new Intent().setClass(listContext, storyActivityClass);
		Bundle parameters = new Bundle();
		parameters.putString("source", metaData.getLabel());
		// The time is passed as a string, not as a number.
		parameters.putString("timestamp", String.valueOf(metaData.getTime()));
		parameters.putString("sourceDescr", metaData.getSource());
		parameters.putString("story", metaData.getKey());
		parameters.putBoolean("com.veldefen.extra_has_story", metaData.isCached());
		String valueStr = metaData.getValue();
		JSONObject jsonObject;
		// Values that parse as JSON with both sid and tf mark the story as a signals news push; a
		// parse error is printed and the story still opens without those two extras.
		if (AppUtils.isJson(valueStr)) {
			try {
				jsonObject = new JSONObject(valueStr);
				if (jsonObject.has("sid") && jsonObject.has("tf")) {
					parameters.putInt("com.veldefen.push.source.type", PushSourceType.NEWS.getValue());
					parameters.putInt("com.veldefen.push.source.version", PushSourceVersion.SIGNALS.getValue());
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		intent.putExtras(parameters);
		listContext.startActivity(intent);
	}
	
	public static void openTradingAccount(VeldeFenTradingAccount tradingAccount) {
		// currentActivity serves as both context and launcher, so it must be set before this call.
		Intent intent = new Intent().setClass(AppNavigation.currentActivity, AccountDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("account_trading_provider_id", tradingAccount.getProviderId());
		bundle.putString("account_trading_user_name", tradingAccount.getTradingUsername());
		intent.putExtras(bundle);
		AppNavigation.currentActivity.startActivity(intent);
	}
	
	public static void openPosition(PositionInfoWrapper positionInfo, Context context, WorkspaceInstrument input, boolean openPosWithOrder, TradingAccountService tradingAccountService, boolean isTrade) {
		// A null position or an instrument that is not visible shows the not-tradable toast
		// instead of the detail screen.
		if (positionInfo != null && positionInfo.getInstrumentInformation().isVisible()) {
			Intent intent = new Intent(context, DetailActivity.class);
			intent.putExtra("com.veldefen.quote", input.getInstrumentId());
			// The position is added to the trading service's quote cache, and the value
			// addPosition returns becomes itemId.
			intent.putExtra("itemId", tradingAccountService.getQuoteCache().addPosition(positionInfo));
			intent.putExtra("isPosition", true);
			intent.putExtra("is_trade", isTrade);
			intent.putExtra("isOpen", openPosWithOrder);
			context.startActivity(intent);
		}
		else {
			Toast.makeText(AbstractBaseApplication.appContext, "Instrument is not tradable", Toast.LENGTH_LONG).show();
		}
	}
	
	public static void openOrder(Order order, Context context, WorkspaceInstrument input, TradingAccountService tradingAccountService) {
		if (order != null && order.getInstrumentInformation().isVisible()) {
			Intent intent = new Intent(context, DetailActivity.class);
			intent.putExtra("com.veldefen.quote", input.getInstrumentId());
			intent.putExtra("isOrder", true);
			// Order-linked is checked before position-linked: a child order opens under its
			// parent's id with its own ids as related, a position child opens under the cached
			// position with relatedId, and a standalone order opens under its own id.
			if (order.isRelatedToOrder()) {
				intent.putExtra("itemId", order.getParentOrder().getOrderID());
				intent.putExtra("relatedId", order.getOrderID());
				intent.putExtra("relatedClientId", order.getClientOrderID());
			} else if (order.isRelatedToPosition()){
				intent.putExtra("positionId", tradingAccountService.getQuoteCache().addPosition(order.getParentPosition()));
				intent.putExtra("relatedId", order.getOrderID());
			} else {
				intent.putExtra("itemId", order.getOrderID());
			}
			context.startActivity(intent);
		}
		else {
			Toast.makeText(AbstractBaseApplication.appContext, "Instrument is not tradable", Toast.LENGTH_LONG).show();
		}
	}

	public WorkspaceDTO getWorkspaceSettings() {
		// Returns the workspace's basic settings, or null when no workspace has been set.
		Workspace workspace = (Workspace)this.holder.getValue();
		return workspace == null ? null : workspace.getBasicWorkspace();
	}

	public void setWorkspace(Workspace workspace) {
		this.holder.setValue(workspace);
	}
	
}
