package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A "category" of the config's purchase_items: a purchase type and the features it unlocks.
 */
public class PurchaseCategory {

    public final String type;
    public List<String> features = new ArrayList<String>();

    public PurchaseCategory(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public List<String> getFeatures() {
        return features;
    }

    public void setFeatures(List<String> features) {
        this.features = features;
    }

    @Override
    public String toString() {
        return type + " " + features;
    }
}
