package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: TradSesStatusRejReason
 */
public interface ITradSesStatusRejReason extends ICode
{
}
