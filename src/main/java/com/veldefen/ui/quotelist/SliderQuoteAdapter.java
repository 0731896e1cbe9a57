/*
 * Adds a price-range slider to each quote-list row and keeps it in step with the quote data.
 * getView builds or reuses a QuoteRowHolder, binds the row's text, status bar, trend icon, alert
 * icon and embedded view, and then calls updateSlider. updateSlider checks the entitlement and
 * fills the slider from source labels 3, 2 and 133. A detached entry is purged in table layout;
 * otherwise it is replaced by an ad view. onRowBound and refreshRowAt re-run only the slider step
 * on a row that is already visible. onTrendIconClick reads the Quote2 that getView stores as the
 * trend icon's tag.
 */
package com.veldefen.ui.quotelist;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;

import java.util.Iterator;

import unnamed.AnalysisDetail;
import unnamed.QuoteListener;
import unnamed.AppNavigation;
import unnamed.BaseTradingSession;
import unnamed.ChartStyle;
import unnamed.DrawableUtils;
import unnamed.EntitlementChecker;
import unnamed.ItemLookup;
import unnamed.Quote2;
import unnamed.ResourceIds2;
import unnamed.StringCompare;
import unnamed.StringIds2;
import unnamed.ViewIds;
import unnamed.ViewItem;
import unnamed.WorkspaceDTO;

/**
 * Every row is built and bound through a QuoteRowHolder, so the views that refreshRowAt and
 * updateSlider read are cast from that type.
 */
public class SliderQuoteAdapter extends QuoteAdapter {
    /**
     * The slider stays null when the row layout has no ViewIds.slider view, and updateSlider and
     * fitSliderWidth then do nothing.
     */
    public static class QuoteRowHolder extends RowHolder {
        public SliderView slider;

    }

    /**
     * The icon's tag must hold the Quote2 bound in getView, and the host activity must implement
     * QuoteListener. The timestamp is multiplied as a long, so 1700000000 becomes 1700000000000
     * without int overflow.
     */
    public final void onTrendIconClick(final View view) {
        Quote2 cs = (Quote2) view.getTag();
        // The snapshot is found by the instrument's full key, and its article id, code, headline,
        // id, partner and scaled timestamp go to the host activity together with the quote.
        AnalysisDetail newsSnapshot = trendTracker
                .findSnapshot(cs.getBasicQuote().getFullKey());

        ((QuoteListener) getHost().getActivity())
                .onQuoteUpdate(newsSnapshot.getNewsId().getArticleId(),
                        newsSnapshot.getNewsId().getTfCode(),
                        newsSnapshot.getNewsHeadline().getHeadline(),
                        newsSnapshot.getId(),
                        newsSnapshot.getNewsHeadline().getPartner(),
                        newsSnapshot.getTimestamp() * 1000L,
                        cs);
    }

    /**
     * All state lives in QuoteAdapter; this subclass only adds slider handling on top of the base
     * row binding.
     */
    public SliderQuoteAdapter(final Handler handler, final WorkspaceDTO workspace,
                             final int numColumns, final QuoteListFragment host,
                             final boolean showTrendColumn) {
        super(handler, workspace, numColumns, host, showTrendColumn);
    }

    /**
     * Refreshes only the slider of an on-screen row, so a new quote value does not rebuild or
     * re-inflate the whole row.
     */
    @Override
    public void onRowBound(final int position, final Quote2 cs) {
        refreshRowAt(position, cs);
    }

    @Override
    public void onRowDecorated(final RowHolder h, final Quote2 cs) {
        updateSlider((QuoteRowHolder) h, cs);
    }

    /**
     * The child index is relative to the first visible row, e.g. position 12 with first visible 10
     * reads child 2; an off-screen position gives a null child and nothing is updated.
     */
    public final void refreshRowAt(final int position, final Quote2 cs) {
        final View itemView = getListView().getChildAt(position
                - getListView().getFirstVisiblePosition());
        if (itemView == null) {
            return;
        }
        // Relies on getView having set the holder as the tag of the outermost row view, including
        // a footer-wrapped one.
        updateSlider((QuoteRowHolder) itemView.getTag(), cs);
    }

