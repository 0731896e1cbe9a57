/*
 * Supplies ad widgets and the ad-consent flow. It starts the Mobile Ads SDK, builds banner holders
 * and interstitial loaders, and picks banner unit ids from screen layout and the network banner
 * config. It also wraps banner views in an item whose visibility follows load events. Consent runs
 * in this order: showPrompt, requestConsentInfoUpdate, loadConsentFormIfAvailable,
 * requestConsentForm, showConsentForm, then onConsentFormDismissed, which loads the form again
 * after each dismissal. consentInformation is set only by showPrompt and read by every later
 * consent step, so showPrompt must run first; applyConsentStatus turns the result into storage
 * grants.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.veldefen.R;
import com.veldefen.analytics.ConsentStatus;
import com.veldefen.analytics.ConsentType;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.HashMap;
import java.util.Map;

public class AdBannerProvider implements WidgetProvider {

	/**
	 * Set by showPrompt; each later consent method dereferences it and throws NullPointerException
	 * if showPrompt has not run.
	 */
	public ConsentInformation consentInformation;
	/**
	 * Becomes true only in onAdsInitialized, so each call to prepare before that callback fires
	 * starts initialization again.
	 */
	public boolean adsInitialized;
	/**
	 * Holds the most recently loaded form; each load through showConsentForm replaces it.
	 */
	public ConsentForm consentForm;

	@Override
	public void prepare( Context pCtx ){
		if ( !adsInitialized ) {
			MobileAds.initialize( pCtx, this::onAdsInitialized );
		}
	}

	@Override
	public PanelView createHandler( Context pCtx, String pAdView ){
		return new AdBannerHolder( pCtx, pAdView );
	}


	@Override
	public Disposable openDialog( Activity pActivity, String pAdView ) {
		return new InterstitialAdLoader( pActivity, pAdView );
	}


	/**
	 * Returns one unit id. In medium mode it is the first id, or the bannerUnitId string when that
	 * id is null; otherwise it is the second id, or the mediumBannerUnitId string when that is
	 * null. For example, not medium with ids "a" and null gives the mediumBannerUnitId string, and
	 * medium with "a" and "b" gives "a".
	 */
	@Override
	public String formatText( ViewGroup pRoot, String pAdView1, String pAdView2, Context pCtx ) {
		String ownersPrimView = pCtx.getString( R.string.bannerUnitId );
		String ownersAltView  = pAdView2;
		boolean mediumMode = useMediumBanner( pRoot, pCtx );
		if (pAdView1 != null && mediumMode) {
			ownersPrimView = pAdView1;
		}
		if (pAdView2 == null || mediumMode) {
			if ( !mediumMode ) {
				ownersAltView = pCtx.getString( R.string.mediumBannerUnitId );
			} else {
				ownersAltView = ownersPrimView;
			}
		}
		return ownersAltView;
	}


	/**
	 * Inflates the ads frame without attaching it, puts a new banner holder's view in its
	 * container, sizes the holder, and attaches a listener that shows or hides the whole item.
	 */
	@Override
	public ViewItem createItemView( final ViewGroup pParent, Context pCtx, String pPrimAdView ){
		InfoObject config = AppEnvironment2.getInstance().getNetworkConfig().getBannerInfo();

		LayoutInflater inflater2 = (LayoutInflater) pCtx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		final View itemView = inflater2.inflate( R.layout.ads_frame, pParent, false );
		final FrameLayout adContainer = itemView.findViewById( R.id.newsAdView );
		final PanelView panel = this.createHandler( pCtx, pPrimAdView );
		View adView1 = panel.getView();
		adContainer.addView( adView1 );

		// The configured size is used only when width and height are both nonzero; otherwise
		// medium mode calls setProgress(1) and every other case hides the holder.
		if ( config != null && config.getWidth() != 0 && config.getHeight() != 0 ) {
			panel.setSize( config.getWidth(), config.getHeight() );

		} else if ( this.useMediumBanner( pParent, pCtx ) ) {
			panel.setProgress( 1 );
		} else {
			panel.hide();
		}

		// A failure sets the holder view, container and item to GONE so the empty slot takes no
		// layout space, and a later load makes all three visible again.
		AdEventListener mAdListener = new AdEventListener() {

			@Override
			public void onAdFailed( Exception pException ) {
				panel.getView().setVisibility( View.GONE );
				adContainer.setVisibility( View.GONE );
				itemView.setVisibility( View.GONE );
				android.util.Log.d( AdBannerProvider.class.getCanonicalName(), pException.getMessage() );
			}


			@Override
			public void onAdClosed() {
			}


			@Override
			public void onAdLoaded() {
				itemView.setVisibility( View.VISIBLE );
				adContainer.setVisibility( View.VISIBLE );
				panel.getView().setVisibility( View.VISIBLE );
			}

		};

		panel.setAdapter( mAdListener );

		return new ViewItem( panel, itemView );

	}


	/**
	 * True on a non-tablet device in landscape, or whenever the banner config reports a medium
	 * banner.
	 */
	public boolean useMediumBanner( ViewGroup parent, Context pCtx ) {
		InfoObject dto = AppEnvironment2.getInstance().getNetworkConfig().getBannerInfo();
		return ( !AbstractBaseApplication.isTablet && pCtx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
				|| ( dto != null && dto.isMediumBanner() );
	}


	/**
	 * Refreshes consent info with default parameters. On success the form loads only if one is
	 * available; on failure the error is only logged. pFormEach makes the form show even when
	 * consent is not required.
	 */
	@Override
	public void showPrompt( Activity pActivity, boolean pFormEach, Runnable pCallback ) {

		ConsentRequestParameters mParams = new ConsentRequestParameters.Builder().build();

		consentInformation = UserMessagingPlatform.getConsentInformation( pActivity );
		consentInformation.requestConsentInfoUpdate(
				pActivity,
				mParams,
				() -> loadConsentFormIfAvailable( pActivity, pFormEach, pCallback ),
				AdBannerProvider::logConsentUpdateFailure
				);
	}


	public final void loadConsentFormIfAvailable( Activity pActivity, boolean pFormEach, Runnable pCallback ) {
		if ( consentInformation.isConsentFormAvailable() ) {
			this.requestConsentForm( pActivity, pFormEach, pCallback );
		}
	}


	/**
	 * Marks initialization done for prepare, whatever the status reports.
	 */
	public final void onAdsInitialized( InitializationStatus pStatus ) {
		adsInitialized = true;
	}


	/**
	 * Loading is asynchronous; a load error still runs pCallback through notifyConsentFailure.
	 */
	public void requestConsentForm( Activity pActivity, boolean pFormEach, Runnable pCallback ) {
		UserMessagingPlatform.loadConsentForm(
				pActivity,
				myConsentForm -> showConsentForm( pFormEach, pActivity, pCallback, myConsentForm ),
				loadAndShowError -> notifyConsentFailure( pCallback, loadAndShowError )
				);
	}


	/**
	 * Stores the form and shows it when status is REQUIRED or pFormEach is true; otherwise it
	 * stays loaded but not shown.
	 */
	public final void showConsentForm( boolean pFormEach, Activity pActivity, Runnable pCallback, ConsentForm pForm ) {
		consentForm = pForm;
		if ( consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED || pFormEach ) {
			consentForm.show(
					pActivity,
					dismissError -> onConsentFormDismissed( pCallback, pActivity, dismissError )
					);
		}
	}


	/**
	 * Runs the callback before logging, so the caller continues even when no form could be loaded.
	 */
	public static void notifyConsentFailure( Runnable pCallback, FormError pError ) {
		pCallback.run();
		Log.d( AdBannerProvider.class.getName(), "onConsentInfoUpdateFailure: " + pError.getMessage() );
	}


	public static void logConsentUpdateFailure( FormError pError ) {
		Log.d( AdBannerProvider.class.getName(), "onConsentInfoUpdateFailure: " + pError.getMessage() );
	}


	/**
	 * pCallback and applyConsentStatus run only when status is OBTAINED. The reload passes
	 * pFormEach false, so the new form shows again only while consent stays REQUIRED.
	 */
	public final void onConsentFormDismissed( Runnable pCallback, Activity pActivity, FormError pDismissError ) {
		if ( consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED ) {
			pCallback.run();
			applyConsentStatus();
		}

		// reload the form regardless of status
		requestConsentForm( pActivity, false, pCallback );
	}


	/**
	 * Ad storage is GRANTED only for status OBTAINED and DENIED otherwise, while analytics storage
	 * is always GRANTED; the map goes to the shared ListenerGroup instance.
	 */
	public final void applyConsentStatus() {
		int infoStatus = consentInformation.getConsentStatus();

		Map<ConsentType, ConsentStatus> update = new HashMap<>();
		ConsentStatus adStatus = infoStatus == ConsentInformation.ConsentStatus.OBTAINED ? ConsentStatus.GRANTED : ConsentStatus.DENIED;
		ConsentStatus analStatus = ConsentStatus.GRANTED;
		update.put( ConsentType.AD_STORAGE, adStatus );
		update.put( ConsentType.ANALYTICS_STORAGE, analStatus );
		ListenerGroup.getInstance().setConsent( update );
	}


	/**
	 * Fills pCount slots by cycling 0, 1, 2, so pCount 5 gives {0, 1, 2, 0, 1}. A pCount of 0
	 * gives an empty array, and a negative count throws NegativeArraySizeException.
	 */
	@Override
	public int[] getColors( int pCount ) {

		int[] base = new int[]{
			0,
			1,
			2
		};

		int[] palette = new int[pCount];
		int index = 0;

		for ( int i = 0; i < palette.length; i++ ) {
			if ( index >= 3 ) {
				index = 0;
			}

			int d = base[index];
			palette[i] = d;
			index++;
		}

		return palette;

	}
}
