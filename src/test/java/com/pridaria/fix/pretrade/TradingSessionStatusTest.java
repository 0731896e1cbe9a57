/*
 * Builds a trading session status message (35=h) by hand, parses it through FixObjectFactory into
 * the inner status class, and reads its parameters and securities. The other tests use the
 * TradingSessionStatus class of this package directly: one fills server parameters through
 * DBParamUtil, and one copies the class with TradingSessionStatusAdj to check the reported server
 * time zone.
 */
package com.pridaria.fix.pretrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pridaria.fix.FixObjectFactory;
import com.pridaria.fix.Parameter;
import com.pridaria.fix.TradSesStatusFactory;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.util.DBParamUtil;
import com.pridaria.messaging.util.UniversalMessageFactory;
import com.pridaria.messaging.util.fix.TradingSessionStatusAdj;

import org.junit.Test;

/** The trading session status (35=h): its parameters and securities, and the server parameters applied to it. */
public class TradingSessionStatusTest {

    private final UniversalMessageFactory factory = new UniversalMessageFactory();

    /**
     * The status message is session "FXCM" with status 2. It holds one parameter group, which
     * pairs a name in 9017 with a value in 9018, and one security group for EUR/USD.
     */
    private IMessage statusMessage() {
        IMessage message = factory.createMessage("SID-1", "h");
        message.setValue("336", "FXCM");
        // The test below shows that status 2 parses to OPEN.
        message.setValue("340", 2);
        IFieldGroupList params = factory.createFieldGroupList();
        IFieldGroup param = factory.createFieldGroup();
        param.setValue("9017", "NON_CHANGED_VALUE");
        param.setValue("9018", "#");
        params.put(param);
        message.setValue("9016", params);
        IFieldGroupList securities = factory.createFieldGroupList();
        IFieldGroup security = factory.createFieldGroup();
        security.setValue("55", "EUR/USD");
        security.setValue("9000", 1);
        security.setValue("9001", 5);
        security.setValue("9002", 0.0001);
        security.setValue("15", "EUR");
        security.setValue("561", 1000.0);
        // Together with the values above, this group yields a security whose precision is 5, whose
        // currency is EUR and for which isForex is true.
        security.setValue("460", 4);
        securities.put(security);
        message.setValue("146", securities);
        return message;
    }

    @Test
    public void statusMessageGivesParametersAndSecurities() throws Exception {
        // The class is named in full because this package has its own class with the same simple
        // name.
        com.pridaria.fix.pretrade.inner.TradingSessionStatus status =
                (com.pridaria.fix.pretrade.inner.TradingSessionStatus) FixObjectFactory.toObject(statusMessage());
        assertSame(TradSesStatusFactory.OPEN, status.getTradSesStatus());
        assertEquals("FXCM", status.getTradingSessionID());
        // the inner status takes its "no change" marker from the parameters
        assertEquals("#", status.getNonChangedValue());
        TradingSecurity eurUsd = status.getSecurity("EUR/USD");
        assertEquals(5, eurUsd.getFXCMSymPrecision());
        assertEquals("EUR", eurUsd.getCurrency());
        assertTrue(eurUsd.isForex());
        // A symbol absent from the security list gives null.
        assertNull(status.getSecurity("USD/JPY"));
    }

    @Test
    public void serverParametersSetMarketStateAndUnknownOnesAreRefused() {
        TradingSessionStatus status = new TradingSessionStatus();
        // fill returns true for a known parameter name, and "N" for MARKET_OPEN sets the state to
        // CLOSED.
        assertTrue(DBParamUtil.fill(status, "MARKET_OPEN", "N"));
        assertSame(TradSesStatusFactory.CLOSED, status.getTradSesStatus());
        // An unknown name is refused with false, and nothing is stored under it.
        assertEquals(false, DBParamUtil.fill(status, "NO_SUCH_PARAMETER", "1"));
        assertNull(status.getParameterValue("NO_SUCH_PARAMETER"));
    }

    @Test
    public void copyOfAStatusWithUtcServerTimesHasZeroOffset() {
        TradingSessionStatus status = new TradingSessionStatus();
        // With SERVER_TIME_UTC set to "UTC", the copy reports an offset of 0, even though the
        // source says EST at -5.
        status.setParameter(new Parameter("SERVER_TIME_UTC", "UTC"));
        status.setFXCMServerTimeZoneName("EST");
        status.setFXCMServerTimeZone(-5);
        assertEquals(0, new TradingSessionStatusAdj(status).getFXCMServerTimeZone());
    }
}
