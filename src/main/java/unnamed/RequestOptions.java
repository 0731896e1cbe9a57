/*
 * Holds the settings for one request: a sort order, a filter, four string arrays, a label, and
 * strict, flagged and enabled flags. All fields start at Java defaults, so references are null and
 * flags are false. The arrays are stored and returned as given, not copied.
 */
package unnamed;

public class RequestOptions
{
    public SourceSet sortOrder;
    public DefaultNewsTypes filter;
    public boolean strict;
    public String label;
    public String[] fieldsA;
    public String[] fieldsB;
    public String[] fieldsC;
    public String[] fieldsD;
    public boolean flagged;
    public boolean enabled;
    
    public SourceSet getSortOrder() {
        return this.sortOrder;
    }
    
    public DefaultNewsTypes getFilter() {
        return this.filter;
    }
    
    public String[] getFieldsD() {
        return this.fieldsD;
    }
    
    public String[] getFieldsC() {
        return this.fieldsC;
    }
    
    public String[] getFieldsA() {
        return this.fieldsA;
    }
    
    public String[] getFieldsB() {
        return this.fieldsB;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public boolean isStrict() {
        return this.strict;
    }
    
    public boolean isFlagged() {
        return this.flagged;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
    
    /**
     * Most setters return this so calls can be chained, for example new
     * RequestOptions().setFilter(f).setLabel("x").setFieldsA(a). setStrict, setFieldsB, setFieldsC
     * and setFieldsD return nothing, so a chain must stop at them or they must be called as
     * separate statements.
     */
    public RequestOptions setSortOrder(final SourceSet sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }
    
    public RequestOptions setFilter(final DefaultNewsTypes filter) {
        this.filter = filter;
        return this;
    }
    
    public void setStrict(final boolean strict) {
        this.strict = strict;
    }
    
    public RequestOptions setFlagged(final boolean flagged) {
        this.flagged = flagged;
        return this;
    }
    
    public RequestOptions setEnabled(final boolean enabled) {
        this.enabled = enabled;
        return this;
    }
    
    public void setFieldsD(final String[] fieldsD) {
        this.fieldsD = fieldsD;
    }
    
    public void setFieldsC(final String[] fieldsC) {
        this.fieldsC = fieldsC;
    }
    
    public RequestOptions setFieldsA(final String[] fieldsA) {
        this.fieldsA = fieldsA;
        return this;
    }
    
    public void setFieldsB(final String[] fieldsB) {
        this.fieldsB = fieldsB;
    }
    
    public RequestOptions setLabel(final String label) {
        this.label = label;
        return this;
    }
}
