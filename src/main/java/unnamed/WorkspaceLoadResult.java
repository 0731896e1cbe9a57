/*
 * Pairs a workspace model, exposed as the key, with a map of values; both references are final.
 */
package unnamed;

import java.util.Map;

public class WorkspaceLoadResult {

    public final WorkspaceModel key;
    public final Map values;

    public WorkspaceLoadResult(WorkspaceModel model, Map values) {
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
