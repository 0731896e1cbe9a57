package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: PosReqResult
 */
public interface IPosReqResult extends ICode
{
}
