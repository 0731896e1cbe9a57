/*
 * Shows the products for one feature named in the launching intent and runs the Play Store in-app
 * billing flow for them. onCreate resolves the feature, builds an id-to-title map from the app's
 * purchase config, sets up views and the list adapter, binds the billing service and shows the
 * locally stored subscription state. Once the service connects, unhandled stored purchases are
 * consumed and product details are fetched, sorted and handed to the adapter. A product click
 * requests a buy intent under request code 1001, and onActivityResult passes the returned purchase
 * to the purchase manager, whose callbacks consume the token, switch the texts to subscribed or
 * show a failure dialog.
 */
package com.veldefen.ui.inapppurchase;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppSettings;
import unnamed.BillingService;
import unnamed.FallbackPurchaseFlow;
import unnamed.ThemedAlertDialog;
import unnamed.ProductClickListener;
import unnamed.ProductInfo;
import unnamed.ManagedProduct;
import unnamed.PurchaseManager;
import unnamed.PurchaseStore;
import unnamed.PurchaseVerificationCallback;
import unnamed.R;
import unnamed.StoredPurchase;
import unnamed.StyleManager;
import unnamed.Subscription;
import unnamed.SubscriptionUtils;
import unnamed.TextStyler;

/**
 * The purchase screen where users can buy in-app products.
 */
public class VeldefenPurchaseActivity extends BaseActivity {
    /** The view at the top of the screen. */
    private TextView titleView;
    
    /** The text view under the title when it's giving details */
    private TextView subtitleView;
    
    /** The text at the top of the view when giving status */
    private TextView statusView;
    
    /** The list of products at the bottom of the view. */
    private ListView productList;
    
    /** The google play in-app billing service object. */
    private BillingService billingService;

    /** The in-app purchase manager. */
	private PurchaseManager purchaseManager;
	
	/** 
	 * Mapping from product id to it's title.
	 */
	private HashMap<String, String> productTitles;
	
	/** The service connection for the billing service. */
	private ServiceConnection serviceConnection;

	/**
	 * Feature key from the intent; it selects the config products, the stored purchase data and
	 * the title texts, so every later step needs it set here first.
	 */
	private String feature;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When checkIntent rejects the intent, setup stops before any view is found or the service
		// is bound.
		if(!checkIntent(getIntent()))
			return;
		
		setContentView(R.layout.veldefen_purchasesubscriptioninfo);
		
		Bundle data = getIntent().getExtras();
		// The prefixed key wins; the plain "feature" key is read only when the prefixed one is
		// absent.
		feature = data.getString("com.veldefen.purchase.items.feature");
		if(feature == null)
			feature = data.getString("feature");
		
		// The result of getFeature(feature) is dereferenced directly, so the feature must exist in
		// the purchase config.
		List<ProductInfo> productTitleList = getApp().getConfig().getPurchaseConfig().getFeature(feature).getProducts();

		productTitles = new HashMap<String, String>();
		// A repeated id overwrites the earlier title; only the keys are used later, as the SKU
		// list sent to the billing service.
		for (int index = 0; index < productTitleList.size(); index++) {
			productTitles.put(productTitleList.get(index).getId(),
					productTitleList.get(index).getTitle());
		}
		purchaseManager = getServices().getPurchaseManager();
		
		applyStyle(StyleManager.getInstance().getActivityStyle());
		// configureTitleBar reads feature, so it has to run after feature is resolved above.
		configureTitleBar();
		
		// Title text
		titleView = (TextView) findViewById(R.id.purchase_subscriptionTitle);
		TextStyler.styleTitle(titleView);
		
		FrameLayout titleBackground = (FrameLayout) findViewById(R.id.purchase_headerBackground);
		titleBackground.setBackgroundColor(StyleManager.getInstance().getColors().getHeaderColor());
		
		// Subtitle text
		subtitleView = (TextView) findViewById(R.id.purchase_subscriptionTitle2);
		TextStyler.styleSubtitle(subtitleView);
		
		// The listener when an item is clicked.
		ProductClickListener listener = new ProductClickListener() {
			@Override
			public void onProductClicked(ManagedProduct p) {
				startPurchase(p.getSku());
			}
		};
		
