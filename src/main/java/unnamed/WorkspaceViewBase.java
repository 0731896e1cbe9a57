/*
 * Adapts the global search screen into a workspace picker. It hides the results spinner, the
 * hidden-instruments text and the notification icon, turns off result filtering and long clicks,
 * and routes both instrument clicks and workspace actions into openWorkspace, which subclasses
 * implement.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloSpinner;

public abstract class WorkspaceViewBase  extends GlobalSearchFragment {

    public WorkspaceViewBase(Context context, AbstractBaseApplication application, Workspace item) {

        super(context, item, false, false);
        // Stores the application in the inherited app field.
        app = application;
    }

    @Override
    public void setupActionSpinner(View v) {
        ((HoloSpinner) v.findViewById(R.id.results_spinner)).setVisibility(View.GONE);
    }
    @Override
    public void styleTitle(View v) {
        ((TextView) v.findViewById(R.id.text_hidden_instruments)).setVisibility(View.GONE);
    }
    @Override
    public void setupIconButton(View v) {
        ((ImageView) v.findViewById(R.id.notification_imageView)).setVisibility(View.GONE);
    }

    @Override
    public void setResultsFiltered(boolean filtered) {
        // Always passes false, whatever the caller asks for.
        super.setResultsFiltered(false);
    }

    @Override
    public void onInstrumentClick(InstrumentSearchResult instumentInfo, View view, Integer position) {
        // A group row loads its owner's search page only while the query has non-blank text; a
        // group with a blank query, or a placeholder row, does nothing.
        if (instumentInfo.isGroup() && !StringUtils3.isBlank(query)) {
            loadSearchPage(instumentInfo.owner);
        }
        else if(!instumentInfo.isGroup() && !instumentInfo.isPlaceholder()) {
            openWorkspace(instumentInfo.symbol, instumentInfo.market, instumentInfo.name);
        }
    }

    @Override
    public AdapterView.OnItemLongClickListener createLongClickListener() {
        // Returning null leaves these rows with no long-click handling.
        return null;
    }

    @Override
    public void onWorkspaceAction(Quote2 workspaceQuote, android.view.View view1, boolean isMarket) {
        WorkspaceInstrument basicQuote = workspaceQuote.getBasicQuote();
        // Uses the basic quote's symbol, market and name, the same three values an instrument
        // click passes.
        openWorkspace(basicQuote.getSymbol(), basicQuote.getMarket(), basicQuote.getName());
    }

    public abstract void openWorkspace(String symbol, String market, String name);
}
