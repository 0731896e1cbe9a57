/*
 * Shows a boolean value as text looked up by a true or false alert key.
 */
package unnamed;

public class BooleanAlertRow extends NamedValue {
    public BooleanAlertRow(String name, Boolean value) {
        super(name, value);
    }

    @Override
    public String valueText() {
        return StudyServices.getStrings().getText(((Boolean) value) ? "alert.trueText" : "alert.falseText");
    }
}
