package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Alert template: its id, alert condition type, condition version and condition parameters.
 */
public class AlertTemplateDetails {

    public String alertCondition;
    public int alertConditionVersion;
    public int templateId;
    /**
     * Starts empty only for the no-arg constructor. The full constructor stores the caller's list
     * reference as given, null included.
     */
    public List conditions = new ArrayList<>();

    public AlertTemplateDetails(int templateId, String alertCondition, int alertConditionVersion,
                                List conditions) {
        super();
        this.templateId = templateId;
        this.alertCondition = alertCondition;
        this.alertConditionVersion = alertConditionVersion;
        this.conditions = conditions;
    }

    /**
     * Leaves the condition null, the version and id 0, and the conditions list empty.
     */
    public AlertTemplateDetails() {
        super();
    }

    /**
     * the alert condition type
     *
     * @return alert condition type
     */
    public String getAlertCondition() {
        return alertCondition;
    }

    /**
     * the type version
     *
     * @return the version of alert condition
     */
    public int getAlertConditionVersion() {
        return alertConditionVersion;
    }

    public int getTemplateId() {
        return templateId;
    }

    /**
     * the parameters of the alert condition
     * @return list of condition parameters
     */
    public List getConditions() {
        // Returns the stored list itself, so caller changes show up here. The raw List does not
        // enforce an element type, and there is no setter.
        return conditions;
    }

    /**
     * changes the alert condition of the {@link AlertTemplateDetails} object
     */
    public void setAlertCondition(String alertCondition) {
        this.alertCondition = alertCondition;
    }

    /**
     * changes the version of the {@link AlertTemplateDetails} object
     */
    public void setAlertConditionVersion(int alertConditionVersion) {
        this.alertConditionVersion = alertConditionVersion;
    }

    /**
     * changes the template id of the {@link AlertTemplateDetails} object
     */
    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    @Override
    public String toString() {
        // Conditions are left out of this text.
        return "AlertTemplateDetails [templateId=" + templateId + ", alertCondition=" + alertCondition
                + ", alertConditionVersion=" + alertConditionVersion + "]";
    }

}
