package unnamed;

import java.util.Map;

/**
 * Pairs a workspace model with a values map. The map reference is stored as given.
 */
public class Bundle2 {

    public final WorkspaceModel key;
    public final Map values;

    public Bundle2(WorkspaceModel model, Map values) {
        this.key = model;
        this.values = values;
    }

    public Map getValues() {
        return values;
    }

    public WorkspaceModel getKey() {
        return key;
    }
}
