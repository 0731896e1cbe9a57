/*
 * Adds an integer lifetime value to an execution report, which can be set directly or parsed from
 * text.
 */
package com.pridaria.messaging.util.fix;

import com.pridaria.fix.trade.ExecutionReport;

/**
 * Extends ExecutionReport to add some FXCM peculiar tags.
 */
public class ExecutionReportEx extends ExecutionReport
{
    protected int mLifeTime;

    public void setLifeTime(int val)
    {
        mLifeTime = val;
    }

    public void setLifeTime(String val)
    {
        // A null or unparsable string leaves the earlier lifetime unchanged, and the parse error
        // is swallowed.
        if (val != null)
        {
            try
            {
                mLifeTime = Integer.parseInt(val);
            }
            catch (Exception e)
            {
            }
        }
    }

    public int getLifeTime()
    {
        return mLifeTime;
    }

}
