package unnamed;

/**
 * Builds a SymbolDescriptor from order details and keeps a name as tag.
 */
public class TaggedTask extends SymbolDescriptor {
    public final String tag;
    public TaggedTask(OrderDetails orderDetails, String tag) {
        super(orderDetails, tag);
        this.tag = orderDetails.getName();
    }
}
