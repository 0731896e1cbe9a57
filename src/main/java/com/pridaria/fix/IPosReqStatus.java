package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: PosReqStatus
 */
public interface IPosReqStatus extends ICode
{
}
