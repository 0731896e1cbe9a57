/*
 * Builds purchase flags and refuses to build unless withPendingPurchases was called first.
 */
package unnamed;

public final class PurchaseBuilder{

    public boolean pendingEnabled;

    public PurchaseBuilder(BuilderOptions options){}

    /**
     * Returns this so the call can be chained into build.
     */
    public final PurchaseBuilder withPendingPurchases(){
        pendingEnabled = true;
        return this;
    }

    public final FlagsHolder build(){
        if(!pendingEnabled){
            throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
        }
        return new FlagsHolder(true, false, null);
    }
}
