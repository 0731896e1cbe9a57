package unnamed;

/**
 * A tutorial video of the tutorials tree, as CategoryXmlReader reads a "video" element: exchange holds its
 * thumbnail, symbol its YouTube id, currency its Vimeo id and name its link. It reports itself expandable
 * whatever its contents.
 */
public class TutorialVideo extends TreeNode {

    public String exchange;
    public String symbol;
    public String name;
    public String currency;
    public TreeNode parent;

    @Override
    public boolean isExpandable() {
        return true;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public String getName() {
        return this.name;
    }

    public String getExchange() {
        return this.exchange;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExchange(String exchangle) {
        this.exchange = exchangle;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

}