    public final void updateSlider(final QuoteRowHolder holder, final Quote2 cs) {
        if (holder.slider == null) {
            return;
        }
        // A workspace-level entitlement wins when present; a null result falls back to the global
        // screener flag.
        final Boolean isScreenerAllowed = this.visibilityRules.getWorkspaceEntitlement(cs
                .getBasicQuote());
        if (isScreenerAllowed != null ? !isScreenerAllowed.booleanValue()
                : !EntitlementChecker.getScreenerEnabled()) {
            // Not entitled: the slider is set to 0, with the not_entitled text as both labels.
            holder.slider.updateSlider(0, getHost().getString(
                    StringIds2.not_entitled), getHost().getString(
                    StringIds2.not_entitled));
            return;
        }
        ItemLookup sourceCS = cs.getSource();
        String high24 = "0.00";
        String low24 = "0.00";
        String last = "0.00";
        // All three labels must be present and none may be "N/A"; otherwise, or with no source,
        // the "0.00" defaults are shown.
        if (sourceCS != null && !sourceCS.labelOf((short) 3).equals("N/A")
                && !sourceCS.labelOf((short) 2).equals("N/A")
                && !sourceCS.labelOf((short) 133).equals("N/A")) {
            high24 = sourceCS.labelOf((short) 3);
            low24 = sourceCS.labelOf((short) 2);
            // Keeps only the text before the first slash, e.g. "12.5/13.0" gives "12.5"; text
            // without a slash is kept whole.
            last = sourceCS.labelOf((short) 133).split("/")[0];
        }
        try {
            holder.slider.updateSlider(Float.parseFloat(last), high24,
                    low24);
        } catch (NumberFormatException e) {
            // An unparsable value falls back to 0 with "0.00" labels, not the "N/A" labels that
            // the inflation path in getView uses.
            holder.slider.updateSlider(0, "0.00", "0.00");
        }
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        View view = convertView;
        int newPosition = position;
        if (newPosition > quoteList.getSize()) {
            newPosition = quoteList.getSize();
        }
        Quote2 cs = (Quote2) quoteList.getItem(newPosition);
        // Ads are shown only when no separators are inserted and sorting is off.
        EditableTabActivity
                .setAdVisible(!shouldInsertSeparators() && !getHost().isSortingEnabled());
        if (cs.isDetached()) {
            // In table layout a detached entry is dropped and the preceding item is drawn instead,
            // or the first remaining item when the detached entry is at position 0.
            // All other detached entries are then purged through the iterator, so the list is not
            // changed behind the loop and holds none afterwards.
            if (isTableLayoutActive()) {
                quoteList.getItemAt(newPosition);
                cs = (Quote2) quoteList.getItem(newPosition > 0 ? newPosition - 1 : newPosition);
                final Iterator<Quote2> it = quoteList.iterator();
                while (it.hasNext()) {
                    final Quote2 cst = it.next();
                    if (cst.isDetached()) {
                        it.remove();
                    }
                }
                if (newPosition == 0) {
                    cs = (Quote2) quoteList.getItem(0);
                }
                // The purge above changed the list size, so the adapter must notify the list to
                // stop it using stale positions.
                notifyDataSetChanged();
            } else {
                // The ad slot is the row index in the grid, e.g. position 7 with 3 columns uses
                // slot 2; a missing slot yields an empty placeholder View.
                if (adViews.isEmpty()
                        || adViews.get(newPosition / getColumnCount()) == null) {
                    return new View(this.context);
                }
                loadAd(((ViewItem) adViews.get(newPosition / getColumnCount()))
                        .getItem());
                return ((ViewItem) adViews.get(newPosition / getColumnCount())).getView();

            }

        }
        final WorkspaceInstrument ref = cs.getBasicQuote();
        final BaseTradingSession session = getTradeSession();

        // This one entitlement value is reused below for the status bar, the slider and the trend
        // icon, each with its own global fallback flag: chart, screener or portfolio.
        final Boolean isChartAllowed = this.visibilityRules
                .getWorkspaceEntitlement(cs.getBasicQuote());

        QuoteRowHolder holder = null;
        // Only table layout recycles convertView and takes its holder from the tag; in every other
        // case a fresh row is inflated and its holder rebuilt.
        if (view == null || !isTableLayoutActive()) {

            view = this.inflater.inflate(this.rowLayoutId,
                    host.listView, false);
            holder = new QuoteRowHolder();

            holder.statusBar = view.findViewById(ViewIds.status_bar);
            holder.priceView = (TextView) view
                    .findViewById(ViewIds.price_text);
            holder.nameView = (TextView) view
                    .findViewById(ViewIds.name_text);
            holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
            holder.nameView.setSingleLine(true);
            holder.slider = (SliderView) view
                    .findViewById(ViewIds.slider);

            holder.timeView = (TextView) view
                    .findViewById(ViewIds.time_text);
            holder.timeView.setEllipsize(TextUtils.TruncateAt.END);

            // effectively final copy of the holder for the lambda below
            final QuoteRowHolder holderToFit = holder;

            // Posted so it runs after layout, when widths are measured; the time text may use what
            // the slider leaves, e.g. a 1080 px parent minus a 300 px slider allows 780 px.
            holder.timeView.post(() -> fitSliderWidth(holderToFit, parent));

            holder.timeView.setTextColor(AppNavigation
                    .getAppState().getTextColor());
            if (AbstractBaseApplication.getRegularTypeface() != null) {
                holder.timeView
                        .setTypeface(AbstractBaseApplication.getRegularTypeface());
            }
            holder.alertIcon = (ImageView) view
                    .findViewById(ViewIds.alert_icon);
            if (holder.alertIcon != null) {
                // The alert icon is tinted with the palette's icon tint when the row is inflated;
                // later binds change only its visibility.
                final Drawable drawable = DrawableUtils.applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.ic_alert),
                        AppNavigation.getAppState().getPalette()
                                .getIconTint());
                holder.alertIcon
                        .setImageDrawable(drawable);

            }

