/*
 * Checkable list item whose content is inflated from a layout resource during construction and
 * handed to the base class through setContent. Both constructors end in the three-argument one, so
 * inflation happens once per item.
 */
package com.veldefen.ui.trading.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.veldefen.ui.views.CustomCheckableItemView;

import unnamed.ResourceIds4;

/**
 * Checkable item whose contents are created from a xml file.
 */
public class OrderCheckableItemView extends CustomCheckableItemView {

    public OrderCheckableItemView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        inflateItemLayout(attrs);
    }

    public OrderCheckableItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void inflateItemLayout(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against this view for its layout params but not attached; setContent decides
        // where the content goes.
        View content = inflater.inflate(ResourceIds4.orderCheckableItem, this, false);
        setContent(content);
    }

}
