/*
 * Holds a further set of Android string resource ids as static constants, with no state or
 * behaviour; some of these fields resolve to the same resources as fields of StringIds.
 */
package unnamed;

import com.veldefen.stocks.R;

/**
 * The app's string resources, by the names that the code reads them under: each field points at R.string.
 * Each part adds the fields that its own files read.
 */
public final class Strings {
    /**
     * Analyses, forex_analyses and premium each have separate subscribed and not_subscribed
     * resources.
     */
    public static final int analyses_not_subscribed = R.string.analyses_not_subscribed;
    public static final int analyses_subscribed = R.string.analyses_subscribed;
    public static final int basic_purchase_message = R.string.basic_purchase_message;
    public static final int basic_purchase_negative = R.string.basic_purchase_negative;
    public static final int basic_purchase_positive = R.string.basic_purchase_positive;
    public static final int billing_unavailable = R.string.billing_unavailable;
    public static final int forex_analyses_not_subscribed = R.string.forex_analyses_not_subscribed;
    public static final int forex_analyses_subscribed = R.string.forex_analyses_subscribed;
    public static final int forex_analyses_title = R.string.forex_analyses_title;
    public static final int indian_analyses_title = R.string.indian_analyses_title;
    public static final int not_subscribed_hint = R.string.not_subscribed_hint;
    /**
     * ok reads the same resource as StringIds.ok.
     */
    public static final int ok = R.string.ok;
    public static final int premium_not_subscribed = R.string.premium_not_subscribed;
    public static final int premium_subscribed = R.string.premium_subscribed;
    public static final int premium_title = R.string.premium_title;
    public static final int purchase_error_message = R.string.purchase_error_message;
    public static final int purchase_error_title = R.string.purchase_error_title;
    public static final int renew = R.string.renew;
    public static final int subscribe = R.string.subscribe;
    public static final int subscription_expires = R.string.subscription_expires;

    // part holders
    public static final int fiboExtension = R.string.fiboExtension;
    /**
     * fiboFan, fiboRetracement and noValue reuse the resources that StringIds exposes as FIBO_FAN,
     * FIBO_RETRACEMENT and noValue. fiboExtension reads its own resource rather than
     * charts_fiboExpansion.
     */
    public static final int fiboFan = R.string.charts_fiboFan;
    public static final int fiboRetracement = R.string.charts_fiboRetracement;
    public static final int newsProvidersTitle = R.string.newsProvidersTitle;
    public static final int noValue = R.string.uichart_noValue;
    public static final int providerInfoText = R.string.providerInfoText;
    public static final int providerSuffix = R.string.providerSuffix;

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Strings() {
    }
}
