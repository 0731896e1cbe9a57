/*
 * Shows the purchase screen for one feature, named in the intent extras. onCreate maps the
 * feature's products into productIds, builds the views and list adapter, binds the billing service
 * and shows the stored subscription status. When the service connects, an unconsumed pending
 * purchase is consumed, then product details are fetched and handed to the adapter sorted by
 * price. A product tap runs startPurchase, which either launches a buy intent with request code
 * 1001 or starts a basic purchase flow; onActivityResult passes the bought item to
 * purchaseHandler, whose callbacks consume the token, show an error dialog or switch the screen to
 * the renew state.
 */
package com.veldefen.ui.inapppurchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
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
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BasicPurchaseFlow;
import unnamed.FeatureProduct;
import unnamed.FontUtils;
import unnamed.Layouts;
import unnamed.ManagedProduct;
import unnamed.PendingPurchase;
import unnamed.ProductClickListener;
import unnamed.PurchaseCallback;
import unnamed.PurchaseFeature;
import unnamed.PurchaseManager;
import unnamed.PurchaseSettings;
import unnamed.Strings;
import unnamed.Subscription;
import unnamed.SubscriptionStore;
import unnamed.SubscriptionUtils;
import unnamed.ThemeManager;
import unnamed.ThemedAlertDialog;
import unnamed.ViewIds;

public class OldVeldefenPurchaseActivity extends BaseActivity
{

	// Shows an error when billing is unavailable
	public TextView			statusView;
	// Lists the purchasable products
	public ListView			listView;
	// Kept to unbind the service in onDestroy
	public ServiceConnection	connection;
	/**
	 * Set in onServiceConnected and reset to null when the service disconnects or the binding
	 * dies; every billing call goes through it.
	 */
	public IInAppBillingService billingService;
	/**
	 * Maps each product id of the feature to its label; the keys form the id list queried in
	 * loadProductDetails.
	 */
	public HashMap<String, String> productIds;
	public PurchaseManager		purchaseHandler;
	/**
	 * Compared against fixed feature strings in configureToolbar and updateStatus to choose
	 * titles.
	 */
	public String				feature;
	public TextView			titleView;
	public TextView			subtitleView;
	
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// When checkIntent rejects the intent, no layout is set and nothing else is initialised.
		if(!checkIntent(getIntent()))
		{
			return;
		}

		setContentView(Layouts.activity_purchase);


		final Bundle extras = getIntent().getExtras();
		// The long extra key is preferred; the short "feature" key is read only when it is
		// missing.
		feature = extras.getString("com.veldefen.purchase.items.feature");
		if (feature == null)
			feature = extras.getString("feature");
		
