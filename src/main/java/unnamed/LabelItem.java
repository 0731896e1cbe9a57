package unnamed;

/**
 * A named push filter that holds a list of values (keywords, or country names). Its label is the
 * filter's name; getValue joins the values for display, e.g. {"oil", "gold"} gives "oil, gold".
 */
public class LabelItem extends LabeledEntry {

    public String[] values;

    public LabelItem(int id, String name) {
        super(id, name);
    }

    public String[] getValues() {
        return this.values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    /**
     * Returns an empty string while no values are set.
     */
    public String getValue() {
        if (this.values == null) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.values.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(this.values[i]);
        }
        return sb.toString();
    }
}
