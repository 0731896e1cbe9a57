/*
 * Builds a custom action bar entirely in code: initViews, run from the constructor, creates a home
 * area (a container holding a HomeView with up icon and logo, plus the title when enabled), a
 * custom-view container, a centered subtitle, a hidden extra container and an ActionMenuLayout,
 * tied together by relative-layout rules keyed on view ids. setDisplayOptions turns a bitmask into
 * visibility of the home view, logo, title, subtitle and custom view, acting only on bits that
 * changed since the previous call. The menu row rebuilds itself from the inherited items list
 * after each width change, keeping what fits and moving the rest into a GridPopup opened by an
 * overflow button. The static tintColor is rewritten by every construction, so all bars share the
 * most recent value.
 */
package com.veldefen.ui.actionbar;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloButton;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppNavigation;
import unnamed.ChartStyle;
import unnamed.DrawableUtils;
import unnamed.GridPopup;
import unnamed.MenuItemModel;
import unnamed.PrefKeys;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.StyleIds2;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class ActionBarView extends AbsActionBarView {
    /**
     * Fixed at construction; wherever a left/right layout rule is added, the start/end variant is
     * added as well only when this is true.
     */
    public final boolean rtl;

    /**
     * Comes from the style's faint text color, or cyan without a style; used as the home
     * container's background and as the second color when tinting menu icons.
     */
    public int accentColor;
    /**
     * -1 means options were never set, so the first setDisplayOptions call treats every flag as
     * changed.
     */
    public int displayOptions = -1;
    /**
     * Replaced by a new GridPopup on every click of the overflow button; rebuildMenu reads it to
     * reopen a popup that was showing.
     */
    public GridPopup popupMenu;
    public LayoutInflater inflater;
    public Drawable upIndicator, logoDrawable;
    public ImageView homeIcon;
    public LinearLayout homeContainer;
    public FrameLayout customContainer, extraContainer;
    public TextView titleView, subtitleView;
    public ActionMenuLayout actionMenu;
    /**
     * Static, so each constructed bar overwrites it and menu icons of every bar are tinted with
     * the color of the most recently built one.
     */
    public static int tintColor;
    public HomeView homeView;
    /**
     * May be null; when it returns true, handleHomeClick leaves the activity open.
     */
    public HomeClickListener homeListener;
    /**
     * The last view handed to setCustomView or setCustomViewWithParams; setDisplayOptions keeps
     * this reference when it removes the view, so the view can be added back later.
     */
    public View customView;

    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initViews reads rtl for its layout rules, so it has to be assigned before that call.
        this.rtl = ViewStyles.isRtl();
        initViews();
    }

    /**
     * Acts only when flag 0x08 is set and the title is not yet in the home container; the title is
     * first detached from any other parent because a view may belong to just one parent and
     * addView rejects a view that has one.
     */
    public final void showTitle() {
        if ((displayOptions & 8) != 0
                && titleView.getParent() != homeContainer) {
            if (titleView.getParent() instanceof ViewGroup) {
                ((ViewGroup) titleView.getParent()).removeView(titleView);
            }
            homeContainer.addView(titleView);
        }
    }

    /**
     * Leaves the title text untouched; showTitle can add the same view back.
     */
    public final void hideTitle() {
        homeContainer.removeView(titleView);
    }

    /**
     * Needs both display flag 0x20 and the show_subtitle boolean resource; it only ever makes the
     * subtitle visible, and hiding is left to hideSubtitle.
     */
    public final void showSubtitle() {
        boolean showSubtitle = AbstractBaseApplication.resources.getBoolean(
                PrefKeys.show_subtitle);
        if ((displayOptions & 0x20) != 0) {
            if (showSubtitle) {
                subtitleView.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void hideSubtitle() {
        subtitleView.setVisibility(View.GONE);
    }

    /**
     * With no items the row is emptied right away; otherwise refresh rebuilds it, which happens
     * only once the row has a width, and the menu's onLayout rebuild covers the earlier case.
     */
    @Override
    public void updateViews() {
        if (items.isEmpty()) {
            actionMenu.removeAllViews();
        } else {
            actionMenu.refresh();
        }
    }

    public int getDisplayOptions() {
        return displayOptions;
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    /**
     * The listener gets the first chance; if it is absent or returns false and the context is an
     * Activity, that activity is finished, and in any other context nothing happens.
     */
    public final void handleHomeClick(View v) {
        if (homeListener != null && homeListener.onHomeClicked(v)) {
            return;
        }
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    // Builds the child views of the action bar
    public final void initViews() {
        final Context context = getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout editor cannot read the application's resources, so the background lookup is
        // skipped there.
        if (!isInEditMode()) {
            // Background drawable
            Resources resources = AbstractBaseApplication.resources;
            // The drawable is found by the name held in a string resource; getIdentifier returns 0
            // when no such drawable exists, and the default background is then kept.
            int res = resources
                    .getIdentifier(resources.getString(StringRes.action_bar_background),
                            "drawable", context.getPackageName());
            if (res != 0) {
                setDrawingCacheEnabled(false);
                setBackgroundDrawable(AbstractBaseApplication.resources.getDrawable(res));
            }
        }
        final float density = context.getResources().getDisplayMetrics().density;
        // When a style exists, setBackgroundColor replaces whatever background drawable was set
        // just above; without a style the fallback colors gray and cyan are used and the
        // background is left alone.
        ChartStyle style = AppNavigation.getAppState();
        if (style != null && !isInEditMode()) {
            tintColor = style.getIndicatorStyle().getLightText();
            accentColor = style.getIndicatorStyle().getFaintText();
            setBackgroundColor(style.getIndicatorStyle().getNearBlack());
        } else {
            tintColor = Color.GRAY;
            accentColor = Color.CYAN;
        }
        int icon;
        // The up indicator follows the theme's darkness; a 0 identifier means that drawable is
        // missing, so the packaged default icon is used instead. setDisplayOptions later shows
        // upIndicator as the logo when flag 0x01 is set.
        if (AppNavigation.getAppState() != null && AppNavigation.getAppState().isDark()) {
            icon = getResources().getIdentifier("netd_white",
                    "drawable", context.getPackageName());
        } else {
            icon = getResources().getIdentifier("netd_dark",
                    "drawable", context.getPackageName());
        }
        if (icon == 0) {
            upIndicator = context.getResources().getDrawable(ResourceIds2.ic_home_default);
        } else {
            upIndicator = context.getResources().getDrawable(icon);
        }

        // Home button container
        final int homeHeight = (int) (48 * density);
        homeContainer = new LinearLayout(context) {
            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int homeWidth = getMeasuredWidth();
                int actionBarWidth = MeasureSpec.getSize(widthMeasureSpec);
                // When the space left beside the home container is no more than one home height,
                // the container gives up 48 dp. For example, with density 2, a 400 px bar and a
                // 320 px container, 80 ≤ 96, so the width becomes 320 - 96 = 224. The bar offers
                // its width as the limit (AT_MOST); a width it has already fixed is kept.
                if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST
                        && actionBarWidth - homeWidth <= homeHeight) {
                    // A width of zero or less is left alone, so the 48 dp reduction is applied
                    // only to a container that measured some width.
                    if (homeWidth > 0) {
                        setMeasuredDimension((int) (homeWidth - 48 * AbstractBaseApplication.density),
                                getMeasuredHeight());
                    }
                }
            }
        };
        homeContainer.setGravity(Gravity.CENTER_VERTICAL);
        homeContainer.setId(ViewIds.ACTION_BAR_HOME);
        LayoutParams homeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, homeHeight);
        homeParams.addRule(ALIGN_PARENT_LEFT);
        if (rtl) {
            homeParams.addRule(ALIGN_PARENT_START);
        }
        addView(homeContainer, homeParams);
        // Home item inside the button container
        homeView = (HomeView) inflater.inflate(ResourceIds4.action_bar_home,
                homeContainer, false);
        LayoutParams homeItemParams = new LayoutParams(LayoutParams.WRAP_CONTENT, homeHeight);
        homeContainer.addView(homeView, homeItemParams);
        // Home button container parameters
        homeContainer.setBackgroundDrawable(ViewStyles.getThemeDrawable(accentColor));
        // A click does something only when flag 0x02 (show home) or 0x04 (up) is set in the
        // current options, read at click time.
        homeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((getOptionsOf(ActionBarView.this) & 2) != 0
                        || (getOptionsOf(ActionBarView.this) & 4) != 0) {
                    handleHomeClickOf(ActionBarView.this, v);
                }
            }
        });

        // custom view container
        customContainer = new FrameLayout(context);
        customContainer.setId(ViewIds.ACTION_BAR_CUSTOM);
        final LayoutParams customParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        customParams.addRule(RIGHT_OF, ViewIds.ACTION_BAR_HOME);
        if (rtl) {
            customParams.addRule(END_OF, ViewIds.ACTION_BAR_HOME);
        }
        customParams.addRule(CENTER_VERTICAL);
        addView(customContainer, customParams);
        // Home icon
        homeIcon = new ImageView(context);
        if (!isInEditMode()) {
            if (rtl) {
                homeIcon.setImageDrawable(DrawableUtils.createTintedDrawable(
                        ResourceIds2.ic_back_rtl, tintColor));
                homeView.setUpDrawable(DrawableUtils.createTintedDrawable(
                        ResourceIds2.ic_back_rtl, tintColor));
            } else {
                homeIcon.setImageDrawable(DrawableUtils.createTintedDrawable(
                        ResourceIds2.ic_back, tintColor));
                homeView.setUpDrawable(DrawableUtils.createTintedDrawable(
                        ResourceIds2.ic_back, tintColor));
            }
            homeView.setLogoVisible(false);
        } else {
            homeView.setUpResource(ResourceIds2.ic_back);
            homeIcon.setImageResource(ResourceIds2.ic_back);
        }
        homeIcon.setClickable(false);
        homeIcon.setScaleType(ImageView.ScaleType.FIT_XY);

        LayoutParams paramsImage = new LayoutParams(
                (int) (24 * density), (int) (24 * density));
        homeIcon.setLayoutParams(paramsImage);

        // Title
        titleView = new TextView(context);
        titleView.setTextAppearance(context, StyleIds2.TextAppearance_Medium_Inverse);
        ViewStyles.applyDefaultTheme(titleView);
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setSingleLine(true);
        // Text gravity follows reading direction: right in RTL, left otherwise, each combined with
        // centering.
        int titleGravity = rtl ? Gravity.RIGHT : Gravity.LEFT;
        titleView.setGravity(Gravity.CENTER | titleGravity);
        if (style != null && !isInEditMode()) {
            titleView.setTextColor(style.getIndicatorStyle().getGray());
        }

        // Menu view
        actionMenu = new ActionMenuLayout(context);
        actionMenu.setId(ViewIds.ACTION_MENU);
        final LayoutParams rightAlign = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightAlign.addRule(ALIGN_PARENT_RIGHT);
        if (rtl) {
            rightAlign.addRule(ALIGN_PARENT_END);
            rightAlign.addRule(END_OF, ViewIds.ACTION_BAR_CUSTOM);
        }
        addView(actionMenu, rightAlign);
        // Subtitle view
        subtitleView = new TextView(context);
        subtitleView.setVisibility(GONE);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        subtitleView.setMinimumWidth((int) (100 * density));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        ViewStyles.applyDefaultStyle(subtitleView);
        if (style != null && !isInEditMode()) {
            subtitleView.setTextColor(style.getIndicatorStyle().getGray());
        }
        LayoutParams subtitleParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subtitleParams.addRule(CENTER_VERTICAL);
        subtitleParams.setMargins((int) (50 * density), 0, 0, 0);
        subtitleParams.addRule(RIGHT_OF, ViewIds.ACTION_BAR_HOME);
        subtitleParams.addRule(LEFT_OF, ViewIds.ACTION_MENU);
        requestLayout();
        addView(subtitleView, subtitleParams);
        // Extra view
        extraContainer = new FrameLayout(context);
        extraContainer.setVisibility(GONE);
        extraContainer.setForegroundGravity(Gravity.CENTER);
        // An id is needed because setExtraView anchors the menu RIGHT_OF this container.
        extraContainer.setId(ViewIds.ACTION_BAR_EXTRA);
        LayoutParams extraParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        extraParams.addRule(CENTER_IN_PARENT);
        addView(extraContainer, extraParams);
    }

    /**
     * A horizontal row of menu buttons built from the outer bar's items; it rebuilds itself
     * whenever its laid-out width changes.
     */
    public class ActionMenuLayout extends LinearLayout {
        /**
         * -1 can never equal a real width, so the first layout always triggers a rebuild.
         */
        public int lastWidth = -1;

        public ActionMenuLayout(Context ctx) {
            super(ctx);
            setOrientation(LinearLayout.HORIZONTAL);
            // Items gather at the outer edge: right in left-to-right layouts, left in RTL.
            setGravity(rtl ? Gravity.LEFT : Gravity.RIGHT);
            if (!isInEditMode()) {
                // Keeps the row at least 48 dp wide outside the layout editor.
                setMinimumWidth((int) (48 * AbstractBaseApplication.density));
            }
        }

        // View inflation helpers
        public final View createMenuItemView(final MenuItemModel item) {
            View result = null;
            ImageView btn = null;
            if (isInEditMode()) {
                if (item.getGroup() == null) {
                    btn = (ImageView) inflater.inflate(ResourceIds4.action_menu_image_item, ActionMenuLayout.this, false);
                    if (item.getIcon() != null) {
                        btn.setImageDrawable(item.getIcon());
                    } else if (item.getIconRes() != 0) {
                        btn.setImageResource(item.getIconRes());
                    }
                } else {
                    result = inflater.inflate(ResourceIds4.action_menu_text_item, ActionMenuLayout.this, false);
                    ((HoloButton) result).setText(item.getGroup());
                }
            } else {
                if (item.getGroup() == null) {
                    btn = (ImageView) inflater.inflate(ResourceIds4.action_menu_image_item, ActionMenuLayout.this, false);
                    if (item.getIcon() != null) {
                        btn.setImageDrawable(item.getIcon());
                    } else if (item.getIconRes() != 0) {
                        ViewStyles.applyImageTint(btn, item.getIconRes(), getTintColor(), getAccentColor(ActionBarView.this));
                    }
                } else {
                    result = inflater.inflate(ResourceIds4.action_menu_text_item, ActionMenuLayout.this, false);
                    ((HoloButton) result).setText(item.getGroup());
                }
            }
            // The item's listener is fetched at click time, so a listener set on the item after
            // the button was built is still used.
            final View.OnClickListener itemClickListener = new View.OnClickListener() {
                public void onClick(final View v) {
                    item.getListener().onClick(v);
                }
            };
            if (result != null) {
                float density = AbstractBaseApplication.density;
                result.setPadding((int) (5 * density), 0,
                        (int) (5 * density), 0);
                result.setOnClickListener(itemClickListener);
            } else {
                btn.setOnClickListener(itemClickListener);
                result = btn;
            }
            return result;
        }

        /**
         * Items with neither icon nor group are skipped. isVisible drives the enabled state, not
         * visibility. Each view goes in at index 0 without a layout request, so items added A, B,
         * C end up as children C, B, A, and the caller must request layout itself.
         */
        public final void addMenuItem(MenuItemModel item) {
            boolean addItem = (item.getIconRes() != 0
                    || item.getIcon() != null
                    || item.getGroup() != null);
            if (addItem) {
                View view = createMenuItemView(item);
                view.setEnabled(item.isVisible());
                addViewInLayout(view, 0, view.getLayoutParams(), true);
            }
        }

        /**
         * Slots are the row width divided by the overflow button's width, capped at the item
         * count, with one slot kept for the button. Example: width 300 and button width 96 give 3
         * slots; with 5 drawable items the first 2 are shown and 3 overflow behind the button.
         * With 3 items the third overflows alone and is shown itself, so 3 views fill the 3 slots.
         */
        public final void rebuildMenu(int width) {
            removeAllViews();
            final List<MenuItemModel> overflowItems = new ArrayList<>();
            MenuItemModel popupToggle = new MenuItemModel("Menu", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click builds a new popup anchored at the clicked button and fills it
                    // with the overflow list captured by the rebuild that made this button.
                    ActionBarView.setPopupMenu(ActionBarView.this, new GridPopup(getContext(), v));
                    getPopupMenu(ActionBarView.this).setPortraitItems(overflowItems, 0);
                    getPopupMenu(ActionBarView.this).refresh();
                }
            });
            popupToggle.setIconRes(ResourceIds2.ic_menu_more);
            final View overflowView = createMenuItemView(popupToggle);
            ViewGroup.LayoutParams popupParams = overflowView.getLayoutParams();
            // Relies on the image item layout declaring a fixed positive width in pixels, since
            // that value is the divisor.
            int itemsOnScreen = width / popupParams.width;
            if (itemsOnScreen > items.size()) {
                itemsOnScreen = items.size();
            }
            int itemsAdded = 0;
            for (MenuItemModel item : (List<MenuItemModel>) items) {
                if ((item.getIconRes() == 0 && item.getIcon() == null && item.getGroup() == null)
                        || (itemsAdded >= itemsOnScreen - 1)) {
                    overflowItems.add(item);
                } else {
                    addMenuItem(item);
                    itemsAdded++;
                }
            }
            // A single overflowing item that can be drawn takes the button's place; a single item
            // with nothing to show still needs the button.
            if (overflowItems.size() == 1 && (overflowItems.get(0).getIconRes() != 0
                    || overflowItems.get(0).getIcon() != null || overflowItems.get(0).getGroup() != null)) {
                addMenuItem(overflowItems.get(0));
            } else {
                if (overflowItems.size() > 0) {
                    // Index -1 appends the button after the items, at the far end of the row.
                    addViewInLayout(overflowView, -1, popupParams, true);
                    // A popup still open during a rebuild shows the old list, so it is closed and
                    // a click on the new button is posted; the click runs once the button is
                    // attached and opens a popup with the new overflow.
                    if (ActionBarView.getPopupMenu(ActionBarView.this) != null
                            && ActionBarView.getPopupMenu(ActionBarView.this).isShowing()) {
                        ActionBarView.getPopupMenu(ActionBarView.this).dismiss();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                overflowView.performClick();
                            }
                        });
                    }
                }
            }
        }

        /**
         * Before the first layout the width is 0, so nothing is built; onLayout triggers the first
         * rebuild.
         */
        public void refresh() {
            if (getWidth() != 0) {
                rebuildMenu(getWidth());
            }
        }

        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // Rebuilding is posted rather than run inside layout, and requestLayout follows it
            // because addMenuItem adds views without asking for layout. If a rebuild changes the
            // width, the next layout sees the difference and rebuilds again.
            if (lastWidth != r - l) {
                lastWidth = r - l;
                AbstractBaseApplication.mainHandler.post(new Runnable() {
                    public void run() {
                        rebuildMenu(lastWidth);
                        requestLayout();
                    }
                });
            }
        }
    }

    /**
     * Inflated from a layout that must contain the up and logo image ids; it measures and lays out
     * those two children itself instead of using FrameLayout stacking.
     */
    public static class HomeView extends FrameLayout {
        public Drawable defaultIcon;
        public ImageView upIcon;
        public ImageView logoIcon;
        /**
         * Both are recomputed on every measure from the up icon, whether or not it is visible.
         */
        public int totalWidth;
        public int iconWidth;
        /**
         * Non-zero only while the up icon was last set from a resource; onConfigurationChanged
         * reloads it so it resolves for the new configuration, and setUpDrawable clears it so a
         * drawable set directly is not replaced.
         */
        public int iconResId;

        public HomeView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // A transition exists only if the inflated layout enabled layout animations; it is
            // then shortened to 150 ms.
            LayoutTransition t = getLayoutTransition();
            if (t != null) {
                t.setDuration(150);
            }
        }

        public void setLogoDrawable(Drawable icon) {
            logoIcon.setImageDrawable(icon);
        }

        public void setLogoVisible(boolean visible) {
            logoIcon.setVisibility(visible ? VISIBLE : GONE);
        }

        public void setUpVisible(boolean visible) {
            upIcon.setVisibility(visible ? VISIBLE : GONE);
        }

        public void setUpResource(int resId) {
            iconResId = resId;
            upIcon.setImageDrawable(resId != 0 ? getResources().getDrawable(resId) : null);
        }

        @Override
        public boolean dispatchHoverEvent(MotionEvent event) {
            // Hover goes straight to this view's own handler, so the up and logo children never
            // receive hover events.
            return onHoverEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            // Only this view populates the event, using its content description, and children are
            // not asked.
            onPopulateAccessibilityEvent(event);
            return true;
        }

        public void setUpDrawable(Drawable drawable) {
            upIcon.setImageDrawable(drawable == null ? defaultIcon : drawable);
            iconResId = 0;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            if (iconResId != 0) {
                setUpResource(iconResId);
            }
        }

        @Override
        public void onFinishInflate() {
            // Every other HomeView method uses these two fields, so the inflated layout must
            // contain both ids.
            upIcon = (ImageView) findViewById(ViewIds.ACTION_UP_IMAGE);
            logoIcon = (ImageView) findViewById(ViewIds.ACTION_LOGO_IMAGE);
        }

        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            // The up icon goes at the leading edge, vertically centered, and l or r is moved
            // inward by its width plus margins. The logo is centered in the span that remains, but
            // never closer than its start and top margins. Example: width 200, up icon 40 wide
            // with margins 4 and 4 gives offset 48 and l 48; hCenter is 76, so a 32 px logo gets
            // hOffset 60 and spans 108 to 140, centered on 124.
            int vCenter = (b - t) / 2;
            boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            int width = getWidth();
            int smallIconOffset = 0;
            if (upIcon.getVisibility() != GONE) {
                final LayoutParams layoutParams = (LayoutParams) upIcon.getLayoutParams();
                final int upHeight = upIcon.getMeasuredHeight();
                final int upWidth = upIcon.getMeasuredWidth();
                smallIconOffset += upWidth + layoutParams.leftMargin + layoutParams.rightMargin;
                int upTop = vCenter - upHeight / 2;
                final int upBottom = upTop + upHeight;
                int upLeft, upRight;
                if (isRtl) {
                    upLeft = width - upWidth;
                    upRight = width;
                    r -= smallIconOffset;
                } else {
                    upLeft = 0;
                    upRight = upWidth;
                    l += smallIconOffset;
                }
                upIcon.layout(upLeft, upTop, upRight, upBottom);
            }
            final LayoutParams layoutParams = (LayoutParams) logoIcon.getLayoutParams();
            final int logoHeight = logoIcon.getMeasuredHeight();
            final int logoWidth = logoIcon.getMeasuredWidth();
            int hCenter = (r - l) / 2;
            int vOffset = Math.max(layoutParams.topMargin, vCenter - logoHeight / 2);
            final int logoTop = vOffset;
            final int logoBottom = logoTop + logoHeight;
            int hOffset = Math.max(layoutParams.getMarginStart(), hCenter - logoWidth / 2);
            int logoLeft, logoRight;
            if (isRtl) {
                logoRight = width - smallIconOffset - hOffset;
                logoLeft = logoRight - logoWidth;
            } else {
                logoLeft = smallIconOffset + hOffset;
                logoRight = logoLeft + logoWidth;
            }
            logoIcon.layout(logoLeft, logoTop, logoRight, logoBottom);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int measuredWidth = 0;
            int measuredHeight = 0;
            // The up icon is measured even when gone, so iconWidth and totalWidth stay current;
            // its width counts only when visible, while its height plus margins always counts.
            measureChildWithMargins(upIcon, widthMeasureSpec, measuredWidth, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) upIcon.getLayoutParams();
            int logoOffset = lp.leftMargin + lp.rightMargin;
            iconWidth = upIcon.getMeasuredWidth();
            totalWidth = iconWidth + logoOffset;
            measuredWidth += upIcon.getVisibility() == GONE ? 0 : totalWidth;
            measuredHeight += lp.topMargin + upIcon.getMeasuredHeight() + lp.bottomMargin;
            if (logoIcon.getVisibility() != GONE) {
                // The logo is measured with the width already used as its taken space, so it gets
                // only what the up icon left.
                measureChildWithMargins(logoIcon, widthMeasureSpec, measuredWidth, heightMeasureSpec, 0);
                lp = (LayoutParams) logoIcon.getLayoutParams();
                measuredWidth += lp.leftMargin + logoIcon.getMeasuredWidth() + lp.rightMargin;
                measuredHeight = Math.max(measuredHeight, lp.topMargin +
                        logoIcon.getMeasuredHeight() + lp.bottomMargin);
            } else if (logoOffset < 0) {
                // With the logo gone, a negative margin total is added back; for example a 40 px
                // icon with margins summing to -8 gives 32, then 40.
                measuredWidth -= logoOffset;
            }
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // Exact specs win, at-most specs cap the content size and unspecified keeps it; for
            // height, unspecified also keeps the content size.
            switch (widthMode) {
                case MeasureSpec.EXACTLY:
                    measuredWidth = widthSize;
                    break;
                case MeasureSpec.AT_MOST:
                    measuredWidth = Math.min(measuredWidth, widthSize);
                    break;
                case MeasureSpec.UNSPECIFIED:
                    break;
            }
            switch (heightMode) {
                case MeasureSpec.EXACTLY:
                    measuredHeight = heightSize;
                    break;
                case MeasureSpec.AT_MOST:
                    measuredHeight = Math.min(measuredHeight, heightSize);
                    break;
            }
            setMeasuredDimension(measuredWidth, measuredHeight);
        }

        @Override
        public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
            super.onPopulateAccessibilityEvent(event);
            final CharSequence cdesc = getContentDescription();
            // An empty or missing content description adds nothing to the event text.
            if (!TextUtils.isEmpty(cdesc)) {
                event.getText().add(cdesc);
            }
        }

    }

    public void setCustomView(final View view) {
        // The previous custom view is removed first, so passing the current view again, as
        // setDisplayOptions does, re-adds it and re-applies the gravity rules.
        customContainer.removeView(customView);
        customView = view;
        if (view.getParent() != customContainer) {
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
        }
        if (customView.getParent() != customContainer) {
            customContainer.addView(customView);
            // Gravity rules apply only to views carrying ActionBarLayoutParams. The home LEFT_OF
            // rule is cleared and the container's RIGHT_OF home restored first, but centering or
            // right-alignment rules added by earlier calls are not removed.
            if (customView.getLayoutParams() instanceof ActionBarDelegate.ActionBarLayoutParams) {
                if (((RelativeLayout.LayoutParams) homeContainer.getLayoutParams()).getRules()[RelativeLayout.LEFT_OF] != 0) {
                    ((RelativeLayout.LayoutParams) homeContainer.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, 0);
                }
                if (((RelativeLayout.LayoutParams) customContainer.getLayoutParams()).getRules()[RelativeLayout.RIGHT_OF] != homeContainer.getId()) {
                    ((RelativeLayout.LayoutParams) customContainer.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, homeContainer.getId());
                }
                ActionBarDelegate.ActionBarLayoutParams p = (ActionBarDelegate.ActionBarLayoutParams) customView.getLayoutParams();
                // LEFT (0x03) and RIGHT (0x05) share bit 0x01 with CENTER_HORIZONTAL, so the whole
                // horizontal part is compared.
                if ((p.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) customContainer.getLayoutParams();
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.RIGHT_OF, 0);
                    if (rtl) {
                        params.addRule(RelativeLayout.END_OF, 0);
                    }
                }
                // Gravity.CENTER is 0x11, so any gravity holding bit 0x01 or 0x10, including
                // CENTER_VERTICAL, passes this test unless its horizontal part is LEFT or RIGHT.
                // Several branches can apply in one call.
                if ((p.gravity & Gravity.CENTER) != 0
                        && (p.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.LEFT
                        && (p.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.RIGHT) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) customContainer.getLayoutParams();
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    params.addRule(RelativeLayout.RIGHT_OF, 0);
                    if (rtl) {
                        params.addRule(RelativeLayout.END_OF, 0);
                    }
                }
                // Right gravity pins the container to the parent's right edge and lays the home
                // container to its left.
                if ((p.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) customContainer.getLayoutParams();
                    params.addRule(RelativeLayout.RIGHT_OF, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params = (RelativeLayout.LayoutParams) homeContainer.getLayoutParams();
                    params.addRule(RelativeLayout.LEFT_OF, customContainer.getId());
                }
            }
        }
    }

    public void setCustomViewWithParams(View view, ActionBarDelegate.ActionBarLayoutParams customParams) {
        // The parameters are set before the view is added, so the container receives them.
        view.setLayoutParams(customParams);
        customContainer.removeView(customView);
        customView = view;
        if (view.getParent() != customContainer) {
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
        }
        if (customView.getParent() != customContainer) {
            customContainer.addView(customView);
            // Relative gravity is resolved against the bar's direction before masking, so START in
            // RTL becomes RIGHT and takes the ALIGN_PARENT_RIGHT branch; a gravity with no
            // horizontal part matches no case and the rules stay as they were.
            final int contentGravity = Gravity
                    .getAbsoluteGravity(customParams.gravity,
                            rtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR)
                    & Gravity.HORIZONTAL_GRAVITY_MASK;
            RelativeLayout.LayoutParams rightAlignParams =
                    (RelativeLayout.LayoutParams) customContainer.getLayoutParams();
            switch (contentGravity) {
                case Gravity.CENTER_HORIZONTAL:
                    rightAlignParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    rightAlignParams.addRule(RelativeLayout.RIGHT_OF, 0);
                    if (rtl) {
                        rightAlignParams.addRule(RelativeLayout.END_OF, 0);
                    }
                    break;
                case Gravity.CENTER:
                    rightAlignParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    if (rtl) {
                        rightAlignParams.addRule(RelativeLayout.END_OF, 0);
                    }
                    break;
                case Gravity.LEFT:
                    // Left to right, the container stays RIGHT_OF home, which ALIGN_PARENT_LEFT
                    // would override and lay it under home.
                    if (rtl) {
                        rightAlignParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        rightAlignParams.addRule(RelativeLayout.END_OF, 0);
                    }
                    break;
                case Gravity.RIGHT:
                    rightAlignParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    if (rtl) {
                        rightAlignParams.addRule(RelativeLayout.END_OF, 0);
                    }
                    break;
            }
        }
    }

    public void setExtraView(View view) {
        // The previous content is removed in either case. A view shows the container and places
        // the menu right of it; null hides the container and places the menu right of the custom
        // container again.
        extraContainer.removeAllViews();
        if (view != null) {
            extraContainer.addView(view);
            extraContainer.setVisibility(VISIBLE);
            ((RelativeLayout.LayoutParams) actionMenu.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, extraContainer.getId());
        } else {
            extraContainer.setVisibility(GONE);
            ((RelativeLayout.LayoutParams) actionMenu.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, ViewIds.ACTION_BAR_CUSTOM);
        }
    }

    /**
     * Bits: 0x01 logo source, 0x02 show home, 0x04 up, 0x08 title, 0x10 custom view, 0x20
     * subtitle. XOR gives the changed bits, and the first call sees -1, so every branch runs.
     * Example: old 0x0A, new 0x0E gives changes 0x04, so only the up branch and the home
     * visibility step below run.
     */
    public void setDisplayOptions(int options) {
        int visibilityChanges = -1;
        if (displayOptions != -1) {
            visibilityChanges = displayOptions ^ options;
        }
        // Stored before the branches because showTitle and showSubtitle read the field rather than
        // the argument.
        this.displayOptions = options;
        // Only flags 0x01 to 0x20 trigger an update
        if ((visibilityChanges & 0x3f) == 0) {
            return;
        }
        if ((visibilityChanges & 4) != 0) {
            boolean setUp = (options & 4) != 0;
            homeView.setUpVisible(setUp);
        }
        if ((visibilityChanges & 1) != 0) {
            // With flag 0x01 and an up indicator present, the logo shows upIndicator; otherwise it
            // shows the drawable from setLogo, which may be null.
            boolean isLogo = (upIndicator != null)
                    && (options & 1) != 0;
            Drawable icon = isLogo ? upIndicator : logoDrawable;
            homeView.setLogoDrawable(icon);
        }
        if ((visibilityChanges & 8) != 0) {
            if ((displayOptions & 8) != 0) {
                showTitle();
            } else {
                hideTitle();
            }
        }
        // Runs on every call that gets past the early return. The logo shows only with show-home,
        // and the home view stays visible with show-home or with up alone; for example options
        // 0x04 keep the home view with the up icon and no logo, and options 0 hide it.
        boolean setHome = (options & 2) != 0;
        boolean setUp = (displayOptions & 4) != 0;
        boolean displayShowHomeEnabled = !setHome && setUp;
        homeView.setLogoVisible(setHome);
        homeView.setVisibility((setHome || displayShowHomeEnabled) ? VISIBLE : GONE);
        if ((visibilityChanges & 0x20) != 0) {
            if ((displayOptions & 0x20) != 0) {
                showSubtitle();
            } else {
                hideSubtitle();
            }
        }
        // Acts only when a custom view exists; setCustomView re-adds it and recomputes its rules,
        // while removal keeps the customView reference.
        if ((visibilityChanges & 0x10) != 0
                && customView != null) {
            if ((options & 0x10) != 0) {
                setCustomView(customView);
            } else {
                customContainer.removeView(customView);
            }
        }
    }

    /**
     * Static accessors taking the bar as an argument; the inner listeners and the menu layout in
     * this file reach the popup, options, accent color and home handling through them.
     */
    public static LayoutInflater getInflater(ActionBarView actionBarView) {
        return actionBarView.inflater;
    }

    public static boolean isRtl(ActionBarView actionBarView) {
        return actionBarView.rtl;
    }

    public static GridPopup getPopupMenu(ActionBarView actionBarView) {
        return actionBarView.popupMenu;
    }

    public static int getOptionsOf(ActionBarView actionBarView) {
        return actionBarView.displayOptions;
    }

    public static int getAccentColor(ActionBarView actionBarView) {
        return actionBarView.accentColor;
    }

    public static void setPopupMenu(ActionBarView actionBarView, GridPopup popup) {
        actionBarView.popupMenu = popup;
    }

    public static void handleHomeClickOf(ActionBarView actionBarView, View view) {
        actionBarView.handleHomeClick(view);
    }

    /**
     * Returns the shared static value, which is the tint chosen by the most recently constructed
     * bar.
     */
    public static int getTintColor() {
        return tintColor;
    }

    public void setHomeListener(HomeClickListener listener) {
        homeListener = listener;
    }

    /**
     * Returning true consumes the click, so the activity is not finished.
     */
    public interface HomeClickListener {
        boolean onHomeClicked(View view);
    }

    /**
     * The drawable is shown at once and also stored, so setDisplayOptions can switch back to it
     * when flag 0x01 is cleared; whether the logo is visible is decided separately.
     */
    public void setLogo(Drawable logo) {
        logoDrawable = logo;
        homeView.setLogoDrawable(logo);
    }

    /**
     * Setting text never hides the subtitle; showSubtitle makes it visible only when flag 0x20 and
     * the show_subtitle resource allow.
     */
    public void setSubtitleRes(int resId) {
        subtitleView.setText(resId);
        showSubtitle();
    }

    public void setSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
        showSubtitle();
    }

    /**
     * Only the text changes; whether the title is in the bar depends on flag 0x08 through
     * showTitle and hideTitle.
     */
    public void setTitleRes(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
