package unnamed;

/**
 * Tree node holding an instrument's exchange, symbol, name and currency. It reports itself
 * expandable whatever its contents.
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
