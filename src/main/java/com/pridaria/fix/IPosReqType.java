package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: PosReqType
 */
public interface IPosReqType extends ICode
{
}
