package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: FXCMBusinessRejectReason
 * Adds no mnemonics.
 */
public interface IBusinessRejectReason extends ICode, IFixDefs
{
}
