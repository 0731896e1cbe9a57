/*
 * Builds the menu entries for a chart panel: the base builder's items, then a common entry, an
 * optional context entry, and a footer entry last.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

public class ActionMenuBuilder extends BaseMenuBuilder {

    public ActionMenuBuilder(FragmentActivity context) {
        super(context);
    }

    public List buildItems(ChartFragment chartPanel) {
        List<MenuItemModel> items = createItems(chartPanel);

        items.add(createCommonItem());
        // The context entry is left out when the base builder returns null for this panel.
        MenuItemModel chartItem = createContextItem(chartPanel);
        if (chartItem != null)
            items.add(chartItem);

        items.add(createFooterItem());

        return items;
    }
}
