/*
 * Receives the result of resolving an analysis story's symbol for PushDialogClickListener: a
 * resolved quote opens the analysis detail screen, and an unresolved one falls back to the plain
 * story screen through the listener's intent.
 */
package com.veldefen.ui;

import com.veldefen.swsapi.PushSourceType;
import com.veldefen.swsapi.PushSourceVersion;
import com.veldefen.ui.nfta.AnalisisDetailActivity;

import unnamed.AnalysisDetail;
import unnamed.AppNavigation;
import unnamed.Quote2;
import unnamed.AnalysisIdentifier;
import unnamed.SymbolResolver;

public class AnalysisPushCallback implements SymbolResolver.ResolveCallback {
    private final PushDialogClickListener listener;
    private final AnalysisIdentifier identifier;
    private final PushSourceType type;
    private final PushSourceVersion version;

    public AnalysisPushCallback(PushDialogClickListener listener, AnalysisIdentifier identifier, PushSourceType type, PushSourceVersion version) {
        this.listener = listener;
        this.identifier = identifier;
        this.type = type;
        this.version = version;
    }

    @Override
    public void onResolved(Quote2 quote, AnalysisDetail analysis) {
        // The listener's activity must be a BaseActivity; the analysis timestamp is multiplied by
        // 1000, so 5 becomes 5000, which treats it as seconds.
        AnalisisDetailActivity.launch((BaseActivity) listener.activity, quote, listener.sourceDescr,
                analysis.getNewsHeadline().getPartner(), identifier.getTfCode(),
                identifier.getArticleId(), listener.story, 1000L * analysis.getTimestamp());
    }

    @Override
    public void onNotFound() {
        // Same extras and steps as the non-analysis branch of PushDialogClickListener, so the
        // story screen receives the same data either way.
        listener.intent.putExtra("com.veldefen.push.source.type", type.getValue());
        listener.intent.putExtra("com.veldefen.push.source.version", version.getValue());
        listener.intent.putExtra("source", listener.sourceName);
        listener.intent.putExtra("sourceDescr", listener.sourceDescr);
        listener.intent.putExtra("alertId", listener.storyId + listener.sourceDescr);
        listener.intent.putExtra("isNewAlert", true);
        listener.intent.putExtra("story", listener.story);
        listener.intent.putExtra("com.veldefen.alert.extra_from_push", true);
        AppNavigation.sharedBundle = null;
        listener.activity.removeDialog(4);
        listener.activity.startActivity(listener.intent);
    }
}
