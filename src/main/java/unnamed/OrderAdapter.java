/*
 * Presents an AnalysisDetail as AccountCredentials. Each credential getter reads a field of the
 * wrapped detail or of its news headline: the account id comes from the headline text, the
 * password from the id, the server name from the partner, and the token from the trend. Equality
 * and hashing delegate to the wrapped detail.
 */
package unnamed;

import java.util.Objects;

public class OrderAdapter implements AccountCredentials {

    public final AnalysisDetail order;

    public OrderAdapter(AnalysisDetail order) {
        this.order = order;
    }

    @Override
    public String getAccountId() {
        return order.getNewsHeadline().getHeadline();
    }

    @Override
    public String getPassword() {
        return order.getId();
    }

    @Override
    public String getServerName() {
        return order.getNewsHeadline().getPartner();
    }

    @Override
    public String getToken() {
        return order.getNewsHeadline().getTrend();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // an OrderAdapter.
        if (o == null || getClass() != o.getClass()) return false;
        OrderAdapter that = (OrderAdapter) o;
        return Objects.equals(order, that.order);
    }

    @Override
    public long getExpiryTime() {
        // Multiplies by a long literal so the product is computed as a long. For example,
        // 1,700,000,000 becomes 1,700,000,000,000 without int overflow.
        return order.getTimestamp() * 1000L;
    }

    @Override
    public int hashCode() {
        return Objects.hash(order);
    }
}
