package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: Side
 */
public interface ISide extends ICode
{
}
