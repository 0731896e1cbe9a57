/*
 * Header bar that lays out icon views in chains from the left and right edges. Each icon is
 * inflated, given the next sequential id, tinted with the theme's icon colors, and anchored to the
 * previous icon on its side. The constructor calls the overridable setup hook, where subclasses
 * add their icons.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.AppNavigation;
import unnamed.ResourceIds4;
import unnamed.ViewStyles;

public class HeaderView extends RelativeLayout {
    /**
     * Field initializers run before the constructor body, so these colors are already set when
     * setup adds icons.
     */
    public int iconColor = AppNavigation.getAppState().getTheme().getIconColor();
    public int iconBackground = AppNavigation.getAppState().getTheme().getIconBackgroundColor();

    public int nextViewId;
    public int rightAnchorId;
    public int leftAnchorId;

    public HeaderView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Runs while a subclass is still being constructed, before the subclass's own field
        // initializers run.
        setup();
    }

    public HeaderView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public void setup() {
    }

    public ImageView addIcon(int resourceIcon, OnClickListener onClickListener, int align, int anchorId) {
        ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(ResourceIds4.header_icon, this, false);
        // Ids start at 1 and count up across both sides, so every icon has a distinct nonzero id
        // to use as an anchor.
        imageView.setId(++nextViewId);
        imageView.setOnClickListener(onClickListener);
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.addRule(align, anchorId);
        ViewStyles.applyImageTint(imageView, resourceIcon, iconColor, iconBackground);
        addView(imageView);
        return imageView;
    }

    public View addLeftIcon(int resourceIcon, OnClickListener onClickListener) {
        // The first left icon has anchor 0, which matches no child, so it stays at the left edge.
        // Each later icon is placed to the right of the previous one.
        View returnView = addIcon(resourceIcon, onClickListener, RIGHT_OF, leftAnchorId);
        leftAnchorId = returnView.getId();
        return returnView;
    }

    public View addRightIcon(int resourceIcon, OnClickListener onClickListener) {
        View view = addIcon(resourceIcon, onClickListener, LEFT_OF, rightAnchorId);
        // The first right icon has anchor 0, which matches no child, so it is pinned to the right edge.
        if (rightAnchorId == 0) {
            ((LayoutParams) view.getLayoutParams()).addRule(ALIGN_PARENT_RIGHT);
        }
        rightAnchorId = view.getId();
        return view;
    }

}
