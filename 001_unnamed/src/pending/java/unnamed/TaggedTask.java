package unnamed;

/**
 * Builds a SymbolInfo2 from order details and keeps a name as tag.
 */
public class TaggedTask extends SymbolInfo2 {
    public final String tag;
    public TaggedTask(OrderDetails orderDetails, String tag) {
        super(orderDetails, tag);
        this.tag = orderDetails.getName();
    }
}
