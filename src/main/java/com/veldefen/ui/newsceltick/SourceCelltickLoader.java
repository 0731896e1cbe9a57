/*
 * Fills the source tree once the source list has loaded. The list is filtered by entitlement and
 * turned into edit-source entries for the providers' source sets. Entitled visible overlays of
 * providers.get(0) are added as checked entries. Everything is then sorted by name and loaded into
 * the current adapter, keeping its tree state.
 */
package com.veldefen.ui.newsceltick;

import com.veldefen.ui.views.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import unnamed.NewsSourceGroup;
import unnamed.EntitlementChecker;
import unnamed.FilterSettings;
import unnamed.SourceGroup;
import unnamed.TradeReport;

public class SourceCelltickLoader extends SourceTreeFragment {

    public SourceCelltickLoader(List<NewsSourceGroup> providers) {
        super(providers);
    }

    public String getScreenName() {
        return "Source";
    }

    @Override
    public void onAlertsLoaded(List list, int responseCode) {
        System.out.println(">>> get sources = " + new Date());
        TradeReport model = this.getComponent().getSymbolBook(getProviderKey());
        // The list is stored in the symbol book only when the response code isn't -1, the list is
        // non-null and the book is empty, so a later load doesn't replace stored entries.
        if (responseCode != -1 && list != null && model.getItems().isEmpty()) {
            model.setEntries(list);
        }
        // A copy is filtered, so removeUnavailable works on this list rather than the one handed
        // in; null becomes an empty list.
        List<SourceGroup> sourceList = list != null ? new ArrayList<SourceGroup>(list) : new ArrayList<SourceGroup>();
        EntitlementChecker checker = this.getComponent().getMarketData();

        removeUnavailable(sourceList, checker);

        List<CelltickEditSource> final_list = SourceBuilder.buildSources(sourceList, CelltickSourceLoader.getSourceSets(providers));

        // Visible overlays of the first provider the user is entitled to are added as checked sources
        if (!((NewsSourceGroup) providers.get(0)).getOverlays().isEmpty()) {
            for (FilterSettings ov : ((NewsSourceGroup) providers.get(0)).getOverlays()) {
                if (!ov.getHidden() && checker.allowAll(ov.getName())) {
                    CelltickEditSource checkSource = new CelltickEditSource(languageId, CelltickEditSource.Type.SOURCE);
                    checkSource.setName(ov.getTitle());
                    checkSource.setState(State.CHECKED);
                    final_list.add(checkSource);
                }
            }
        }

        // Uses plain String.compareTo, so the order is case-sensitive and uppercase names sort
        // before lowercase ones.
        Collections.sort(final_list, new Comparator<CelltickEditSource>() {
            @Override
            public int compare(CelltickEditSource lhs, CelltickEditSource rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        System.out.println(">>> CES size before " + final_list.size());
        CheckableTreeAdapter adapter = getCurrentAdapter();
        loadTree(final_list, adapter.getTreeState(), adapter, getTreeView());
    }

    @Override
    public void onAlertError(int responseCode, String data) {
        // Errors are only logged, and the tree is left as it was.
        System.err.println(">>> Unavailable");
    }
}
