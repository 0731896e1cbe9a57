package com.pridaria.fix;

import com.pridaria.entity.IStatus;

/**
 * FIX enumerated constant pattern interface: OrdStatus
 */
public interface IOrdStatus extends IStatus
{
}
