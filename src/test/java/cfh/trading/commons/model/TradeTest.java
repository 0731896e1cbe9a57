/*
 * Checks the natural ordering of Trade by sorting five trades with Arrays.sort and comparing the
 * result with a fixed expected order. The trades differ only in trade date, trade type and
 * execution time, so the assertion shows how these three keys rank against each other.
 */
package cfh.trading.commons.model;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

public class TradeTest {

    /**
     * Sets only the fields the ordering in this test varies, plus an id; the type is stored
     * through its numeric code.
     */
    private static Trade trade(int id, long tradeDate, Trade.TradeType type, long executionTime) {
        Trade trade = new Trade();
        trade.setId(id);
        trade.setTradeDate(tradeDate);
        trade.setTradeTypeId(type.getCode());
        trade.setExecutionTime(executionTime);
        return trade;
    }

    @Test
    public void tradesSortByDateThenRolloversThenExecutionTime() {
        Trade online = trade(1, 100, Trade.TradeType.ONLINE_TRADE, 9);
        Trade closeRollover = trade(2, 100, Trade.TradeType.CLOSE_ROLLOVER, 10);
        Trade openRollover = trade(3, 100, Trade.TradeType.OPEN_ROLLOVER, 8);
        Trade laterOnline = trade(4, 100, Trade.TradeType.ONLINE_TRADE, 11);
        Trade previousDay = trade(5, 99, Trade.TradeType.ONLINE_TRADE, 50);

        // The input starts out of order, so a sort that did nothing would fail the assertion.
        Trade[] trades = {laterOnline, online, openRollover, previousDay, closeRollover};
        Arrays.sort(trades);

        // Date 99 sorts before date 100. The close rollover at time 10 sorts before the open
        // rollover at time 8, so the rollover kind outranks execution time. The online trades then
        // follow by execution time, 9 before 11.
        assertArrayEquals(new Trade[]{previousDay, closeRollover, openRollover, online, laterOnline}, trades);
    }
}
