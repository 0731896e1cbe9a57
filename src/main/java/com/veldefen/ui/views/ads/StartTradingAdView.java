package com.veldefen.ui.views.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.veldefen.R;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.views.HoloButton;

import java.util.HashMap;

import unnamed.AppNavigation;
import unnamed.StyleableIds;
import unnamed.ViewStyles;
import unnamed.StringUtils3;
import unnamed.ViewSupplier;

/**
 * The Class StartTradingAdView.
 */
public class StartTradingAdView extends FrameLayout implements ViewSupplier {

	/** The template id. */
	public String templateId = null;

	/** The ad unit id. */
	public String adUnitId = null;

	/** The ad loaded. */
	public boolean adLoaded = false;

	/**
	 * Instantiates a new start trading ad view.
	 *
	 * @param context the context
	 * @param adUnit the ad unit
	 * @param templateId the template id
	 */
	public StartTradingAdView(Context context, String adUnit, String templateId) {
		super(context);

		// Both ids are set before initialize(), because loadAd2() requests nothing while either
		// one is blank.
		this.adUnitId = adUnit;
		this.templateId = templateId;

		initialize();
	}

	/**
	 * Instantiates a new start trading ad view.
	 *
	 * @param context the context
	 */
	public StartTradingAdView(Context context) {
		super(context);
		// loadAdIds() must run before initialize() so that loadAd2() sees the ids.
		loadAdIds();
		initialize();
	}

	/**
	 * Instantiates a new start trading ad view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public StartTradingAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// If an attribute is missing, getString leaves the id null, and then no ad is requested.
		readAttributes(context, attrs);
		initialize();

	}

	/**
	 * Instantiates a new start trading ad view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public StartTradingAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);

		initialize();
	}

	/**
	 * Instantiates a new start trading ad view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyleAttr the def style attribute
	 * @param defStyleRes the def style resource
	 */
	public StartTradingAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		readAttributes(context, attrs);

		initialize();
	}

	/**
	 * Initialize.
	 */
	public final void initialize() {
		// In the layout editor a placeholder label is shown, and the ad service and network
		// request are skipped.
		if (isInEditMode()) {
			TextView sampleAd = new TextView(getContext());
			sampleAd.setText("THe Ad");
			this.addView(sampleAd);
			return;
		}

		((AbstractBaseApplication) getContext().getApplicationContext()).createDataProvider().prepare(getContext());

		loadAd2();
	}

	/**
	 * Loads the ad.
	 */
	public final void loadAd2() {
		// Once an ad has filled the view, later calls do nothing. adLoaded is only set in the
		// success callback, so a failed load can be tried again.
		if (adLoaded || StringUtils3.isBlank(adUnitId) || StringUtils3.isBlank(templateId)) {
			return;
		}
		AdLoader.Builder builder = new AdLoader.Builder(getContext(), adUnitId);

		builder.forCustomTemplateAd(templateId, new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
			@Override
			public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				RelativeLayout adLayout = (RelativeLayout) inflater.inflate(R.layout.ad_content, null);

				populateSimpleTemplateAdView(ad, adLayout);

				// Both views are measured at their natural size before layout, so their widths can
				// be compared.
				final int spec = ViewStyles.makeMeasureSpec(LayoutParams.WRAP_CONTENT, 0);

				View button = adLayout.findViewById(R.id.start_trading_button);
				button.measure(spec, spec);
				int buttonSize = button.getMeasuredWidth();

				View infoView = adLayout.findViewById(R.id.info);
				infoView.measure(spec, spec);
				int infoSize = infoView.getMeasuredWidth();

				// give the button and the info text the same width
				if (buttonSize > infoSize) {
					infoView.getLayoutParams().width = buttonSize;
				}
				else {
					button.getLayoutParams().width = infoSize;
				}

				// Removing all children drops the placeholder or any earlier ad layout, so only
				// one ad is shown.
				removeAllViews();
				addView(adLayout);

				adLoaded = true;
			}
		}, null);

		AdListener adListener = new AdListener() {
		};

		builder.withAdListener(adListener).build().loadAd(new AdManagerAdRequest.Builder().build());
	}

	/**
	 * Load ad ids.
	 */
	public final void loadAdIds() {
		String idStartAd = ((BaseApplication) getContext().getApplicationContext()).getActiveConfig()
				.getSettings()
				.getLabel();
		// The configured ad unit id wins. The resource id is used only when the config returns
		// null. The template id always comes from resources.
		if (idStartAd != null) {
			adUnitId = idStartAd;
		}
		else {
			adUnitId = getResources().getString(R.string.adUnitId_1);
		}

		templateId = getResources().getString(R.string.adTemplateId_1);
	}

	/**
	 * Read attributes.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public final void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.startTradingAdView);
		// Indices 0 and 1 follow the order of StyleableIds.startTradingAdView. Both values are
		// read before recycle(), since the array can't be used afterwards.
		adUnitId = a.getString(0);
		templateId = a.getString(1);
		a.recycle();
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * Populate simple template ad view.
	 *
	 * @param ad the ad
	 * @param adView the ad view
	 */
	public final void populateSimpleTemplateAdView(final NativeCustomTemplateAd ad, View adView) {
		TextView headline = (TextView) adView.findViewById(R.id.simplecustom_headline);

		headline.setTextColor(AppNavigation.getAppState().getSizeConfigA());
		final CharSequence company = ad.getText("Company");
		headline.setText(getResources().getString(R.string.start_trading_now_with_companyname, company));

		((TextView) adView.findViewById(R.id.info)).setTextColor(AppNavigation.getAppState().getSizeConfigA());
		HoloButton buttonView = (HoloButton) adView.findViewById(R.id.start_trading_button);
		float density = AbstractBaseApplication.density;
		// 4dp vertical and 2dp horizontal padding, truncated to pixels. For example, density 2.0
		// gives 8px and 4px.
		int verticalPadding = (int) (4 * density);
		int horizontalPadding = (int) (density * 2);
		buttonView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		buttonView.setBackgroundColor(AppNavigation.getAppState().getGridTextSize());
		buttonView.setTextColor(Color.BLACK);
		// The impression is recorded when the layout is filled, not when it becomes visible on
		// screen.
		ad.recordImpression();
		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The company text is captured at fill time. The click is tracked before the ad
				// handles it.
				trackCompanyClick(company.toString());

				ad.performClick("Company");
			}
		});

		Log.d("VeldefenAdView",
				"populateSimpleTemplateAdView: " + ad.getAvailableAssetNames() + " id = " + ad.getCustomTemplateId());

	}

	/**
	 * Track company click.
	 *
	 * @param company the company
	 */
	public final void trackCompanyClick(String company) {
		HashMap<String, String> extras = new HashMap<String, String>();
		extras.put("company", company);
		AbstractBaseApplication.sendAnalyticsEvent("start_trading", extras);
	}
}
