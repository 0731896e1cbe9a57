package unnamed;

/**
 * One source of a news series' default sources (a source element inside a language): the source
 * id, the type it is listed under and its countries.
 */
public class ConfigEntry {

    public String id;
    public String type;
    public String countries;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCountries() {
        return this.countries;
    }

    public void setCountries(String countries) {
        this.countries = countries;
    }
}
