/*
 * A chart line bound to a ChartOrder, kept in transient fields with a derived side j, a trigger
 * price k and a confirmation flag l. E0 attaches the order, sets the mY of x0 and x1 to its price,
 * runs x0() to derive j and k from the parent order or position, and picks a colour by order kind.
 * While dragging, A checks w0 first; when the move is refused, the line is pinned at k instead. H0
 * writes the line's price back into the order, and h calls it once l is set.
 */
package org.achartengine.model;

import android.graphics.Color;

import com.veldefen.common.trading.NDChartOrderSide;

import unnamed.AppGlobals;
import unnamed.ChartOrder;
import unnamed.ChartPosition;
import unnamed.ChartStyle;
import unnamed.TradingUtils;

public class LineTradingOrder extends Line
{
    private static final long serialVersionUID = -2346957820712320067L;

    /**
     * orderHash, which is not transient, keeps order.hashCode() from the last E0.
     */
    public transient ChartOrder            i;
    public transient boolean               l            = false;

    /**
     * Side of the parent order or position, null when there is no parent; only x0() assigns it.
     */
    public transient NDChartOrderSide j;
    /**
     * Trigger price, set by x0() or directly by C0.
     */
    public transient double                k;

    private int                            orderHash;

    @Override
    public void A(double mX, double mY)
    {
        // A refused move still reaches super.A, but with k as the y value.
        if (w0( mX, mY ))
        {
            super.A( mX, mY );
        }
        else
        {
            if (j != null)
            {
                super.A( mX, k );
            }
        }
    }

    public boolean A0()
    {
        return l;
    }

    public LineTradingOrder()
    {

    }

    public boolean B0()
    {
        // Needs E0 to have run first, because i is used without a null check.
        return i.getParentOrder() != null ||
                i.getParentPosition() != null;
    }

    public void C0(double triggerPrice)
    {
        this.k = triggerPrice;
    }

    public void D0(boolean confirmed)
    {
        this.l = confirmed;
    }

    public void E0(ChartOrder order)
    {
        this.i = order;
        this.orderHash = order.hashCode();
        // Prices are copied to the points only when x0 is non-null; x0() must run after i is set
        // because it reads i's parents and scale.
        if (x0 != null)
        {
            x0.mY = order.getPrice();
            x1.mY = order.getPrice();
        }

        x0();

        ChartStyle cs = AppGlobals.getConfig();
        // Limit or stop orders use the gradient start when take profit (checked first), the
        // gradient end when stop loss, and getSizeConfigG otherwise. Any other order uses the
        // fixed colour.
        m0((order.isLimit() || order.isStop()) ? order.isTakeProfit() ? cs.getGradientStart() :
                (order.isStopLoss() ? cs.getGradientEnd() : cs.getSizeConfigG()) : Color
                .parseColor( "#ff88ff88" ));
    }

    public void F0(double orderPrice)
    {
        // Order price and both point y values change together, so the order and the drawn line
        // stay at the same price.
        i.setPrice( orderPrice );
        x0.mY = orderPrice;
        x1.mY = orderPrice;
    }

    public void G0()
    {
        // Only orders with a parent are resynced from the order's price, tmpx included when
        // present; x0() then recomputes j and k from the current parent.
        if (i.getParentOrder() != null ||
                i.getParentPosition() != null)
        {
            double orderPrice = i.getPrice();
            x0.mY = orderPrice;
            x1.mY = orderPrice;
            if (tmpx != null)
                tmpx.mY = orderPrice;
            x0();
        }
    }

    public void H0()
    {
        if (this.i.getParentOrder() == null &&
                this.i.getParentPosition() == null)
        {

            // A standalone order's price is formatted with TradingUtils for the scale's decimal
            // count and parsed back; if parsing fails, the trace is printed and the raw y is used.
            // Orders with a parent take the raw y directly.
            try
            {
                this.i.setPrice( Double.valueOf(
                        TradingUtils.getDecimalFormat(
                                i.getScale().getDecimals() ).format(
                                x0.mY ) ) );
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();

                this.i.setPrice( x0.mY );
            }
        }
        else
        {
            double position_y = x0.mY;
            this.i.setPrice( position_y );
        }
    }

    @Override
    public boolean a0()
    {
        return true;
    }

    @Override
    public void h(boolean value)
    {
        // super.h runs first; H0 copies the line's y into the order only while l is true.
        super.h( value );
        if (l)
        {
            H0();

        }
    }

    @Override
    public String toString()
    {
        return super.toString() + " ";
    }

    @Override
    public Line w()
    {
        return z( new LineTradingOrder() );
    }

    // Keeps an attached order on the allowed side of its trigger price while dragging
    public final boolean w0(double mX, double mY)
    {
        // Any move is accepted when there is no parent side or d is false. A BUY stop loss needs k
        // >= mY and a BUY take profit k <= mY, reversed for SELL. For example, a BUY parent at
        // 1.2000 with 4 decimals gives stop-loss k 1.1999, so mY 1.1950 passes and 1.2050 is
        // refused. An order with a parent that is neither stop loss nor take profit is always
        // refused.
        if (j == null || !d)
            return true;

        if (this.j == NDChartOrderSide.BUY)
        {
            if (i.isStopLoss() && k >= mY)
                return true;
            if (i.isTakeProfit() && k <= mY)
                return true;
        }

        if (this.j == NDChartOrderSide.SELL)
        {
            if (i.isStopLoss() && k <= mY)
                return true;
            if (i.isTakeProfit() && k >= mY)
                return true;
        }

        return false;
    }

    // Derives the side and trigger price from the parent order or position, one price step away
    public void x0()
    {
        ChartOrder order_parent = i.getParentOrder();
        ChartPosition position_parent = i.getParentPosition();

        double base_price = 0;
        j = null;

        if (order_parent != null)
        {
            j = order_parent.getSide();
            base_price = order_parent.getPrice();
        }
        else if (position_parent != null)
        {
            j = position_parent.getSide();
            base_price = position_parent.getOpenPrice();
        }

        // One unit of the last decimal place: 5 decimals gives 0.00001, and 0 decimals gives 1.
        double delta = Math.pow( 10, -i.getScale().getDecimals() );

        // k resets on each call, so it stays 0 with no parent or when the order is neither stop
        // loss nor take profit.
        k = 0;

        // A BUY stop loss sits one step below the parent price and a take profit one step above;
        // SELL reverses this. For example, a SELL position opened at 100.50 with 2 decimals gives
        // a stop-loss k of 100.51.
        if (this.j == NDChartOrderSide.BUY)
        {
            if (i.isStopLoss())
                k = base_price - delta;
            else if (i.isTakeProfit())
                k = base_price + delta;
        }

        if (this.j == NDChartOrderSide.SELL)
        {
            if (i.isStopLoss())
                k = base_price + delta;
            else if (i.isTakeProfit())
                k = base_price - delta;
        }
    }

    public ChartOrder y0()
    {
        return i;
    }

    public int z0()
    {
        // Hash taken at the last E0; this class does not recompute it afterwards.
        return orderHash;
    }

}
