/*
 * Shows menu rows built from MenuItemModel objects inside a themed RelativeLayout popup. The
 * constructor inflates the context_menu layout into contentView, records the anchor's window
 * bounds, applies theme colors and dismisses the popup on a released menu key or an outside touch.
 * createItemView inflates one row per item, uses its position as the view id and places it with
 * RelativeLayout rules built from that id, rowSize and a left neighbor. Row clicks toggle checks,
 * clear other checks in the same group, then call the item's listener. showAt measures the
 * content, clamps its height and drops it below the stored anchor.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.ui.views.CheckableImageView;
import com.veldefen.ui.views.HoloCheckBox;

import java.util.List;

public abstract class ContextMenuPopup extends PopupWindow {

    /**
     * Holds the item rows; the click handler walks its children to clear checks in the same group.
     */
    public RelativeLayout menuContainer;

    /**
     * Items per row: a row with id i is placed below the view whose id is i - rowSize. Example:
     * with 3, id 5 goes below id 2.
     */
    public int rowSize = 3;

    public Resources resources;

    public ChartStyle colorScheme;

    /**
     * WRAP_CONTENT until updateContentWidth stores a measured width.
     */
    public int contentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    public boolean fixedWidth;

    public int[] dimensions = null;

    public int checkedId = 0;

    public float density;

    public boolean rtl;

    public View contentView;

    public View anchorView;

    /**
     * Anchor rectangle in window coordinates at construction time; stays null when no anchor is
     * given.
     */
    public Rect anchorBounds;

    public ThemeHost themeManager;

    public LayoutInflater inflater;

    /**
     * When true, menu widths follow the anchor view and rows get the white item background.
     */
    public boolean matchAnchorWidth;

    public Context context;

    public ContextMenuPopup(Context context, View anchor, int customWidth) {
        super(context);

        // context must be set before inflateLayout runs, because it inflates with this field.
        this.context = context;
        this.anchorView = anchor;

        rtl = AppModule.isRtl(context);
        resources = context.getResources();
        density = resources.getDisplayMetrics().density;

        if (anchor != null) {
            final int[] location = new int[2];

            anchor.getLocationInWindow(location);

            anchorBounds = new Rect(location[0], location[1],
                    location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        }

        // Sets contentView, which findView and the listeners below rely on, so it must come before
        // them.
        inflateLayout(ThemeRes.context_menu);

        inflater = LayoutInflater.from(context);

        themeManager = AppModule.getThemeManager(context);
        // themeManager must be assigned first; colorScheme supplies every color used later in the
        // rows.
        colorScheme = themeManager.getPresenter();

        findView(ViewIds2.menu_background).setBackgroundColor(colorScheme.getIndicatorStyle().getBackgroundColor());
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        menuContainer = (RelativeLayout) findView(ViewIds2.menu_container);

        setBackgroundDrawable(DrawableUtils2.getLightTintedDrawableFor(colorScheme, resources));

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        // Lets contentView take focus in touch mode so its key listener receives the menu key.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the release of the menu key; every other key event returns false
                // and is passed on.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_MENU) {
                    ContextMenuPopup.this.dismiss();
                    return true;
                }

                return false;
            }
        });

        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE arrives because outside touches are enabled above; consuming it
                // dismisses the popup, and other touches pass through.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    ContextMenuPopup.this.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Valid only after inflateLayout has set contentView.
     */
    public View findView(final int id) {
        return contentView.findViewById(id);
    }

    /**
     * Writes the width into dimensions[0] and the height into dimensions[1], so the array needs at
     * least two entries. An empty list gives WRAP_CONTENT for both; a null list throws.
     */
    public void measureMenu(final List<MenuItemModel> items, int[] dimensions) {
        if (items.size() == 0) {
            dimensions[0] = ViewGroup.LayoutParams.WRAP_CONTENT;
            dimensions[1] = ViewGroup.LayoutParams.WRAP_CONTENT;
            return;
        }

        boolean hasToggle = false;
        // Picks the longest title by character count; on ties the first item wins because the test
        // is strict.
        MenuItemModel theWidestItem = items.get(0);
        int maxLength = theWidestItem.getTitle().length();

        for (MenuItemModel item : items) {
            if (item.getTitle().length() > maxLength) {
                maxLength = item.getTitle().length();
                theWidestItem = item;
            }
            // Any enabled or checked item means rows may carry a check icon, so the width is then
            // taken from icon plus label.
            if (item.isEnabled() || item.isChecked()) {
                hasToggle = true;
            }
        }

        // Index 0 adds no placement rules, so the sample row is measured on its own.
        final View childView = createItemView(theWidestItem, null, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);

        if (childView.getLayoutParams() == null) {
            childView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        childView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * density));
        dimensions[0] = childView.getMeasuredWidth();
        dimensions[1] = childView.getMeasuredHeight();

        if (hasToggle) {
            final View iconView = childView.findViewById(ViewIds2.check_icon);
            iconView.setVisibility(View.INVISIBLE);
            iconView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dimensions[0] = iconView.getMeasuredWidth();
            final View labelView = childView.findViewById(ViewIds2.text);
            labelView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dimensions[0] += labelView.getMeasuredWidth();
        }

        // Overrides everything above with the anchor's measured width; anchorView must not be null
        // here.
        if (matchAnchorWidth) {
            dimensions[0] = anchorView.getMeasuredWidth();
        }
    }

    /**
     * Returns a pixel width for the menu, or WRAP_CONTENT for a null or empty list.
     */
    public int measureWidth(final List<MenuItemModel> items) {
        if (items == null || items.size() == 0) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        if (matchAnchorWidth) {
            // Uses the anchor's laid-out width, not its measured width as measureMenu does.
            return anchorView.getWidth();
        }

        boolean hasToggle = false;
        MenuItemModel longestItem = items.get(0);
        int maxLength = longestItem.getTitle().length();

        // Each title's length plus one is compared with >=, so on ties the last longest item wins.
        // Example: Buy, Sell, Hold picks Buy at 4, Sell at 5, then Hold since 5 >= 5.
        for (MenuItemModel item : items) {
            if (item.getTitle().length() + 1 >= maxLength) {
                maxLength = item.getTitle().length() + 1;
                longestItem = item;
            }
            if (item.isEnabled() || item.isChecked()) {
                hasToggle = true;
            }
        }

        final View childView = createItemView(longestItem, null, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);

        if (childView.getLayoutParams() == null) {
            childView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (hasToggle) {
            final View iconView = childView.findViewById(ViewIds2.check_icon);
            iconView.setVisibility(View.INVISIBLE);
            iconView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int measuredWidth = iconView.getMeasuredWidth();
            final View labelView = childView.findViewById(ViewIds2.text);
            labelView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            measuredWidth += labelView.getMeasuredWidth();
            return measuredWidth;
        } else {
            childView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int measuredWidth = childView.getMeasuredWidth();
            // Adds a quarter as slack. Example: 200 px measured gives 250.
            return measuredWidth + (measuredWidth / 4);
        }
    }

    public int getContentWidth() {
        return contentWidth;
    }

    /**
     * Inflates one row for item. index becomes the view id and must be unique among rows: 0 means
     * a standalone row with no placement rules, and 1 means the top-left cell. anchor is the id of
     * the row's left neighbor, or 0 to start at the left edge. A negative layoutWidth such as
     * WRAP_CONTENT leaves the row's own width alone but is still applied to the selectable view.
     */
    public View createItemView(MenuItemModel item, ViewGroup container, int layoutWidth, int index, int anchor) {

        View itemView = inflater.inflate(item.layoutResId, container, false);

        TextView labelView = (TextView) itemView.findViewById(ViewIds2.text);

        if (labelView == null) {
            // Every item layout needs a TextView with id text; without one this throws.
            throw new RuntimeException("MenuItem layout must have a textview with id com.veldefen.R.id.text");
        }

        // At least 66 dp wide; with density 2 that is 132 px.
        itemView.setMinimumWidth((int) (66 * density));

        if (themeManager.getTypefaceRegular() != null) {
            labelView.setTypeface(themeManager.getTypefaceRegular());
        }

        labelView.setText((item).getTitle());

        // Text starts at the right in right-to-left layouts and at the left otherwise, and is
        // always vertically centered.
        final int horizontalGravity = rtl ? Gravity.RIGHT : Gravity.LEFT;
        labelView.setGravity(horizontalGravity | Gravity.CENTER_VERTICAL);

        // Section headers get 12 sp text with 12 dp start padding here, plus a near-black
        // background and 20 dp height further down.
        if (item.isSection) {
            AppModule.applyTextAppearance(labelView, themeManager);
            labelView.setTextColor(colorScheme.getIndicatorStyle().getTextColor());
            labelView.setTextSize(12);
            labelView.setPadding((int) (12 * density), 0, 0, 0);
        } else {
            labelView.setTextColor(colorScheme.getIndicatorStyle().getTextColor());
        }

        final View selectableView = itemView.findViewById(ViewIds2.selectable);

        if (matchAnchorWidth) {
            selectableView.setBackgroundDrawable(resources.getDrawable(DrawableIds.menu_item_background));
            itemView.setBackgroundColor(Color.WHITE);
        } else {
            selectableView.setBackgroundDrawable(AppModule.getDrawable(colorScheme.getIndicatorStyle().getPressedColor()));
        }

        // Applied after the backgrounds above, so section rows always end up with the near-black
        // color.
        if (item.isSection) {
            selectableView.setBackgroundColor(colorScheme.getIndicatorStyle().getNearBlack());
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemView.getLayoutParams();

        // With a null container the inflated row has no layout params, so new ones with a 40 dp
        // height are made.
        if (params == null) {
            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            params.height = (int) (40 * density);
        }

        itemView.setId(index);
        // View ids are 1-based positions while item.index is 0-based: id 3 stores index 2.
        item.index = index - 1;

        if (index == 1) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            if (rtl) {
                params.addRule(RelativeLayout.ALIGN_PARENT_START);
            }
        } else if (index != 0) {
            if (anchor != 0) {
                params.addRule(RelativeLayout.RIGHT_OF, anchor);

                if (rtl) {
                    params.addRule(RelativeLayout.END_OF, anchor);
                }

                params.addRule(RelativeLayout.BELOW, index - rowSize);
            } else {
                params.addRule(RelativeLayout.BELOW, index - rowSize);

                if (rtl) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_START);
                }

                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        }

        if (layoutWidth >= 0) {
            params.width = layoutWidth;
        }

        itemView.setLayoutParams(params);
        // Set even when layoutWidth is negative, so WRAP_CONTENT reaches the selectable view.
        selectableView.getLayoutParams().width = layoutWidth;

        if (item.isSection) {
            selectableView.getLayoutParams().height = (int) (20 * density);
            itemView.getLayoutParams().height = (int) (20 * density);
        }

        // The plain tag holds the model; the click handler reads it back from every row to find
        // rows in the same group.
        selectableView.setTag(item);
        selectableView.setTag(MenuItemModel.TAG_KEY, item.getTag());

        itemView.findViewById(ViewIds2.divider).getLayoutParams().height = (int) (1 * density);

        final MenuItemModel menuItem = item;

        // Rows without a listener are made non-clickable in the else branch.
        if (menuItem.getListener() != null) {
            selectableView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View selectedItem) {
                    // Disabled but checked items show a tinted check and close the menu; other
                    // disabled items just close it. Enabled items toggle in place, and the item's
                    // listener runs last in every case.
                    if (!menuItem.isEnabled() && menuItem.isChecked()) {
                        CheckableImageView iconView = (CheckableImageView) selectedItem.findViewById(ViewIds2.check_icon);
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(0);
                        iconView.setImageDrawable(tintDrawable(context.getResources().getDrawable(DrawableIds.ic_check), colorScheme.getIndicatorStyle().getIconColor()));
                        ContextMenuPopup.this.dismiss();
                    } else if (!menuItem.isEnabled()) {
                        ContextMenuPopup.this.dismiss();
                    } else {
                        // Unchecks other rows in the same group, where group -1 means no group.
                        // Each child must have a selectable view tagged with its MenuItemModel.
                        final int size = menuContainer.getChildCount();
                        for (int i = 0; i < size; i++) {
                            final View child = menuContainer.getChildAt(i);
                            final View iconView = child.findViewById(ViewIds2.check_icon);
                            final View selectedView = child.findViewById(ViewIds2.selectable);
                            final MenuItemModel item = (MenuItemModel) selectedView.getTag();

                            if (iconView != selectedItem.findViewById(ViewIds2.check_icon)) {
                                if (menuItem.group != -1 && item.group == menuItem.group) {
                                    ((CheckableImageView) iconView).setChecked(false);
                                    item.setChecked(false);
                                }
                            }
                        }

                        // An enabled item's layout must hold both check_icon and check_box. Both
                        // are toggled, and the model ends with the checkbox's state because that
                        // is set last.
                        CheckableImageView cImageView = (CheckableImageView) selectedItem.findViewById(ViewIds2.check_icon);
                        cImageView.toggle();
                        menuItem.setChecked(cImageView.isChecked());

                        HoloCheckBox holoCheckBox = (HoloCheckBox) selectedItem.findViewById(ViewIds2.check_box);
                        holoCheckBox.toggle();
                        menuItem.setChecked(holoCheckBox.isChecked());
                    }

                    menuItem.getListener().onClick(selectedItem);
                }
            });

            // Shows the starting state: a tinted check for disabled checked items, or a visible
            // checkbox for enabled ones.
            if (!menuItem.isEnabled() && menuItem.isChecked()) {
                CheckableImageView iconView = (CheckableImageView) itemView.findViewById(ViewIds2.check_icon);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(tintDrawable(context.getResources().getDrawable(DrawableIds.ic_check), colorScheme.getIndicatorStyle().getIconColor()));
            } else if (menuItem.isEnabled()) {

                View checkBox = itemView.findViewById(ViewIds2.check_box);
                ((HoloCheckBox) checkBox).setButtonTintList(ColorStateList.valueOf(colorScheme.getUpColorDefault()));
                checkBox.setFocusable(false);
                // The checkbox takes no focus or clicks, so taps reach the selectable view's
                // handler.
                checkBox.setClickable(false);
                checkBox.setVisibility(View.VISIBLE);
                ((HoloCheckBox) checkBox).setChecked(menuItem.isChecked());
            }
        } else {
            selectableView.setClickable(false);
        }

        return itemView;
    }

    /**
     * Declared final, so the call from the constructor cannot reach a subclass override.
     */
    public final void inflateLayout(int resId) {
        contentView = View.inflate(context, resId, null);
        super.setContentView(contentView);
    }

    public static Drawable tintDrawable(Drawable drawable, int tintColor) {
        // mutate gives this drawable its own state, so the filter does not change other drawables
        // loaded from the same resource. SRC_ATOP paints the color over the opaque pixels at full
        // alpha.
        drawable.mutate();
        drawable.setAlpha(255);
        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public void updateContentWidth(List<MenuItemModel> items) {
        // contentWidth holds a measured value only after this call.
        contentWidth = measureWidth(items);
    }

    public void setFixedWidth(boolean aFixedWidth) {
        fixedWidth = aFixedWidth;
    }

    public void showAt(View anchor, boolean animate) {
        // Measures with fresh wrap-content params. The location comes from the anchor argument,
        // while height and placement use the anchorView from the constructor.
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int diff = contentView.getMeasuredHeight() - anchorView.getHeight() - location[1];
        // Clamps only when the measured height minus the anchor's height and y exceeds the screen
        // height.
        if (diff > metrics.heightPixels) {
            // Clamps the popup to the space below the anchor minus 5dp. Example: 1920 px screen,
            // anchor height 100, y 200, density 2 gives 1610.
            int newHeight = (int) (metrics.heightPixels - anchorView.getHeight() - location[1] - 5 * density);
            setHeight(newHeight);
            contentView.getLayoutParams().height = newHeight;
            ((RelativeLayout.LayoutParams) findView(ViewIds2.menu_background).getLayoutParams()).height = newHeight;
        }
        // In right-to-left layouts the popup is shifted left by the anchor's width.
        if (AppModule.isRtl(context)) {
            showAsDropDown(anchorView, -anchorView.getWidth(), 0);
        } else {
            showAsDropDown(anchorView);
        }
    }

    public void show(boolean animate) {
        // Requires an anchor given to the constructor.
        showAt(anchorView, animate);
    }
}
