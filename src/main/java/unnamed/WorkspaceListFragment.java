/*
 * Quote fragment whose list shows the action menu items built for its quote and chart page; it
 * subscribes itself through getNftaAccess() for the user on resume and removes itself on pause.
 */
package unnamed;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.ExpandState;

import java.util.ArrayList;
import java.util.List;

public class WorkspaceListFragment extends FullQuoteFragment {


    public WorkspaceListFragment(Quote2 component, Workspace quotePage, ExpandState expandState) {
        super(component, quotePage, expandState);
    }

    @Override
    public List getItems() {
        List items = new ArrayList<>();
        ActionMenuBuilder menuBuilder = new ActionMenuBuilder(getActivity());
        menuBuilder.setQuote(quoteData);
        // With no quote, the list stays empty.
        if (quoteData != null)
            items.addAll(menuBuilder.buildItems(chartPage));
        return items;
    }

    @Override
    public void onPause() {
        super.onPause();
        getComponent().getNftaAccess().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getComponent().getNftaAccess().subscribeUser(this, getServices().getUserId());

    }


}
