package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: OrdRejReason
 */
public interface IOrdRejReason extends ICode
{
}
