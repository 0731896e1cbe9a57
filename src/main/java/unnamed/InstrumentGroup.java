/*
 * Named group of ItemSet entries that can be turned on or off. The list starts empty and grows
 * through addItem. getItems returns the live list, so changes made through it show up in the
 * group. The name starts null and the group starts disabled.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class InstrumentGroup
{
    public String name;
    public boolean enabled;
    public List items;
    
    public InstrumentGroup() {
        this.items = new ArrayList();
    }
    
    public void addItem(final ItemSet tickerInfoModel) {
        this.items.add(tickerInfoModel);
    }
    
    public String getName() {
        return this.name;
    }
    
    public List getItems() {
        return this.items;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
