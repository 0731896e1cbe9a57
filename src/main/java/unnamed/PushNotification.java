package unnamed;

/**
 * One push notification kind offered by the config (a notification element of push): its numeric
 * id, name, source and provider, whether it is on by default and whether the user may configure it.
 * Kept in the config's timed item list and written back by ConfigSerializer.writePush.
 */
public class PushNotification implements TimelineItem {

    public int id;
    public String name;
    public String source;
    public String provider;
    public boolean defaultFlag;
    public boolean configurable;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getProvider() {
        return this.provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public boolean isDefault() {
        return this.defaultFlag;
    }

    public void setDefaultFlag(boolean defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public boolean isConfigurable() {
        return this.configurable;
    }

    public void setConfigurable(boolean configurable) {
        this.configurable = configurable;
    }
}
