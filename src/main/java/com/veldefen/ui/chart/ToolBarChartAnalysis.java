/*
 * Provides the toolbar for a selected chart analysis item. bindViews finds and styles the buttons,
 * bindListeners wires them to the toolbar listener, and onSelect records the target and decides
 * whether the trading button shows. The primary button calls dismiss on the target; the remove
 * button asks the listener to remove the target and then dismisses it; the config and trading
 * buttons forward the target to AnalysisActions. The listener must implement AnalysisActions,
 * because onSelect and two handlers cast getListener() to it.
 */
package com.veldefen.ui.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldefen.finchart.LineTradingAnalysis;

import unnamed.AppGlobals;
import unnamed.ResourceIds2;
import unnamed.StringRes;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class ToolBarChartAnalysis extends ToolbarChartInner {

  public ToolBarChartAnalysis(Context context, AttributeSet attrs, int defStyle, int layout) {
    super(context, attrs, defStyle, layout);
  }

  public ToolBarChartAnalysis(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public ToolBarChartAnalysis(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LinearLayout toolbarLayout;
  public TextView primaryButton;
  public ImageView removeButton;

  public TextView configButton;

  public TextView tradingButton;

  /**
   * Item from the latest onSelect, which all four click handlers act on; it is null before the
   * first selection.
   */
  public ChartItem analysisTarget;

  public View.OnClickListener primaryClickListener;
  public View.OnClickListener removeClickListener;

  public View.OnClickListener configClickListener;
  public View.OnClickListener actionClickListener;

  /**
   * The trading button shows only for a LineTradingAnalysis when the listener reports trading
   * enabled and getHasMostRecent() is true; every other case hides it. isTradingEnabled is
   * consulted only for LineTradingAnalysis items.
   */
  @Override
  public void onSelect(ChartItem chartItem) {
    super.onSelect(chartItem);
    this.analysisTarget = chartItem;

    if(chartItem instanceof  LineTradingAnalysis) {
        if(!((AnalysisActions) getListener()).isTradingEnabled()) {
          tradingButton.setVisibility(View.GONE);
        }  else if(((LineTradingAnalysis) chartItem).getHasMostRecent()) {
          tradingButton.setVisibility(View.VISIBLE);
        } else {
          tradingButton.setVisibility(View.GONE);
        }
    } else {
      tradingButton.setVisibility(View.GONE);
    }
  }

  /**
   * Uses the buttons found by bindViews, so it must run after bindViews. The remove handler
   * notifies the listener before dismissing, and both the primary and remove handlers end with
   * onChanged.
   */
  @Override
  public void bindListeners() {
    primaryClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ToolBarChartAnalysis.this.dismiss(analysisTarget);
        getListener().onChanged();
      }
    };

    removeClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getListener().onRemove(analysisTarget);
        ToolBarChartAnalysis.this.dismiss(analysisTarget);
        getListener().onChanged();
      }
    };

    configClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ((AnalysisActions)getListener()).openConfig(analysisTarget);
      }
    };

    actionClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ((AnalysisActions)getListener()).onActionSelected(analysisTarget);
      }
    };

    primaryButton.setOnClickListener(primaryClickListener);
    removeButton.setOnClickListener(removeClickListener);

    configButton.setOnClickListener(configClickListener);
    tradingButton.setOnClickListener(actionClickListener);
  }


  /**
   * Looks up the five views and tints or colors them with the accent and base colors and the
   * theme's text color.
   */
  @Override
  public void bindViews() {
    toolbarLayout = (LinearLayout) findViewById(ViewIds.toolbarLayout);

    primaryButton = (TextView) findViewById(ViewIds.primaryButton);

    configButton = (TextView) findViewById(ViewIds.configButton);

    tradingButton = (TextView) findViewById(ViewIds.tradingButton);

    removeButton = (ImageView) findViewById(ViewIds.removeButton);


    // Converts 3 density-independent pixels to pixels using AppGlobals.density.
    primaryButton
        .setCompoundDrawablePadding((int) (3 * AppGlobals.density));

    final int accent = getAccentColor();
    final int base = getBaseColor();

    primaryButton.setCompoundDrawablesWithIntrinsicBounds(
        ViewStyles.createTintedDrawable(ResourceIds2.primaryIcon, accent, base), null, null, null);
    final int elementColor = AppGlobals.getConfig().getTheme().getTextColor();
    primaryButton.setTextColor(elementColor);

    ViewStyles.setTintedImage(removeButton,
        ResourceIds2.removeIcon, accent,
        base);

    configButton.setText(StringRes.configLabel);
    configButton.setTextColor(AppGlobals.getConfig().getTheme().getTextColor());

    // highlights the pressed option with the base color until release or cancel
    final OnTouchListener touchListener = new OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
          case MotionEvent.ACTION_DOWN:
            view.setBackgroundColor(base);

            break;

          case MotionEvent.ACTION_CANCEL:
            view.setBackgroundColor(Color.TRANSPARENT);

            break;
          case MotionEvent.ACTION_UP:
            view.setBackgroundColor(Color.TRANSPARENT);
            break;
        }

        // Returning false leaves the event unconsumed, so the button's click listener still fires
        // after the highlight.
        return false;
      }
    };

    configButton.setOnTouchListener(touchListener);

    tradingButton.setText(StringRes.tradingLabel);
    tradingButton.setTextColor(AppGlobals.getConfig().getTheme().getTextColor());
    tradingButton.setOnTouchListener(touchListener);
  }

  /**
   * Callbacks the toolbar listener must provide in addition to ToolbarListener; onSelect and the
   * config and trading handlers cast the listener to this type.
   */
  public static interface AnalysisActions extends ToolbarListener {
    void onActionSelected(ChartItem analysisTarget);

    void openConfig(ChartItem analysisTarget);

    boolean isTradingEnabled();
  }
}
