/*
 * Keeps two live item lists and a sized controller on top of a study collector. The getters return
 * the lists themselves, not copies, so every caller shares them. findUnlinkedItem returns the
 * first series item with a null short name, or null if there is none.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class OrderItemsHolder extends StudyCollector
{
    public final List items;
    public final List extraItems;
    public final Sized controller;
    
    public OrderItemsHolder(MarketDataManager dataManager, Sized controller)
    {
        super(dataManager);
        this.controller = controller;
        this.items = new ArrayList();
        this.extraItems = new ArrayList();
    }
    
    public final ChartSeriesDefinition findUnlinkedItem()
    {
        for (int i = 0; i < items.size(); i++) {
            ChartSeriesDefinition s = (ChartSeriesDefinition)items.get(i);
            if (s.getShortName() == null){
                return s;
            }
        }
        return null;
    }
    
    public final List getItems() 
    {
        return this.items;
    }
    
    public final List getExtraItems() 
    {
        return this.extraItems;
    }
}
