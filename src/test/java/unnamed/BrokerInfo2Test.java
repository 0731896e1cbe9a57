/*
 * Checks how BrokerInfo2 resolves a user group by name: findOrCreateAccount returns a new
 * BrokerAccount copied from the corporate group for an unknown name, while findAccount only looks
 * up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The user groups of the config: a group the config does not name is made from the "corporate" group. */
public class BrokerInfo2Test {

    @Test
    public void anUnknownGroupIsACopyOfTheCorporateGroupUnderItsOwnName() {
        BrokerInfo2 groups = new BrokerInfo2();
        BrokerAccount corporate = new BrokerAccount(null);
        corporate.setConfigUrl("https://config.example/corporate.xml");
        corporate.setShowAds(2);
        groups.addAccount(corporate);

        BrokerAccount gold = groups.findOrCreateAccount("Gold");

        assertNotSame(corporate, gold);
        assertEquals("Gold", gold.getAccountType());
        assertEquals("https://config.example/corporate.xml", gold.getConfigUrl());
        assertEquals(2, gold.isShowAds());
        assertSame(gold, groups.findAccount("gold"));
        assertSame(corporate, groups.findOrCreateAccount("www.Corporate.com"));
        assertNull(groups.findAccount("silver"));
    }
}