            holder.trendIcon = (ImageView) view
                    .findViewById(ViewIds.trend_icon);
            if (holder.trendIcon != null) {
                holder.trendIcon.setVisibility(getTrendVisibility());
                // The click goes to onTrendIconClick, which needs the Quote2 tag set further down
                // on every bind, not only on inflation.
                holder.trendIcon
                        .setOnClickListener(v -> onTrendIconClick(v));
            }

            final ChartStyle cst = AppNavigation.getAppState();
            if (cs.getSource() != null) {
                // The status bar is coloured only when label 15 is not "0" and charts are
                // entitled; otherwise it is hidden.
                if (!cs.getSource().labelOf((short) 15)
                        .equals("0")
                        && (isChartAllowed != null ? isChartAllowed.booleanValue()
                        : EntitlementChecker.getChartEnabled())) {
                    final int statusCompare = StringCompare.compareStrings(cs
                                    .getSource().labelOf((short) 15),
                            "0");

                    // A compare result of 1 gives the up colour and 0 gives the down colour; any
                    // other result leaves the background unchanged.
                    if (statusCompare == 1) {
                        holder.statusBar.setBackgroundColor(cst
                                .getCurrentUpColor());
                    }
                    if (statusCompare == 0) {
                        holder.statusBar.setBackgroundColor(cst
                                .getCurrentDownColor());
                    }

                } else {
                    holder.statusBar.setVisibility(View.GONE);
                }

                // Initial slider fill at inflation time; updateSlider near the end of getView runs
                // again when a source exists and sets the value again.
                if (holder.slider != null) {
                    if (isChartAllowed != null ? isChartAllowed.booleanValue()
                            : EntitlementChecker.getScreenerEnabled()) {
                        holder.slider
                                .setTopLabel(cs.getSource()
                                        .labelOf((short) 3));
                        holder.slider
                                .setBottomLabel(cs.getSource()
                                        .labelOf((short) 2));
                        try {
                            holder.slider
                                    .updateSlider(
                                            Float.parseFloat(cs.getSource()
                                                    .labelOf((short) 133)),
                                            cs.getSource()
                                                    .labelOf((short) 3),
                                            cs.getSource()
                                                    .labelOf((short) 2));
                        } catch (NumberFormatException ex) {
                            // Here a parse failure shows "N/A" labels, unlike the "0.00" fallback
                            // in updateSlider.
                            holder.slider.updateSlider(0.0f, "N/A",
                                    "N/A");
                        }
                    } else {
                        holder.slider
                                .updateSlider(0, getHost().getString(
                                        StringIds2.not_entitled),
                                        getHost().getString(
                                                StringIds2.not_entitled));
                    }
                }

                // Tablet rows show the price text in the name view and hide the price view; the
                // same step is repeated after binding at the end of getView.
                if (tabletLayout) {
                    holder.nameView.setText(holder.priceView.getText());
                    holder.priceView.setVisibility(View.INVISIBLE);
                } else {
                    final String symbol = getPriceLabel(ref, cs);
                    holder.nameView.setText(symbol);
                }
            }
            holder.priceView.setTextColor(cst.getTextColor());
            if (AbstractBaseApplication.getRegularTypeface() != null) {
                holder.priceView
                        .setTypeface(AbstractBaseApplication.getBoldTypeface());
            }
            holder.nameView.setTextColor(cst.getSecondaryTextColor());

