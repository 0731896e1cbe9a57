package unnamed;

/**
 * One alert template as the alerts server sends it back (the template details response, type 66):
 * its information and its details. The fields sit under the keys that UserAlertRequest writes a
 * template under: 2 the template id, 3 name, 4 description, 5 path, 6 the encoded condition and 7
 * its version. Template lists (PriceLadder) carry the ids apart and records with keys 3 to 5.
 */
public class TemplateChangeEvent {

    public final int requestId;
    public final AlertTemplateInformation info;
    public final AlertTemplateDetails details;

    public TemplateChangeEvent(int requestId, MapObject data) {
        this.requestId = requestId;
        int templateId = data.getInt(2, 0);
        this.info = create(templateId, data);
        this.details = new AlertTemplateDetails();
        this.details.setTemplateId(templateId);
        this.details.setAlertCondition(data.getString(6));
        this.details.setAlertConditionVersion(data.getInt(7, 0));
    }

    /**
     * The information of the template with the given id, from record keys 3 (name), 4
     * (description) and 5 (path).
     */
    public static AlertTemplateInformation create(int templateId, MapObject record) {
        return new AlertTemplateInformation(templateId, record.getString(3), record.getString(4), record.getString(5));
    }

    public AlertTemplateInformation getId() {
        return info;
    }

    public AlertTemplateDetails getCondition() {
        return details;
    }
}
