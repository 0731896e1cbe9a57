package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: TradSesMode
 */
public interface ITradSesMode extends ICode
{
}
