/*
 * Timing interval codes that give an integer code, compute durations and truncate timestamps.
 */
package com.pridaria.fix;

import com.pridaria.entity.ICode;

public interface IFXCMTimingInterval extends ICode
{
    public long getDuration(UTCTimestamp pTimestamp);
    
    public int getIntCode();
    
    public UTCTimestamp truncate(UTCTimestamp pTimestamp);
}
