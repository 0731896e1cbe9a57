package unnamed;

/**
 * The symbol that a workspace's search opens with: the searchSymbol attribute of a workspace's
 * symbol element, read by WorkspaceConfigParser and written back by ConfigSerializer.
 */
public class SearchSymbol {

    private final String name;

    public SearchSymbol(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