		PurchaseFeature purchaseFeature = getBaseApplication().getAppConfig().getPurchaseConfig().findFeature(feature);
		// An unknown feature ends the activity with a toast before any view or service is set up.
		if (purchaseFeature == null)
		{
			Toast.makeText(this, "This purchase is no longer available", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		List<FeatureProduct>products = purchaseFeature.getProducts();
		productIds = new HashMap<String, String>();
		for (int i=0; i < products.size(); i++)
		{
			productIds.put(products.get(i).getProductId(), products.get(i).getLabel());
		}
		this.purchaseHandler = getSession().getPurchaseManager();

		applyTheme(ThemeManager.getInstance().getActivityTheme());
		
		// Must run after feature is read, since configureToolbar compares it.
		this.configureToolbar();
		
		// titleView and subtitleView are assigned here because updateStatus at the end of onCreate
		// writes to them.
		FontUtils.applyTitleFont(titleView = (TextView) this.findViewById(ViewIds.purchase_title));
		
		FrameLayout heading = (FrameLayout) this.findViewById(ViewIds.purchase_header);
		heading.setBackgroundColor(ThemeManager.getInstance().getPalette().getHeaderColor());
		
		
		FontUtils.applyBodyFont(subtitleView = (TextView) this.findViewById(ViewIds.purchase_subtitle));
	
		final ProductClickListener listener = new ProductClickListener()
		{
			@Override
			public void onProductClicked(final ManagedProduct product)
			{
				OldVeldefenPurchaseActivity.this.startPurchase(product.getProductId());
			}
		};

		this.statusView = (TextView) this.findViewById(ViewIds.purchase_status);
		this.listView = (ListView) this.findViewById(ViewIds.product_list);
		// An adapter already on the list is reused; a new one is created and attached only when
		// none exists, so loadProductDetails and updateStatus always find one.
		ManagedProductListAdapter managedItemsAdapter = (ManagedProductListAdapter) listView.getAdapter();
		if (listView.getAdapter() == null)
		{
			managedItemsAdapter = new ManagedProductListAdapter(this, listener);
			listView.setAdapter(managedItemsAdapter);
		}
		
		// The binding callbacks drive the rest of the screen: connecting triggers consumption and
		// product loading, losing the service shows the unavailable message.
		connection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// The service is bound at this point. We can issue synchronous
				// comms
				billingService = IInAppBillingService.Stub.asInterface(service);

				// Consume a pending purchase that was not consumed yet
				final SubscriptionStore iap = new SubscriptionStore(OldVeldefenPurchaseActivity.this, getSession().getAccount(), feature);
				final PendingPurchase sub = iap.getPendingPurchase();
				if (sub != null)
				{
					if (!iap.isConsumed())
					{
						OldVeldefenPurchaseActivity.this.consumePurchase(sub.getPurchaseToken());
						iap.markConsumed();
					}
				}

				// Product details are requested only after the service is bound, since
				// loadProductDetails calls billingService synchronously.
				OldVeldefenPurchaseActivity.this.loadProductDetails();
				OldVeldefenPurchaseActivity.this.restorePendingPurchase(feature);
			}

			public void onServiceDisconnected(ComponentName name)
			{
				// Clearing the reference makes onDestroy skip unbinding and shows the billing
				// unavailable message in the status view.
				billingService = null;
				statusView.setVisibility(View.VISIBLE);
				FontUtils.applyTitleFont(statusView);
				statusView.setText(getString(Strings.billing_unavailable));
			}

			public void onBindingDied(ComponentName name)
			{
				billingService = null;
				statusView.setVisibility(View.VISIBLE);
				FontUtils.applyTitleFont(statusView);
				statusView.setText(getString(Strings.billing_unavailable));
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// BIND_AUTO_CREATE starts the billing service if needed; the callbacks above fire once it
		// is bound.
		this.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		
		// With no stored subscription, -1 is passed as the expiry time.
		Subscription sub = new SubscriptionStore(this, getSession().getAccount(), feature).getSubscription();
		updateStatus(SubscriptionUtils.isActive(sub), sub == null ? -1 : sub.getExpirationTime());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Unbinding happens only while billingService is set, so after a disconnect or a lost
		// binding the connection is not unbound here.
		if(this.billingService != null)
		{			
			this.unbindService(connection);
		}
	}

	public final void configureToolbar()
	{
		this.actionBar.setDisplayOptions(14);
		
		if(feature.equals("premium"))
		{
			this.actionBar.setTitle(AbstractBaseApplication.instance.getString(Strings.premium_title));
		}
		else if(feature.equals("indian_analyses"))
		{
			this.actionBar.setTitle(AbstractBaseApplication.instance.getString(Strings.indian_analyses_title));
		}
		else if(feature.equals("forex_analyses"))
		{
			this.actionBar.setTitle(AbstractBaseApplication.instance.getString(Strings.forex_analyses_title));
		}
	}

	/**
	 * Consumes the stored pending purchase token for the given feature when the store has not
	 * marked it consumed, then marks it consumed so later calls skip it.
	 */
	public final void restorePendingPurchase(final String subscription)
	{
		final SubscriptionStore iap = new SubscriptionStore(OldVeldefenPurchaseActivity.this, getSession().getAccount(), subscription);
		final PendingPurchase sub = iap.getPendingPurchase();
		if(sub != null)
		{
			if(!iap.isConsumed())
			{
				this.consumePurchase(sub.getPurchaseToken());
				iap.markConsumed();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		
		// Result of the buy intent started in startPurchase
		if(requestCode == 1001)
		{
			// RESPONSE_CODE defaults to 0 when the extra is absent.
			final int responseId = data.getIntExtra("RESPONSE_CODE", 0);
			final String details = data.getStringExtra("INAPP_PURCHASE_DATA");
			final String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// Only a successful result is processed; cancelled or failed purchases return
			// silently.
			if(resultCode == Activity.RESULT_OK)
			{
				try
				{
					// Malformed purchase data or a missing key ends in the JSONException handler
					// below, so no callback runs and nothing is registered.
					final JSONObject sub = new JSONObject(details);
					final String product = sub.getString("productId");
					final long purchaseTime = sub.getLong("purchaseTime");
					final String purchaseToken = sub.getString("purchaseToken");
					
					// Registration is keyed by the current feature; the callbacks may run off the
					// UI thread, which is why the UI work below is posted with runOnUiThread.
					this.purchaseHandler.registerPurchase(product, purchaseTime, purchaseToken, details, feature, new PurchaseCallback()
					{
						@Override
						public void onConsume(final String token)
						{
							OldVeldefenPurchaseActivity.this.consumePurchase(token);
						}

						public void onFailure()
						{
							// The dialog is shown only while the activity is alive; isDestroyed
							// exists from API level 17, so older versions rely on isFinishing
							// alone.
							if(!isFinishing() && (Build.VERSION.SDK_INT < 17 || !isDestroyed()))
							{
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										final ThemedAlertDialog alert = new ThemedAlertDialog(OldVeldefenPurchaseActivity.this);
										alert.setTitle(getString(Strings.purchase_error_title));
										alert.setMessage(getString(Strings.purchase_error_message));
										alert.setButton(DialogInterface.BUTTON_POSITIVE, OldVeldefenPurchaseActivity.this.getString(Strings.ok), new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialogInterface, int i)
											{
												alert.dismiss();
											}
										});
										alert.show();
									}
								});
							}
						}

						@Override
						public void onSuccess(final Subscription sub)
						{
							// On success the screen switches to subscribed text with the new
							// expiry, then refreshAdapter relabels the buttons and redraws the
							// list.
							OldVeldefenPurchaseActivity.this.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									updateStatus(true, sub.getExpirationTime());
									refreshAdapter();
								}
							});
						}
					});

				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uses billing API version 3 with this app's package name; a RemoteException is only printed.
	 */
	public final void consumePurchase(String token)
	{
		try
		{
			int response = this.billingService.consumePurchase(3, this.getPackageName(), token);
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
		}
	}

	public final void loadProductDetails()
	{
		// HashMap key order is unspecified, so the query order is arbitrary; the sort at the end
		// gives the list its order.
		final ArrayList<String> skuList = new ArrayList<String>();

		for(String productId : productIds.keySet())
		{
			skuList.add(productId);
		}

		final Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skuList);

		final List<ManagedProduct> products = new ArrayList<ManagedProduct>();

		try
		{
			final Bundle details = this.billingService.getSkuDetails(3, this.getPackageName(), "inapp", query);
			final int responseId = details.getInt("RESPONSE_CODE");

			// A response code of 0 means the query succeeded; any other code shows the billing
			// unavailable message and leaves products empty.
			if(responseId == 0)
			{
				final String[] keys =
				{
					"productId", "price", "title", "description"
				};
				final ArrayList<String> response = details.getStringArrayList("DETAILS_LIST");
				for(String responseItem : response)
				{
					final ManagedProduct p = new ManagedProduct();
					final JSONObject j = new JSONObject(responseItem);
					final String productId = j.getString(keys[0]);
					final String price = j.getString(keys[1]);
					final String title = j.getString(keys[2]);
					final String description = j.getString(keys[3]);
					
					// A missing micro-unit price defaults to 0, so that product sorts first.
					final int lowestDenomination = j.optInt("price_amount_micros", 0);
					
					p.setProductId(productId);
					p.setTitle(title);
					p.setDescription(description);
					p.setPrice(price);
					p.setPriceAmountMicros(lowestDenomination);
					products.add(p);
				}

				// The status message is hidden only after every detail entry has been parsed.
				this.statusView.setVisibility(View.GONE);
			}
			else
			{
				this.statusView.setVisibility(View.VISIBLE);
				FontUtils.applyTitleFont(this.statusView);
				this.statusView.setText(this.getString(Strings.billing_unavailable));
			}
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		// Sorting and setItems run even after an exception, so the adapter gets whatever was
		// parsed before it, possibly an empty list; for example, micro prices 4990000, 990000 and
		// 1990000 end up in the order 990000, 1990000, 4990000.
		Collections.sort(products, new PriceComparator());
		((ManagedProductListAdapter)this.listView.getAdapter()).setItems(products);
	}
	
	public class PriceComparator implements Comparator<ManagedProduct>
	{

		@Override
		public int compare(ManagedProduct lhs, ManagedProduct rhs)
		{
			// Orders products ascending by micro-unit price; equal prices compare as 0 and keep no
			// fixed order relative to each other.
			return Double.compare(lhs.getPriceAmountMicros(), rhs.getPriceAmountMicros());
		}
		
	}

	/**
	 * Unlike updateStatus, this also calls notifyDataSetChanged so visible rows redraw with the
	 * renew label at once.
	 */
	public final void refreshAdapter()
	{
		// Show the renew state after a successful purchase
		((ManagedProductListAdapter)this.listView.getAdapter()).setState(ManagedProductListAdapter.ButtonState.RENEW);
		((ManagedProductListAdapter)this.listView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Any feature other than "premium" and "forex_analyses" falls to the generic analyses strings
	 * for both states.
	 */
	public final void updateStatus(boolean enabled, long expiryTime)
	{
		// Update text and buttons accordingly
		if(enabled)
		{
			if (feature.equals("premium"))
			{
				titleView.setText(AbstractBaseApplication.instance.getString(Strings.premium_subscribed));
			}
			else if (feature.equals("forex_analyses"))
			{
				titleView.setText(AbstractBaseApplication.instance.getString(Strings.forex_analyses_subscribed));
			}
			else
			{
				titleView.setText(AbstractBaseApplication.instance.getString(Strings.analyses_subscribed));
			}
			
			// The expiry time is formatted through Subscription.formatDate and inserted into the
			// expiry message.
			subtitleView.setText(AbstractBaseApplication.instance.getString(Strings.subscription_expires, Subscription.formatDate(expiryTime)));
			
			// Set button state to say "renew" with ability to resubscribe
			((ManagedProductListAdapter)this.listView.getAdapter()).setState(ManagedProductListAdapter.ButtonState.RENEW);
		}
		else
		{
			if (feature.equals("premium"))
			{
				titleView.setText(AbstractBaseApplication.instance.getString(Strings.premium_not_subscribed));
			}
			else if (feature.equals("forex_analyses"))
			{
				titleView.setText(AbstractBaseApplication.instance.getString(Strings.forex_analyses_not_subscribed));
			}
			else
			{
				titleView.setText(AbstractBaseApplication.instance.getString(Strings.analyses_not_subscribed));
			}

			subtitleView.setText(AbstractBaseApplication.instance.getString(Strings.not_subscribed_hint));
			// Set button state to say "subscribe" so user can subscribe
			((ManagedProductListAdapter)this.listView.getAdapter()).setState(ManagedProductListAdapter.ButtonState.SUBSCRIBE);
		}
	}

	/**
	 * The session's capabilities choose between the in-app billing buy intent and the basic
	 * purchase flow.
	 */
	public final void startPurchase(String product)
	{	
		// Google Play billing purchase
		if(getSession().getCapabilities().contains("com.veldefen.iap_subscription"))
		{
			try
			{
				// Requests an "inapp" item with billing API version 3; the pending intent is
				// launched with request code 1001, which onActivityResult checks for.
				Bundle buyIntentBundle = this.billingService.getBuyIntent(3, this.getPackageName(), product, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
	            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	            this.startIntentSenderForResult(pendingIntent.getIntentSender(),
	                        1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
	                        Integer.valueOf(0));
			}
			catch (Exception e)
			{
				// Any exception from requesting or launching the buy intent is only printed, and
				// no purchase starts.
				e.printStackTrace();
			}
		}
		// Fallback purchase flow
		else
		{
			// The basic flow is built with default purchase settings and the session account, and
			// is given this activity's class name and current intent along with its message and
			// button strings.
			final BasicPurchaseFlow purchase = new BasicPurchaseFlow(this, PurchaseSettings.getDefault(), getSession().getAccount());
			purchase.start(getString(Strings.basic_purchase_message), Strings.basic_purchase_positive, Strings.basic_purchase_negative, OldVeldefenPurchaseActivity.class.getName(), this.getIntent());
		}
	}

}
