package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: CxlRejReason
 * Adds no mnemonics.
 */
public interface ICxlRejReason extends ICode
{
}
