package com.pridaria.fix;

import com.pridaria.entity.IStatus;

/**
 * FIX enumerated constant pattern interface: TradSesStatus
 */
public interface ITradSesStatus extends IStatus
{
}
