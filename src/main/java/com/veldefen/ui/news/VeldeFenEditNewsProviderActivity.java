/*
 * Provider editor whose save task, after the base task's background work, also reloads the
 * application's news sources on the same worker.
 */
package com.veldefen.ui.news;

import com.veldefen.ui.BaseApplication;

import java.io.IOException;
import java.util.Map;

import unnamed.NewsProviderSaveTask;
import unnamed.Startable;
import unnamed.ValuePair;

public class VeldeFenEditNewsProviderActivity extends EditNewsProviderActivity {
    @Override
    public NewsProviderSaveTask startSaveTask(ValuePair saveBundle, Runnable onComplete) {
        int saveId = (Integer) saveBundle.getFirst();
        @SuppressWarnings("unchecked")
        Map<String, Boolean> sourceMap = (Map<String, Boolean>) saveBundle.getSecond();
        return new NewsProviderSaveTask(this, saveId, sourceMap, onComplete) {
            @Override
            public Void runInBackground(Startable worker) throws IOException {
                // The base work runs first and its result is returned unchanged; the reload is
                // reached only if that work does not throw.
                Void result = super.runInBackground(worker);
                ((BaseApplication) getBaseApplication()).reloadNewsSources(worker);
                return result;
            }
        };
    }
}
