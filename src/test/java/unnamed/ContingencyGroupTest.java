/*
 * Adds order ids to a ContingencyGroup in several calls and checks that each id is kept once, in
 * the order it was first added, alongside the contingent type.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.veldefen.trade.commons.order.OrderContingentType;

import java.util.Arrays;

import org.junit.Test;

public class ContingencyGroupTest {

    @Test
    public void eachContingencyIdIsKeptOnceInFirstSeenOrder() {
        ContingencyGroup group = new ContingencyGroup();
        group.setContingentType(OrderContingentType.OCO);
        group.addContingencyOrderIds(Arrays.asList("2", "1"));
        // "1" was already added by the first call, so only "3" is new.
        group.addContingencyOrderIds(Arrays.asList("1", "3"));
        // A null list is accepted and adds nothing.
        group.addContingencyOrderIds(null);

        assertEquals(Arrays.asList("2", "1", "3"), group.getOrderIds());
        assertEquals(OrderContingentType.OCO, group.getContingentType());
    }
}
