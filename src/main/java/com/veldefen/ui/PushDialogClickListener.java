/*
 * Handles the read-story button of a news push dialog. For analysis sources, the story id is a
 * JSON object holding a tf code and an article id; the click fetches that analysis, and
 * AnalysisPushCallback then opens it or falls back to the story screen. Any other source starts
 * the story screen at once with the source, story and alert extras. AnalysisPushCallback reads the
 * public fields of this listener.
 */
package com.veldefen.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.veldefen.swsapi.PushSource;
import com.veldefen.swsapi.PushSourceType;
import com.veldefen.swsapi.PushSourceVersion;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppNavigation;
import unnamed.AnalysisIdentifier;

public class PushDialogClickListener implements DialogInterface.OnClickListener {
    public final PushSource source;
    public final String storyId;
    public final Activity activity;
    public final String sourceDescr;
    public final String story;
    public final Intent intent;
    public final String sourceName;

    public PushDialogClickListener(final PushSource source, final String storyId, final Activity activity, final String sourceDescr, final String story, final Intent intent, final String sourceName) {
        this.source = source;
        this.storyId = storyId;
        this.activity = activity;
        this.sourceDescr = sourceDescr;
        this.story = story;
        this.intent = intent;
        this.sourceName = sourceName;
    }

    @Override
    public void onClick(final DialogInterface dialog, int s) {
        JSONObject json = null;
        // The shared bundle is cleared on every click, before the source version is checked.
        AppNavigation.sharedBundle = null;
        final PushSourceType srcType = source.getType();
        final PushSourceVersion srcVer = source.getVersion();

        // If the JSON does not parse, or either id is -1, the click opens nothing.
        if (srcVer == PushSourceVersion.ANALYSES) {
            try {
                json = new JSONObject(storyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json != null) {
                AnalysisIdentifier storyIdentifier = new AnalysisIdentifier(json);
                if (storyIdentifier.getArticleId() != -1 && storyIdentifier.getTfCode() != -1) {
                    AbstractBaseApplication.openAnalysisDetail(activity, storyIdentifier.getTfCode(),
                            storyIdentifier.getArticleId(), sourceDescr, story,
                            new AnalysisPushCallback(this, storyIdentifier, srcType, srcVer));
                }
            }
        }
        else {
            intent.putExtra("com.veldefen.push.source.type", srcType.getValue());
            intent.putExtra("com.veldefen.push.source.version", srcVer.getValue());
            intent.putExtra("source", sourceName);
            intent.putExtra("sourceDescr", sourceDescr);
            // The story id and the descriptor are joined with no separator; for example, "42" and
            // "src" give "42src".
            intent.putExtra("alertId", storyId + sourceDescr);
            intent.putExtra("isNewAlert", true);
            intent.putExtra("story", story);
            intent.putExtra("com.veldefen.alert.extra_from_push", true);
            AppNavigation.sharedBundle = null;
            activity.removeDialog(4);
            activity.startActivity(intent);
        }
    }
}
