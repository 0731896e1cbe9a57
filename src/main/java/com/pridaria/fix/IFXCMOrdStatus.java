package com.pridaria.fix;

import com.pridaria.entity.IStatus;

/**
 * FIX enumerated constant pattern interface: FXCMOrdStatus
 * Adds no constants to the base interface IStatus.
 */
public interface IFXCMOrdStatus extends IStatus
{
}