            // Non-table rows get an embedded view to the right of price_text, with a 10 dp bottom
            // margin converted by density, e.g. density 2.0 gives 20 px.
            if (!isTableLayoutActive()) {
                holder.embeddedView = createItemView(cs);
                holder.embeddedView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                params.addRule(RelativeLayout.RIGHT_OF, ViewIds.price_text);
                params.setMargins(0, 0, 0,
                        (int) (AbstractBaseApplication.density * 10));
                // In RTL, END_OF is added next to RIGHT_OF so the view follows the price text in
                // reading order.
                if (isRtl) {
                    params.addRule(RelativeLayout.END_OF, ViewIds.price_text);
                }
                ((ViewGroup) view).addView(holder.embeddedView,
                        params);
            }

            if (getListView().onAddClickListener != null) {
                // With an add listener the row is wrapped in a footer, and the tag below is set on
                // the wrapper that is returned.
                view = wrapWithFooter(view, holder);
            }

            // The tag must be on the returned view, because the recycle branch and refreshRowAt
            // both read the holder from it.
            view.setTag(holder);

            // The host is told the position only when a row is newly inflated, not when one is
            // reused.
            host.onListScrolled(newPosition);

        } else {
            holder = (QuoteRowHolder) view.getTag();
        }

        bindRow(holder, cs);

        // A trend is shown only when the tracker supports the quote and the quote is entitled;
        // otherwise the icon is given a null trend.
        if (trendTracker != null) {
            if (trendTracker.isSupported(cs)
                    && (isChartAllowed != null ? isChartAllowed
                    .booleanValue() : EntitlementChecker
                    .getPortfolioAllowed())) {
                setTrendIcon(holder,
                        trendTracker.getTrend(
                                cs.getBasicQuote().getFullKey()));
            } else {
                setTrendIcon(holder, null);
            }
        }
        if (holder.trendIcon != null) {
            holder.trendIcon.setTag(cs);
        }

        // Lets a recycled row that has no embedded view gain one; unlike the inflation path, this
        // one gets no gravity or bottom margin.
        final boolean addIfNotExists = !isDetailHidden()
                && !isTableLayoutActive();

        if (addIfNotExists && holder.embeddedView == null) {
            holder.embeddedView = createItemView(cs);
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.RIGHT_OF, ViewIds.price_text);
            if (isRtl) {
                params.addRule(RelativeLayout.END_OF, ViewIds.price_text);
            }

            ((ViewGroup) view).addView(holder.embeddedView,
                    params);
        }

        bindSymbolText(holder, ref);

        // A collapsed host hides time, alert and embedded views. When expanded, comment rows hide
        // price and time, and the alert icon and buy/sell image show only when the session has
        // settings for this symbol.
        if (!getHost().isExpanded()) {
            if (holder.timeView != null) {
                holder.timeView.setVisibility(View.GONE);
            }
            if (holder.alertIcon != null) {
                holder.alertIcon.setVisibility(View.GONE);
            }
            if (holder.embeddedView != null) {
                holder.embeddedView.setVisibility(View.GONE);
            }

        } else {
            if (cs.isComment()) {
                holder.priceView.setVisibility(View.INVISIBLE);
                if (holder.timeView != null) {
                    holder.timeView.setVisibility(View.INVISIBLE);
                }
                if (holder.alertIcon != null) {
                    holder.alertIcon.setVisibility(View.GONE);
                }
            } else {
                holder.priceView.setVisibility(View.VISIBLE);
                if (holder.timeView != null) {
                    holder.timeView.setVisibility(View.VISIBLE);
                }
                if (holder.alertIcon != null) {
                    holder.alertIcon.setVisibility(View.GONE);
                }
            }
            if ((session != null)
                    && (session.getSettings().getSymbolCount(ref.getFullKey()) > 0)) {
                if (holder.alertIcon != null) {
                    holder.alertIcon.setVisibility(View.VISIBLE);
                }

                if (holder.buySellView != null) {
                    holder.buySellView.setImageVisible(true);
                }

            } else {

                if (holder.alertIcon != null) {
                    holder.alertIcon.setVisibility(View.GONE);
                }
                if (holder.buySellView != null) {
                    holder.buySellView.setImageVisible(false);
                }

            }

        }

        // Rebound on every call when a source exists, so recycled rows never keep another quote's
        // status bar, slider or label.
        if (cs.getSource() != null) {
            bindStatusBar(holder, cs);
            updateSlider(holder, cs);
            bindLabel(holder, ref, cs);
        }

        if (extendedLayout) {
            bindTimestamp(holder, cs, true);
        }

        applyRowBackground(newPosition, view);
        if (getListView().onAddClickListener != null) {
            updateFooterVisibility(view, holder, newPosition);
        }
        if (autoRefresh && !addIfNotExists) {
            // Relayout of table rows runs only when auto refresh is on and no embedded view is
            // being added lazily.
            layoutTableRows(-1, true);
        }
        if (addIfNotExists && holder.embeddedView != null) {
            bindEmbeddedView(holder, newPosition);

        }
        if (tabletLayout) {
            holder.nameView.setText(holder.priceView.getText());
            holder.priceView.setVisibility(View.INVISIBLE);
        }
        // This runs last, so isPricesVisible decides the embedded view's visibility even after the
        // collapsed-host branch set it to GONE.
        if (holder.embeddedView != null) {
            holder.embeddedView.setVisibility(isPricesVisible() ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    /**
     * Static and run from a post in getView; it reads the measured widths of the parent and the
     * slider at that moment.
     */
    public static void fitSliderWidth(final QuoteRowHolder holderToFit, final ViewGroup parent) {
        if (holderToFit.slider != null) {
            holderToFit.timeView.setMaxWidth(parent.getWidth() - holderToFit.slider.getWidth());
        }
    }
}
