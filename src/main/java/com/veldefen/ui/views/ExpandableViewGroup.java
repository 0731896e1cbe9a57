/*
 * A view group with a 48dp header and a body underneath. Children added through the public addView
 * methods land in the body. Tapping the header icon toggles between expanded and collapsed. When
 * both resource ids are equal, it expands in place by filling its parent. Otherwise it detaches
 * from its parent, moves into a container looked up in the Activity, and moves back on collapse.
 * The header's item source merges the lists of all registered providers.
 */
package com.veldefen.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.ExpandableFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppNavigation;
import unnamed.DrawableUtils;
import unnamed.GridPopup;
import unnamed.ResourceIds2;
import unnamed.StyleableIds;
import unnamed.ViewIds;
import unnamed.ViewStyles;

/**
 * A view group with a header whose icon expands the group to full size
 * and collapses it again.
 */
public class ExpandableViewGroup extends RelativeLayout {

    /**
     * chartExpanded is the single flag that expand, collapse and toggleExpanded check and flip.
     */
    public ExpandableFragment.ExpandState expandState;
    /**
     * Only set when expanding into another container. Collapse re-adds the view here.
     */
    public ViewGroup originalParent;
    public int firstResId = 0;
    public int secondResId = 0;

    /**
     * Captured on every expand and restored on collapse.
     */
    public ViewGroup.LayoutParams originalLayoutParams;
    /**
     * The drawable set in init. expand replaces it with a solid color and collapse puts it back.
     */
    public Drawable originalBackground;

    /**
     * Target of all addView and removeView overrides below.
     */
    public RelativeLayout body;
    public FragmentHeader header;
    /**
     * Each entry is cast to GridPopup.ItemProvider when the header asks for items; the list may be
     * null.
     */
    public List providers;

    public ExpandableViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read before init because init passes both ids into the ExpandState.
        readAttributes(context, attrs);

        init();
    }

    public ExpandableViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void init() {
        // expand and collapse cast the context to Activity to look up the target container, so any
        // other context is rejected here.
        if(!(getContext() instanceof Activity)) {
            throw new RuntimeException("Context must be activity");
        }

        setBackgroundDrawable(DrawableUtils.createSeriesIcon(AppNavigation.getAppState()));

        originalBackground = getBackground();

        expandState = new ExpandableFragment.ExpandState(false, true, firstResId, secondResId);

        header = new FragmentHeader(getContext());
        header.setBackgroundColor(AppNavigation.getAppState().getColorScheme().getNearBlack());

        header.setId(ViewIds.fragment_header);

        // collect the items of all providers
        header.setItemSource(new GridPopup.ItemProvider() {
            @Override
            public List getItems() {
                // get all menu items and return
                if (providers == null || providers.isEmpty()) return new ArrayList();
                // A null or empty provider list yields a fresh empty list. Otherwise all
                // providers' lists are concatenated in order.
                List items = new ArrayList();

                // get all the {@link GridPopup.ItemProvider}s' contents
                for(Object o : providers) {
                    List l = ((GridPopup.ItemProvider)o).getItems();
                    // A provider returning null contributes nothing.
                    if(l != null)
                        items.addAll(l);
                }

                return items;
            }
        });

        // set on maximize/minimize listener
        header.getIconView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpanded();
            }
        });

        // add header & body container to layout
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int)(AbstractBaseApplication.density * 48));
        // super.addView bypasses the overrides that redirect to the body. The header is 48dp tall
        // (144px at density 3), and index -1 appends.
        super.addView(header, -1, lp);

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The body sits below the header by id and fills the rest.
        lp.addRule(BELOW, header.getId());
        body = new RelativeLayout(getContext());
        super.addView(body, -1, lp);
    }

    public final void expand() {
        // Expanding twice does nothing, so the saved params and parent are not overwritten.
        if(expandState.chartExpanded) return;

        originalLayoutParams = getLayoutParams();
        // Equal ids (including both being 0, the default when attributes are absent) select
        // in-place expansion.
        if(firstResId == secondResId) {
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            // Raises the view above its siblings, so the full-size group is drawn on top.
            bringToFront();
        }
        else {
            originalParent = (ViewGroup)getParent();
            // Removal must happen before adding to the new parent, because a view may have only
            // one parent.
            originalParent.removeView(this);

            ViewGroup newParent = (ViewGroup)((Activity)getContext())
                    .findViewById(expandState.expandIntoId);

            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Added at the end of the target container with match-parent RelativeLayout params.
            newParent.addView(this);
        }

        if(header != null) {
            ViewStyles.applyImageTint(
                    header.getIconView(),
                    ResourceIds2.ic_minimize,
                    AppNavigation.getAppState().getIndicatorStyle().getLightText(),
                    AppNavigation.getAppState().getColorScheme().getNearBlack()
            );
        }

        // A solid app background replaces the drawable while expanded.
        setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

        expandState.chartExpanded = true;
    }

    public final void collapse() {
        if(!expandState.chartExpanded) return;

        // When moving between containers, if the target container is missing, nothing happens and
        // the state stays expanded.
        if(firstResId != secondResId
                && ((Activity)getContext()).findViewById(expandState.expandIntoId) == null) return;

        if(firstResId == secondResId) {
            setLayoutParams(originalLayoutParams);
            // Restoring the saved params re-applies the original size in place.
            requestLayout();
        }
        else {
            ((ViewGroup)((Activity)getContext()).findViewById(expandState.expandIntoId))
                    .removeView(this);

            setLayoutParams(originalLayoutParams);
            // Re-added without an index, so the view goes to the end of its original parent's
            // children.
            originalParent.addView(this);
        }

        if(header != null) {
            ViewStyles.applyImageTint(
                    header.getIconView(),
                    ResourceIds2.ic_maximize,
                    AppNavigation.getAppState().getIndicatorStyle().getLightText(),
                    AppNavigation.getAppState().getColorScheme().getNearBlack()
            );
        }

        setBackgroundDrawable(originalBackground);

        expandState.chartExpanded = false;
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ExpandableView);
        firstResId = a.getResourceId(StyleableIds.ExpandableView_firstResId, firstResId);
        secondResId = a.getResourceId(StyleableIds.ExpandableView_secondResId, secondResId);
        a.recycle();
    }

    public final void toggleExpanded() {
        // The flag decides the direction, so each header tap alternates expand and collapse.
        if(expandState.chartExpanded)
            collapse();
        else
            expand();
    }

    // region View Overrides

    @Override
    public void addView(View child) {
        // Every addView overload forwards to the body, so XML or code children never sit beside
        // the header.
        body.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        body.addView(child, index);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        body.addView(child, index, params);
    }

    @Override
    public void addView(View child, int width, int height) {
        body.addView(child, width, height);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        body.addView(child, params);
    }

    @Override
    public void removeView(View view) {
        // Removal is routed to the body as well, matching where children were added.
        body.removeView(view);
    }

    @Override
    public void removeViewAt(int index) {
        body.removeViewAt(index);
    }

    // endregion
}
