/*
 * Builds the menu items for a quote fragment: chart actions from an ActionMenuBuilder when quote
 * data is present, followed by one item labelled and grouped as Feed.
 */
package unnamed;

import android.view.View;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.ExpandState;

import java.util.ArrayList;
import java.util.List;

public class FeedMenuFactory extends FullQuoteFragment {

    public FeedMenuFactory(Quote2 instrument, Workspace workspace, ExpandState expandState) {
        super(instrument, workspace, expandState);
    }

    @Override
    public List getItems() {
        List result = new ArrayList();

        // An anonymous subclass with an empty body. It is built with the current activity and
        // given the quote before buildItems runs.
        ActionMenuBuilder menuSetupFactory = new ActionMenuBuilder(this.getActivity()) {
        };

        menuSetupFactory.setQuote(this.quoteData);

        // With no quote data the chart actions are skipped, and the list holds only the Feed item.
        if (this.quoteData != null) {
            List chartMenu = menuSetupFactory.buildItems(this.chartPage);

            result.addAll(chartMenu);
        }


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        MenuItemModel dataModel = new MenuItemModel("Feed", listener);
        dataModel.setGroup("Feed");
        result.add(dataModel);

        return result;
    }

}
