/*
 * Base for dashboard cards: each subclass supplies its items, title, icon, body view and
 * pause/resume hooks, and the constructor builds a card from a shared layout. Construction runs
 * bindItems first and initViews second, so anything a subclass creates in bindItems, such as its
 * body view, already exists when initViews asks for it. initViews inflates the card, colours it
 * from the app theme, and then either wires the header through setupHeader or hides it. The
 * header's toggle hides or shows the content frame, and updateIcon keeps the expand or collapse
 * glyph in step with that visibility.
 */
package com.veldefen.ui.dashboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import unnamed.AppNavigation;
import unnamed.DrawableUtils;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.ViewIds;
import unnamed.ViewStyles;
import unnamed.WidgetItem;

public abstract class AbstractWidget {

    public LayoutInflater inflater;
    public Activity activity;
    public ViewGroup parent;
    public FrameLayout contentFrame;
    public RelativeLayout rootLayout;
    public RelativeLayout header;


    public AbstractWidget(Activity activity, ViewGroup parent, List<WidgetItem> items){
        this.activity = activity;
        this.parent = parent;
        // The inflater has to exist before the two calls below, because initViews inflates the
        // card with it.
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bindItems(items);
        initViews();
    }

    public View getRootLayout(){
        return rootLayout;
    }

    public void initViews(){
        // attachToRoot is false, so the card is not yet inside parent and the owner has to add
        // getRootLayout() itself.
        rootLayout = (RelativeLayout) inflater.inflate(ResourceIds4.dashboard_widget, parent, false);
        rootLayout.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        header = (RelativeLayout) rootLayout.findViewById(ViewIds.widget_header);
        header.setBackgroundColor(AppNavigation.getAppState().getTheme().getHeaderBackgroundColor());
        contentFrame = (FrameLayout) rootLayout.findViewById(ViewIds.widget_content);

        if(hasHeader()){
            setupHeader();
        } else {
            header.setVisibility(View.GONE);
        }
        // A null body leaves the content frame empty; getBodyView is called twice here, so the
        // view added is whatever the second call returns.
        if(getBodyView() != null){
            contentFrame.addView(getBodyView());
        }
    }



    public abstract String getTitle();
    public abstract Drawable getIcon();
    public abstract boolean hasHeader();

    public abstract View getBodyView();

    public abstract void resume();
    public abstract void pause();


    public final void setupHeader(){
        ImageView iconView = (ImageView)rootLayout.findViewById(ViewIds.widget_icon);
        if(getIcon() != null) {
            iconView.setImageDrawable(getIcon());
        }
        TextView titleView = (TextView)rootLayout.findViewById(ViewIds.widget_title);
        ViewStyles.applyDefaultStyle(titleView);
        titleView.setText(getTitle());
        // clickListener and showIcon are read only here, during construction; a subclass can set
        // them in bindItems, which runs before initViews, while setter calls made after the
        // constructor do not reach the header.
        actionIcon = (ImageView) rootLayout.findViewById(ViewIds.widget_action);
        if(clickListener != null) {
            actionIcon.setOnClickListener(clickListener);
        }

        if(showIcon) {
             actionIcon.setVisibility(View.VISIBLE);
        } else {
            actionIcon.setVisibility(View.GONE);
        }
        actionIcon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.ic_widget_action,
                AppNavigation.getAppState().getTheme().getIconColor()));

        // Toggle expands or collapses the widget body
        final ImageView toggle = (ImageView) rootLayout.findViewById(ViewIds.widget_toggle);
        // Sets the starting glyph from the frame's visibility as inflated, before any click has
        // happened.
        updateIcon(toggle);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(contentFrame.getVisibility() == View.GONE) {
                    contentFrame.setVisibility(View.VISIBLE);
                } else {
                    contentFrame.setVisibility(View.GONE);
                }
                updateIcon(toggle);
            }
        });

    }

    /**
     * Chooses the glyph from contentFrame's current visibility: GONE shows ic_expand, and anything
     * else, including INVISIBLE, shows ic_collapse, both tinted with the theme icon colour.
     */
    public final void updateIcon(ImageView icon) {
        if(contentFrame.getVisibility() == View.GONE) {
            icon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.ic_expand,
                    AppNavigation.getAppState().getTheme().getIconColor()));
        } else {
            icon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.ic_collapse,
                    AppNavigation.getAppState().getTheme().getIconColor()));
        }
    }

    public boolean showIcon;

    public View.OnClickListener clickListener;

    public abstract void bindItems(List items);

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public ImageView actionIcon;
}
