package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: TimeInForce
 */
public interface ITimeInForce extends ICode
{
}
