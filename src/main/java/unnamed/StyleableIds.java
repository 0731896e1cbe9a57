/*
 * Collects styleable attribute arrays and the indexes into them under the names the code reads. In
 * Android, an int[] of this kind is the attribute set passed to obtainStyledAttributes, and each
 * int field after it is a position in the resulting TypedArray for that same set.
 */
package unnamed;

import com.veldefen.stocks.R;

/**
 * The app's styleable attribute sets and indexes, by the names that the code reads them under:
 * each field points at R.styleable. Each part adds the fields that its own files read.
 */
public final class StyleableIds {
    /**
     * Each index belongs to the array declared just before it; using it with another set's
     * TypedArray would read the wrong attribute.
     */
    public static final int[] ExpandableView = R.styleable.ExpandableView;
    public static final int ExpandableView_firstResId = R.styleable.ExpandableView_firstResId;
    public static final int ExpandableView_secondResId = R.styleable.ExpandableView_secondResId;
    /**
     * Only the array is exposed for this set, with no index fields beside it.
     */
    public static final int[] startTradingAdView = R.styleable.StartTradingAdView;
    public static final int[] switchView = R.styleable.SwitchView;
    /**
     * These indexes point at platform android: attributes declared in the app's set, so their
     * values come from android:thumb, android:track and the like in layout XML.
     */
    public static final int switchViewThumb = R.styleable.SwitchView_android_thumb;
    public static final int switchViewTrack = R.styleable.SwitchView_android_track;
    public static final int switchViewTextOn = R.styleable.SwitchView_android_textOn;
    public static final int switchViewTextOff = R.styleable.SwitchView_android_textOff;
    public static final int switchViewThumbTextPadding = R.styleable.SwitchView_android_thumbTextPadding;
    public static final int switchViewMinWidth = R.styleable.SwitchView_android_switchMinWidth;
    public static final int switchViewPadding = R.styleable.SwitchView_android_switchPadding;
    public static final int switchViewTextAppearance = R.styleable.SwitchView_android_switchTextAppearance;
    /**
     * A separate set from the switch attributes, with its own indexes for text color and size.
     */
    public static final int[] textAppearance = R.styleable.SwitchTextAppearance;
    public static final int textAppearanceTextColor = R.styleable.SwitchTextAppearance_android_textColor;
    public static final int textAppearanceTextSize = R.styleable.SwitchTextAppearance_android_textSize;
    public static final int[] holoButton = R.styleable.HoloButton;
    public static final int holoButton_style = R.styleable.HoloButton_holoStyle;
    public static final int[] periodStyleable = R.styleable.SubscriptionPeriodView;
    public static final int periodStyleable_periodType = R.styleable.SubscriptionPeriodView_periodType;

    // part holders
    public static final int[] analysesTrendsStyleable = R.styleable.AnalysesTrendsView;
    public static final int showIconsAttr = R.styleable.AnalysesTrendsView_showIcons;

    /**
     * Private and empty, so the class cannot be instantiated.
     */
    private StyleableIds() {
    }
}
