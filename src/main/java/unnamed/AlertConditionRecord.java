/*
 * Holds an alert condition with a label and a creation timestamp in milliseconds, stored as a
 * double. copy produces a record with the same timestamp and a cloned condition.
 */
package unnamed;

public class AlertConditionRecord 
{
    /**
     * The -1 default is overwritten at once by the constructor with the current time.
     */
    public double timestamp = -1;
    public AlertConditionBase data = null;
    public String label = "";
    public AlertConditionRecord()
    {
       setTimestamp(System.currentTimeMillis());
    }
    
    /**
     * Keeps the original timestamp rather than the copy's creation time; data must be non-null for
     * clone to work.
     */
    public AlertConditionRecord copy()
    {
        AlertConditionRecord tr = new AlertConditionRecord();
        tr.setTimestamp(getTimestamp());
        tr.data = (AlertConditionBase)data.clone();
        tr.setLabel(label);
        return tr;
    }

    public AlertConditionBase getData() {
        return data;
    }

    public String getLabel() {
        return label;
    }

    public double getTimestamp() {
        return timestamp;
    }
    
    public void setData(AlertConditionBase data)
    {
        this.data = data;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }
    
    
}
