package unnamed;

/**
 * One alert template as the template lists and the save requests hold it: its information (id,
 * name, description, path) and details (encoded condition and version), whether it is the user's
 * default template, and the share and e-mail choices made when it is saved.
 */
public class ClientInfo {

    public AlertTemplateInformation info;
    public AlertTemplateDetails details;
    public boolean defaultTemplate;
    public boolean shared;
    public boolean sendEmail;

    public ClientInfo() {
    }

    public ClientInfo(AlertTemplateInformation info, AlertTemplateDetails details) {
        this.info = info;
        this.details = details;
    }

    public AlertTemplateInformation getTemplateInfo() {
        return this.info;
    }

    public AlertTemplateDetails getTemplateDetails() {
        return this.details;
    }

    public void setInfo(AlertTemplateInformation info) {
        this.info = info;
    }

    public void setDetails(AlertTemplateDetails details) {
        this.details = details;
    }

    public boolean isDefaultTemplate() {
        return this.defaultTemplate;
    }

    public void setDefaultTemplate(boolean defaultTemplate) {
        this.defaultTemplate = defaultTemplate;
    }

    public boolean isShared() {
        return this.shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isSendEmail() {
        return this.sendEmail;
    }

    public void setSendEmail(boolean sendEmail) {
        this.sendEmail = sendEmail;
    }
}
