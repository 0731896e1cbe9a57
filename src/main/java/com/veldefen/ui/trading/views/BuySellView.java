/*
 * Builds a trading price strip as a RelativeLayout: a vertical badge column, then the buy and sell
 * price boxes side by side, with a small spread box over the seam between them. Both constructors
 * run initViews, which creates every child, wires the RelativeLayout rules through fixed numeric
 * ids and adds the frames in draw order. Each price TextView is wrapped in a HighlightFrame that
 * paints an accent-coloured frame behind it. TransitionTextView builds cross-fade backgrounds from
 * the theme's up and down gradients. Price text set through setPriceText goes through formatPrice,
 * whose styling depends on placeholderText and the colorized flag.
 */
package com.veldefen.ui.trading.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.BadgeTextView;

import java.util.ArrayList;

import unnamed.AppNavigation;
import unnamed.ChartStyle;
import unnamed.ArgbColorUtils;
import unnamed.DimenRes;
import unnamed.DrawableUtils;
import unnamed.EntitlementChecker;
import unnamed.PriceFormatter;
import unnamed.ResourceIds2;
import unnamed.StringRes;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class BuySellView extends RelativeLayout {

    /**
     * Both colour lists come from the app state's gradients (sell from the up gradient, buy from
     * the down gradient). Field initializers run before the constructor body, so the lists already
     * exist when initViews creates the TransitionTextViews that read them.
     */
    public ArrayList sellColorIds = AppNavigation.getAppState().getGradientUp().getValues();
    public ArrayList buyColorIds = AppNavigation.getAppState().getGradientDown().getValues();

    public BadgeTextView sellBadge;
    public BadgeTextView buyBadge;
    public View indicatorView;

    public TransitionTextView sellView;
    public TextView spreadView;
    public TransitionTextView buyView;
    public HighlightFrame spreadFrame;

    public TextView sellCaptionRight;
    public TextView buyCaptionRight;
    public TextView buyCaptionLeft;
    public TextView sellCaptionLeft;

    public LinearLayout badgeContainer;

    public Drawable spreadBackground;
    public Drawable sideBackground;

    public boolean pendingUpdate = true;

    /**
     * Read by formatPrice: when decimal differences are shown, true picks the superscript
     * formatter and false the span formatter.
     */
    public boolean colorized = true;
    public boolean ready = true;
    /**
     * Set from ViewStyles.isRtl in initViews; when true, the layout params also receive END_OF or
     * ALIGN_START/ALIGN_END rules and start/end margins.
     */
    public boolean rightToLeft;
    public EntitlementChecker tradeSettings;
    public ChartStyle themeColors;

    /**
     * Loaded in initViews before any price text is set. formatPrice compares against it, so
     * formatPrice must not run before initViews.
     */
    public String placeholderText;

    /**
     * FrameLayout holding one view, with the price-frame drawable recoloured to the app's accent
     * colour as its background.
     */
    public class HighlightFrame extends FrameLayout {

        public View wrappedView;

        public HighlightFrame(Context context, View view) {
            super(context);

            wrappedView = view;

            setupView();

        }

        /**
         * The LightingColorFilter multiplies each pixel's RGB by black, which zeroes it, then adds
         * the accent colour, so the drawable shows in the accent colour with its own alpha. With a
         * null wrapped view only the background is set.
         */
        public final void setupView() {

            Drawable backgroundDrawable = AbstractBaseApplication.resources.getDrawable(ResourceIds2.priceFrameBackground);
            backgroundDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, AppNavigation.getAppState().getAccentColor()));
            this.setBackgroundDrawable(backgroundDrawable);

            if (wrappedView == null) return;

            // A view can have only one parent and addView throws otherwise, so the view is
            // detached from any current ViewGroup before being added here.
            if (wrappedView.getParent() instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) wrappedView.getParent();
                vg.removeView(wrappedView);
            }

            this.addView(wrappedView);
        }

    }

    public BuySellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public BuySellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * TextView that prepares cross-fade background drawables for both sides from the outer view's
     * colour lists when it is constructed.
     */
    public class TransitionTextView extends TextView {

        public TransitionDrawable buyTransition, buyReverseTransition, sellTransition, sellReverseTransition, sellSpreadTransition;

        /**
         * Plays the sell transition backwards over 200 ms; the null check skips this when
         * sellTransition has not been assigned.
         */
        public Runnable reverseRunnable = new Runnable() {

            @Override
            public void run() {
                if (sellTransition != null) {
                    sellTransition.reverseTransition(200);
                }
            }
        };

        public TransitionTextView(Context context) {
            super(context);

            initTransitions();
        }

        /**
         * Returns a new list with one colour per entry of buyColorIds, in the same order. Each
         * colour is shifted by -60 on a light theme and +60 on a dark one, and the theme is
         * re-read for every entry.
         */
        public final ArrayList buildBuyColors() {

            ArrayList colorIds = new ArrayList();

            for (int i = 0; i < buyColorIds.size(); i++) {

                if (!AppNavigation.getAppState().isDark()) {
                    colorIds.add(ArgbColorUtils.adjustBrightness((Integer) buyColorIds.get(i), -60));
                } else {
                    colorIds.add(ArgbColorUtils.adjustBrightness((Integer) buyColorIds.get(i), 60));
                }
            }

            return colorIds;
        }

        /**
         * Same brightness shift as buildBuyColors, applied to sellColorIds.
         */
        public final ArrayList buildSellColors() {

            ArrayList colorIds = new ArrayList();

            for (int i = 0; i < sellColorIds.size(); i++) {

                if (!AppNavigation.getAppState().isDark()) {
                    colorIds.add(ArgbColorUtils.adjustBrightness((Integer) sellColorIds.get(i), -60));
                } else {
                    colorIds.add(ArgbColorUtils.adjustBrightness((Integer) sellColorIds.get(i), 60));
                }
            }

            return colorIds;
        }

        /**
         * Each buy colour is darkened by 40 and then given alpha 150 through applyAlpha, giving a
         * dimmer variant. Input order and length are kept.
         */
        public final ArrayList buildBuyGradients() {

            ArrayList colorIds = new ArrayList();

            for (int i = 0; i < buyColorIds.size(); i++) {
                colorIds.add(ArgbColorUtils.applyAlpha(ArgbColorUtils.adjustBrightness((Integer) buyColorIds.get(i), -40), 150));
            }

            return colorIds;
        }

        /**
         * Same darken-then-alpha step as buildBuyGradients, applied to sellColorIds.
         */
        public final ArrayList buildSellGradients() {

            ArrayList colorIds = new ArrayList();

            for (int i = 0; i < sellColorIds.size(); i++) {
                colorIds.add(ArgbColorUtils.applyAlpha(ArgbColorUtils.adjustBrightness((Integer) sellColorIds.get(i), -40), 150));
            }

            return colorIds;
        }

        /**
         * Forward transitions go from the base gradient to the brightness-shifted one; reverse
         * ones go from the dimmed gradient back to the base. sellReverseTransition and
         * sellSpreadTransition use the same lists but are separate objects, so each keeps its own
         * transition state.
         */
        public final void initTransitions() {

            ArrayList blendingBuyColor = buildBuyColors();
            ArrayList blendingBuyGradient = buildBuyGradients();

            buyTransition = createTransition(buyColorIds, blendingBuyColor);
            buyReverseTransition = createTransition(blendingBuyGradient, buyColorIds);

            ArrayList blendingSellColor = buildSellColors();
            ArrayList blendingSellGradient = buildSellGradients();

            sellTransition = createTransition(sellColorIds, blendingSellColor);
            sellReverseTransition = createTransition(blendingSellGradient, sellColorIds);
            sellSpreadTransition = createTransition(blendingSellGradient, sellColorIds);

        }

        /**
         * Each layer is a fresh gradient from createSmallGradient, ordered from, to, from.
         * TransitionDrawable cross-fades between its first two layers.
         */
        public final TransitionDrawable createTransition(ArrayList intFrom, ArrayList intTo) {

            Drawable[] concatDrawable = new Drawable[3];

            concatDrawable[0] = BuySellButton.createSmallGradient(intFrom);
            concatDrawable[1] = BuySellButton.createSmallGradient(intTo);
            concatDrawable[2] = BuySellButton.createSmallGradient(intFrom);

            return new TransitionDrawable(concatDrawable);
        }

    }

    /**
     * scale and showDecimalDiff go to formatPrice unchanged.
     */
    public final void setPriceText(TextView textView, String text, int scale, boolean showDecimalDiff) {
        textView.setText(formatPrice(text, scale, showDecimalDiff));
    }

    /**
     * Clears existing children first, so a repeated call does not add duplicates. Must run before
     * setEnabled or formatPrice, which use the views and placeholderText assigned here.
     */
    public final void initViews() {

        this.removeAllViews();

        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        rightToLeft = ViewStyles.isRtl();

        placeholderText = getContext().getResources().getString(StringRes.pricePlaceholder);

        Context context = getContext();

        tradeSettings = ((AbstractBaseApplication) context.getApplicationContext()).getCurrentSession().getMarketData();

        badgeContainer = new LinearLayout(context);
        badgeContainer.setOrientation(LinearLayout.VERTICAL);
        // Numeric ids drive the RelativeLayout rules below: 1 badge column, 2 spread frame, 3 sell
        // frame, 4 buy frame. Rules name these literals directly, so a changed id must be changed
        // in every addRule that uses it.
        badgeContainer.setId(1);

        sellBadge = createBadge(true);

        buyBadge = createBadge(false);

        indicatorView = createArrow();

        badgeContainer.addView(sellBadge);
        badgeContainer.addView(buyBadge);
        badgeContainer.addView(indicatorView);

        // Neutral two-stop grey gradient. sideBackground is one instance set on both side views;
        // the spread box gets its own gradient.
        ArrayList colorIds = new ArrayList();
        colorIds.add(ArgbColorUtils.parseHex("6E6E6E"));
        colorIds.add(ArgbColorUtils.parseHex("888888"));

        sideBackground = BuySellButton.createSmallGradient(colorIds);
        spreadBackground = BuySellButton.createSmallGradient(colorIds);

        sellView = new TransitionTextView(context);
        spreadView = new TextView(context);
        buyView = new TransitionTextView(context);

        sellView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        buyView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        // The frames, not the TextViews, are what get positioned and added to this layout; the
        // TextViews only fill their frames.
        HighlightFrame sellFrame = new HighlightFrame(context, sellView);
        HighlightFrame buyFrame = new HighlightFrame(context, buyView);
        spreadFrame = new HighlightFrame(context, spreadView);

        // The bold face is applied only when both regular and bold typefaces are loaded; otherwise
        // the platform default stays.
        if (AbstractBaseApplication.getRegularTypeface() != null && AbstractBaseApplication.getBoldTypeface() != null) {

            sellView.setTypeface(AbstractBaseApplication.getBoldTypeface());
            buyView.setTypeface(AbstractBaseApplication.getBoldTypeface());
            spreadView.setTypeface(AbstractBaseApplication.getBoldTypeface());
        }

        themeColors = ((AbstractBaseApplication) context.getApplicationContext()).getChartStyle();

        // set colors
        sellView.setTextColor(themeColors.getSizeConfigA());
        buyView.setTextColor(themeColors.getSizeConfigA());
        spreadView.setTextColor(themeColors.getSizeConfigA());

        sellView.setLines(1);
        buyView.setLines(1);
        spreadView.setLines(1);
        spreadView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        // Passing placeholderText makes formatPrice take its first branch and show the styled
        // placeholder string resource.
        setPriceText(sellView, placeholderText, 0, false);
        setPriceText(buyView, placeholderText, 0, false);

        // This is the int overload of setText, so the value is loaded as a string resource and
        // skips formatPrice.
        spreadView.setText(StringRes.pricePlaceholder);

        sellFrame.setId(3);
        buyFrame.setId(4);
        spreadFrame.setId(2);

        // dp values become pixels by multiplying by screen density and truncating. At density 2.0,
        // 45 dp is 90 px, 120 dp is 240 px and 47 dp is 94 px. The caption size is already in
        // pixels from getDimension.
        int sideHeight = (int) (45f * AbstractBaseApplication.density);
        int spreadHeight = (int) (48f * AbstractBaseApplication.density);
        int sideWidth = (int) (120f * AbstractBaseApplication.density);
        int spreadWidth = (int) (120f * AbstractBaseApplication.density);
        int badgeWidth = (int) (47f * AbstractBaseApplication.density);
        int badgeHeight = (int) (25f * AbstractBaseApplication.density);
        int dimensionInt = (int) AbstractBaseApplication.resources.getDimension(DimenRes.captionTextSize);

        float pad = 5f;
        float spreadOffset = -5f;
        int pressedPaddingPx = (int) (pad * AbstractBaseApplication.density);

        // Sell frame goes right of the buy frame (id 4). Its -5 dp left margin plus the buy
        // frame's -5 dp right margin makes the two boxes overlap by 10 dp.
        LayoutParams leftFrameParams = new LayoutParams(sideWidth, spreadHeight);
        leftFrameParams.leftMargin = (int) (spreadOffset * AbstractBaseApplication.density);

        // In right-to-left mode, END_OF and a start margin are added alongside the left/right rule
        // and margin.
        if (rightToLeft) {
            leftFrameParams.setMarginStart((int) (spreadOffset * AbstractBaseApplication.density));

            leftFrameParams.addRule(RelativeLayout.END_OF, 4);
        }

        leftFrameParams.addRule(RelativeLayout.RIGHT_OF, 4);

        sellFrame.setLayoutParams(leftFrameParams);

        buyView.setMinHeight(sideHeight);
        buyView.setMinWidth(spreadWidth);
        buyView.setGravity(Gravity.CENTER);
        buyView.setBackgroundDrawable(sideBackground);
        buyView.setPadding(pressedPaddingPx, 0, pressedPaddingPx, 0);

        // Buy frame goes right of the badge column, so the order is badge column, buy box, sell
        // box.
        LayoutParams rightFrameParams = new LayoutParams(sideWidth, spreadHeight);
        rightFrameParams.rightMargin = (int) (spreadOffset * AbstractBaseApplication.density);

        if (rightToLeft) {
            rightFrameParams.setMarginEnd((int) (spreadOffset * AbstractBaseApplication.density));
            rightFrameParams.addRule(RelativeLayout.END_OF, badgeContainer.getId());
        }

        rightFrameParams.addRule(RelativeLayout.RIGHT_OF, badgeContainer.getId());
        buyFrame.setLayoutParams(rightFrameParams);

        sellView.setMinHeight(sideHeight);
        sellView.setMinWidth(spreadWidth);
        sellView.setGravity(Gravity.CENTER);
        sellView.setBackgroundDrawable(sideBackground);
        sellView.setPadding(pressedPaddingPx, 0, pressedPaddingPx, 0);

        // Spread frame is badgeWidth by badgeHeight, bottom-aligned with the sell frame and placed
        // right of the buy frame. A left margin of minus half its width pulls it back over the
        // seam; at 94 px wide the margin is -47 px.
        LayoutParams spreadParams = new LayoutParams(badgeWidth, badgeHeight);
        spreadParams.addRule(RelativeLayout.ALIGN_BOTTOM, 3);

        spreadParams.addRule(RelativeLayout.RIGHT_OF, 4);

        if (rightToLeft) {
            spreadParams.addRule(RelativeLayout.END_OF, 4);
        }

        spreadParams.leftMargin = -badgeWidth / 2;

        spreadView.setMinWidth(badgeWidth);
        spreadFrame.setLayoutParams(spreadParams);
        spreadView.setGravity(Gravity.CENTER);
        spreadView.setBackgroundDrawable(spreadBackground);

        // Captions sit at the parent's bottom, 10 dp in from their frame's left or right edge,
        // with a -5 dp top margin.
        float captionMargin = 10f;
        float captionBottomMargin = -5f;

        // Left captions show the buy or sell label in the theme colour; right captions start with
        // placeholderText.
        buyCaptionLeft = new TextView(context);

        ViewStyles.applyTextStyle(buyCaptionLeft);

        buyCaptionLeft.setText(getResources().getString(StringRes.buyCaption));
        buyCaptionLeft.setTextColor(themeColors.getSizeConfigF());
        buyCaptionLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionInt);

        LayoutParams buyCaptionLeftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buyCaptionLeftParams.addRule(RelativeLayout.ALIGN_LEFT, buyFrame.getId());
        buyCaptionLeftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        buyCaptionLeftParams.topMargin = (int) (captionBottomMargin * AbstractBaseApplication.density);
        buyCaptionLeftParams.leftMargin = (int) (captionMargin * AbstractBaseApplication.density);

        if (rightToLeft) {

            buyCaptionLeftParams.addRule(RelativeLayout.ALIGN_START, buyFrame.getId());
            buyCaptionLeftParams.setMarginStart((int) (captionMargin * AbstractBaseApplication.density));
        }

        buyCaptionLeft.setLayoutParams(buyCaptionLeftParams);

        buyCaptionRight = new TextView(context);

        ViewStyles.applyTextStyle(buyCaptionRight);

        buyCaptionRight.setText(placeholderText);
        buyCaptionRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionInt);

        LayoutParams buyCaptionRightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buyCaptionRightParams.addRule(RelativeLayout.ALIGN_RIGHT, buyFrame.getId());
        buyCaptionRightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        buyCaptionRightParams.topMargin = (int) (captionBottomMargin * AbstractBaseApplication.density);
        buyCaptionRightParams.rightMargin = (int) (captionMargin * AbstractBaseApplication.density);

        if (rightToLeft) {

            buyCaptionRightParams.addRule(RelativeLayout.ALIGN_END, buyFrame.getId());
            buyCaptionRightParams.setMarginEnd((int) (captionMargin * AbstractBaseApplication.density));
        }

        buyCaptionRight.setLayoutParams(buyCaptionRightParams);

        sellCaptionLeft = new TextView(context);

        ViewStyles.applyTextStyle(sellCaptionLeft);

        sellCaptionLeft.setText(getResources().getString(StringRes.sellCaption));
        sellCaptionLeft.setTextColor(themeColors.getSizeConfigF());
        sellCaptionLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionInt);

        LayoutParams sellCaptionLeftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sellCaptionLeftParams.addRule(RelativeLayout.ALIGN_LEFT, sellFrame.getId());
        sellCaptionLeftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        sellCaptionLeftParams.topMargin = (int) (captionBottomMargin * AbstractBaseApplication.density);
        sellCaptionLeftParams.leftMargin = (int) (captionMargin * AbstractBaseApplication.density);

        if (rightToLeft) {

            sellCaptionLeftParams.addRule(RelativeLayout.ALIGN_START, sellFrame.getId());
            sellCaptionLeftParams.setMarginStart((int) (captionMargin * AbstractBaseApplication.density));
        }

        sellCaptionLeft.setLayoutParams(sellCaptionLeftParams);

        sellCaptionRight = new TextView(context);

        ViewStyles.applyTextStyle(sellCaptionRight);

        sellCaptionRight.setText(placeholderText);
        sellCaptionRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionInt);

        LayoutParams sellCaptionRightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sellCaptionRightParams.addRule(RelativeLayout.ALIGN_RIGHT, sellFrame.getId());
        sellCaptionRightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        sellCaptionRightParams.topMargin = (int) (captionBottomMargin * AbstractBaseApplication.density);
        sellCaptionRightParams.rightMargin = (int) (captionMargin * AbstractBaseApplication.density);

        if (rightToLeft) {

            sellCaptionRightParams.addRule(RelativeLayout.ALIGN_END, sellFrame.getId());
            sellCaptionRightParams.setMarginEnd((int) (captionMargin * AbstractBaseApplication.density));
        }

        sellCaptionRight.setLayoutParams(sellCaptionRightParams);

        // Add order is draw order: the spread frame comes after both side frames, so it is drawn
        // over their seam.
        this.addView(sellFrame);
        this.addView(buyFrame);
        this.addView(spreadFrame);
        this.addView(badgeContainer);
    }

    /**
     * Creates a white bold badge that starts INVISIBLE, so it keeps its space in the badge column.
     * Sell is 18 dp with shape 0; buy is 17 dp with shape 1 and a 1 dp top margin. Each gets its
     * fixed ViewIds id, and Typeface.DEFAULT_BOLD is used when no bold typeface is loaded.
     */
    public final BadgeTextView createBadge(boolean sellBadge) {

        BadgeTextView badge = new BadgeTextView(getContext());
        badge.setGravity(Gravity.CENTER);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        badge.setTextColor(Color.WHITE);
        badge.setVisibility(View.INVISIBLE);
        badge.setTypeface(AbstractBaseApplication.getBoldTypeface() == null ? Typeface.DEFAULT_BOLD : AbstractBaseApplication.getBoldTypeface());

        if (sellBadge) {

            badge.setLayoutParams(new LayoutParams(
                    (int) (18f * AbstractBaseApplication.density),
                    (int) (18f * AbstractBaseApplication.density)));

            badge.setBadgeShape(0);
            badge.setId(ViewIds.sellBadge);
        } else {

            LinearLayout.LayoutParams buyBadgeParams = new LinearLayout.LayoutParams(
                    (int) (17f * AbstractBaseApplication.density),
                    (int) (17f * AbstractBaseApplication.density));
            buyBadgeParams.topMargin = (int) (1f * AbstractBaseApplication.density);
            badge.setLayoutParams(buyBadgeParams);

            badge.setBadgeShape(1);
            badge.setId(ViewIds.buyBadge);
        }

        return badge;
    }

    /**
     * Arrow icon tinted with the theme's icon colour. It starts GONE, so it takes no room in the
     * badge column until shown, and it is clickable so it can receive taps.
     */
    public final ImageView createArrow() {

        ImageView view = new ImageView(getContext());
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        view.setClickable(true);
        view.setImageDrawable(DrawableUtils.applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.arrowIcon), AppNavigation.getInstance().getTheme().getIconColor()));
        view.setVisibility(View.GONE);

        return view;
    }

    /**
     * Text equal to placeholderText is replaced by the placeholder string resource in header
     * style. Otherwise, with showDecimalDiff, colorized picks the superscript or span formatter
     * using scale; without it the text gets header style and scale is ignored. The initViews call
     * with placeholderText, 0 and false takes the first branch.
     */
    public final SpannableString formatPrice(String priceText, int scale, boolean showDecimalDiff) {

        if (placeholderText.equals(priceText)) {

            return PriceFormatter.styleHeader(getResources().getString(StringRes.pricePlaceholder));
        } else if (showDecimalDiff) {

            if (colorized) {
                return PriceFormatter.formatPriceSuperscript(priceText, scale);
            } else {
                return PriceFormatter.formatPriceSpans(priceText, scale);
            }
        } else {
            return PriceFormatter.styleHeader(priceText);
        }
    }

    /**
     * Forwards only when the value changes, so a repeat call with the same value does nothing.
     */
    @Override
    public void setClickable(boolean clickable) {

        if (super.isClickable() != clickable) {

            super.setClickable(clickable);
        }
    }

    /**
     * Copies the enabled state onto the three price views; relies on initViews having created
     * them.
     */
    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);

        sellView.setEnabled(enabled);
        buyView.setEnabled(enabled);
        spreadView.setEnabled(enabled);
    }

    /**
     * Callbacks for a buy or a sell action, each receiving the price as text.
     */
    public interface OrderListener {

        void onBuyClicked(String priceString);

        void onSellClicked(String priceString);

    }
}