		// Find the status view from xml. It's shown when some problem occured.
		statusView = (TextView) findViewById(R.id.purchase_status);
		
		// Find the product list from xml and add a clickable adapter.
		productList = (ListView) findViewById(R.id.purchase_productList);
		// An adapter already on the list is reused and a new one with the click listener is made
		// only when none is set; later code casts productList.getAdapter() to
		// ManagedProductListAdapter throughout.
		ManagedProductListAdapter adapter = (ManagedProductListAdapter) productList.getAdapter();
		
		if(productList.getAdapter() == null) {
			adapter = new ManagedProductListAdapter(this, listener);
			productList.setAdapter(adapter);
		}
		
		// Create the service connection and bind the service
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clearing billingService also makes onDestroy skip unbindService; the status text
				// is the same one shown for a failed product query.
				billingService = null;
				statusView.setVisibility(View.VISIBLE);
				TextStyler.styleTitle(statusView);
				statusView.setText(getString(R.string.cen_gp_pb404));
			}
			
			@TargetApi(Build.VERSION_CODES.O)
			@Override
			public void onBindingDied(ComponentName name) {
				billingService = null;
				statusView.setVisibility(View.VISIBLE);
				TextStyler.styleTitle(statusView);
				statusView.setText(getString(R.string.cen_gp_pb404));
			}

			@Override
			public void onServiceConnected(ComponentName name,
					IBinder service) {
				// All billing calls start from this callback, because billingService stays null
				// until it runs.
				billingService = BillingService.Stub.asInterface(service);
				
				// Consumes a purchase saved for this account and feature but not yet handled, then
				// marks it handled so the next connection does not consume it again.
				PurchaseStore savedPurchaseData = new PurchaseStore(VeldefenPurchaseActivity.this, getServices().getAccount().getId(), feature);
				StoredPurchase savedPurchase = savedPurchaseData.getPendingPurchase();
				if(savedPurchase != null && !savedPurchaseData.isHandled()) {
					consumePurchase(savedPurchase.getPurchaseToken());
					savedPurchaseData.markHandled();
				}
				
				loadProductDetails();
				
				// Runs the same pending-purchase check through restorePurchase with the feature as
				// its key.
				restorePurchase(feature);
			}
		};
		// Binds explicitly to the Play Store package's billing service; the binder arrives later
		// in serviceConnection.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, serviceConnection, 1);

		// Check if we have subscribed locally
		Subscription subscription = new PurchaseStore(this, getServices().getAccount().getId(), feature).getSubscription();
		// Shows the stored state at once, before the service connects; with no stored
		// subscription, -1 is passed as the expiry.
		updateSubscriptionState(SubscriptionUtils.isActive(subscription), subscription != null ? subscription.getExpirationTime() : -1);
	}
	
	/**
	 * Consume a stored purchase that has not been handled yet.
	 */
	private void restorePurchase(String productId) {
		// productId serves as the store key next to the account id; the one caller passes feature.
		PurchaseStore savedPurchaseData = new PurchaseStore(VeldefenPurchaseActivity.this, getServices().getAccount()
				.getId(), productId);
		StoredPurchase savedPurchase = savedPurchaseData.getPendingPurchase();
		if (savedPurchase != null && !savedPurchaseData.isHandled()) {
			consumePurchase(savedPurchase.getPurchaseToken());
			savedPurchaseData.markHandled();
		}
	}
	
	/**
	 * Sets the configurable title bar icon and text.
	 */
	private void configureTitleBar() {
		actionBar.setDisplayOptions(15);
		
		// A feature other than these three leaves the action bar title unchanged; feature must be
		// non-null, as equals is called on it.
		if(feature.equals("premium"))
			actionBar.setTitle(AbstractBaseApplication.instance.getString(R.string.title_premium));
		else if(feature.equals("indian_analyses"))
			actionBar.setTitle(AbstractBaseApplication.instance.getString(R.string.title_indian_analyses));
		else if(feature.equals("forex_analyses"))
			actionBar.setTitle(AbstractBaseApplication.instance.getString(R.string.title_forex_analyses));
	}

	/**
	 * Fetch product info from google billing and set local map.
	 */
	private void loadProductDetails() {
		// The SKUs are the keys of productTitles, so the query covers every product the config
		// lists for this feature.
		ArrayList<String> skuList = new ArrayList<String>();

		for (String productId : productTitles.keySet())
			skuList.add(productId);

		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

		List<ManagedProduct> itemList = new ArrayList<ManagedProduct>();
		try {
			// Uses the same version argument and "inapp" type as getBuyIntent and consumePurchase.
			Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(),
					"inapp", querySkus);
			int resultCode = skuDetails.getInt("RESPONSE_CODE");
			// Only code 0 leads to parsing DETAILS_LIST; any other code shows the status message
			// and leaves itemList empty.
			if (resultCode == 0) {
				ArrayList<String> responseList = skuDetails
						.getStringArrayList("DETAILS_LIST");

				// Each entry is a JSON string; a missing field throws JSONException, which ends
				// the loop and keeps the items already added.
				for (String thisResponse : responseList) {
					ManagedProduct iapItem = new ManagedProduct();

					JSONObject object = new JSONObject(thisResponse);
					String sku = object.getString("productId");
					String price = object.getString("price");
					String title = object.getString("title");
					String desc = object.getString("description");

					iapItem.setSku(sku);
					iapItem.setTitle(title);
					iapItem.setDescription(desc);
					iapItem.setPrice(price);

					itemList.add(iapItem);
				}
				// Hidden again here because an earlier failure or disconnect may have shown it.
				statusView.setVisibility(View.GONE);
			} else {
				statusView.setVisibility(View.VISIBLE);
				TextStyler.styleTitle(statusView);
				statusView.setText(getString(R.string.cen_gp_pb404));
			}
		} catch (RemoteException e) {
			// After a remote failure, execution still reaches the sort below and the adapter
			// receives an empty list.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Sorted by PriceComparator before the adapter's products are replaced.
		Collections.sort(itemList, new PriceComparator());
		
		((ManagedProductListAdapter)productList.getAdapter()).setProducts(itemList);
	}
	
	/**
	 * Start the actual purchase or hand over to the fallback purchase flow.
	 */
	private void startPurchase(String productId) {
		// The billing flow runs only when this feature flag is enabled; otherwise
		// FallbackPurchaseFlow takes over, given this activity's class name and intent.
		if (getServices().getEnabledFeatures()
				.contains("com.veldefen.iap_subscription")) {
			try {
				// The last argument is passed to the billing service as the developer payload.
				Bundle buyIntentBundle = billingService.getBuyIntent(3,
						getPackageName(), productId, "inapp",
						"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
				PendingIntent pendingIntent = buyIntentBundle
						.getParcelable("BUY_INTENT");
				// 1001 is the request code onActivityResult matches; any failure, including a
				// missing BUY_INTENT, ends in the catch below and just prints the stack trace.
				startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,
						new Intent(), Integer.valueOf(0), Integer.valueOf(0),
						Integer.valueOf(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The fallback receives the current intent and class name along with the message and
			// button strings.
			new FallbackPurchaseFlow(VeldefenPurchaseActivity.this,
					AppSettings.getInstance(), getServices().getAccount()).start(getString(R.string.purchase_fallback_message),
					R.string.purchase_fallback_confirm, R.string.purchase_fallback_cancel,
					VeldefenPurchaseActivity.class.getName(),
					getIntent());
		}
	}
	
	/**
	 * The method run when messages from the google purchase service
	 * comes back. This method will handle any purchase response.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1001) {
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			// Only RESULT_OK is processed; other results for this request code are ignored.
			if(resultCode == RESULT_OK) {
				try {
					JSONObject purchaseObject = new JSONObject(purchaseData);
					String productId = purchaseObject.getString("productId");
					long purchaseTime = purchaseObject.getLong("purchaseTime");
					// The JSON purchaseToken field is what gets sent as developerPayload to
					// verifyPurchase.
					String developerPayload = purchaseObject.getString("purchaseToken");
					
					// View work inside the callbacks goes through runOnUiThread, so it runs on the
					// UI thread whichever thread calls back.
					purchaseManager.verifyPurchase(productId, purchaseTime, 
							developerPayload, purchaseData, feature, new PurchaseVerificationCallback() {

								@Override
								public void onConsume(String purchaseToken) {
									consumePurchase(purchaseToken);
								}
								
								@Override
								public void onVerified(Subscription subscription) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Switches the texts to subscribed with the new
											// expiry, then sets RENEW and notifies the adapter so
											// the rows redraw.
											updateSubscriptionState(true, subscription.getExpirationTime());
											refreshRenewButtons();
										}
									});
								}
								
								@Override
								public void onFailed() {
									// Skips the dialog once the activity is finishing or, on API
									// 17 and later where isDestroyed exists, destroyed, since a
									// dialog needs a live window.
									if(isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()))
										return;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											final ThemedAlertDialog dialog = new ThemedAlertDialog(
													VeldefenPurchaseActivity.this);
											dialog.setTitle(getString(R.string.ce_purchase));
											dialog.setMessage(getString(R.string.ce_purchase_couldNotVerifyOnline));
											dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ce_tryagain), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface d, int which) {
													// The retry button only closes the dialog; no new
													// verification starts from here.
													dialog.dismiss();
												}
											});
											dialog.show();
										}
									});
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Update the view text based on the subscription state.
	 */
	private void updateSubscriptionState(boolean activeSubscription, long expiresOn) {
		// premium and forex_analyses get their own title strings and any other feature gets the
		// analyses strings; both branches end by setting the adapter's buttons, RENEW when active
		// and SUBSCRIBE otherwise.
		if(activeSubscription) {
			if(feature.equals("premium"))
				titleView.setText(BaseApplication.instance.getString(R.string.premium_subscribed_title));
			else if(feature.equals("forex_analyses"))
				titleView.setText(BaseApplication.instance.getString(R.string.forex_subscribed_title));
			else
				titleView.setText(BaseApplication.instance.getString(R.string.analyses_subscribed_title));
			// expiresOn is formatted by Subscription.formatDate into the valid-until text.
			subtitleView.setText(BaseApplication.instance.getString(R.string.subscription_valid_until, Subscription.formatDate(expiresOn)));
			
			((ManagedProductListAdapter)productList.getAdapter()).setButtonState(ManagedProductListAdapter.ButtonState.RENEW);
		} else {
			if(feature.equals("premium"))
				titleView.setText(BaseApplication.instance.getString(R.string.premium_unsubscribed_title));
			else if(feature.equals("forex_analyses"))
				titleView.setText(BaseApplication.instance.getString(R.string.forex_unsubscribed_title));
			else
				titleView.setText(BaseApplication.instance.getString(R.string.analyses_unsubscribed_title));
			subtitleView.setText(BaseApplication.instance.getString(R.string.subscription_not_active));
			
			((ManagedProductListAdapter)productList.getAdapter()).setButtonState(ManagedProductListAdapter.ButtonState.SUBSCRIBE);
		}
	}

	/**
	 * Update all list items and display correct buttons.
	 */
	private void refreshRenewButtons() {
		((ManagedProductListAdapter)productList.getAdapter()).setButtonState(ManagedProductListAdapter.ButtonState.RENEW);
		((ManagedProductListAdapter)productList.getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * Consume the purchase with the given purchase token.
	 */
	private void consumePurchase(String developerPayload) {
		// The argument is a purchase token from stored data or from verification; a remote failure
		// is only logged, leaving the purchase unconsumed.
		try {
			billingService.consumePurchase(3, getPackageName(), developerPayload);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	// Unbinds only while connected; after a disconnect billingService is null and the unbind
    	// is skipped.
    	if(billingService != null)
    		unbindService(serviceConnection);
    }
	
	/**
	 * Compares product items by their price text.
	 */
	class PriceComparator implements Comparator<Object> {
		/**
		 * Orders by String.compareTo on the price text, character by character as the store
		 * formatted it.
		 */
		public int comparePrices(ManagedProduct o1, ManagedProduct o2) {
			return o1.getPrice().compareTo(o2.getPrice()); 
		}

		/**
		 * Any element that is not a ManagedProduct throws ClassCastException.
		 */
		@Override
		public int compare(Object o1, Object o2) {
			// Casts both arguments before comparing; loadProductDetails sorts only a list of
			// ManagedProduct with it.
			return comparePrices((ManagedProduct) o1, (ManagedProduct) o2);
		}
	}
}
