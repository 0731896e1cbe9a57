package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: CxlRejResponseTo
 * Adds no mnemonics.
 */
public interface ICxlRejResponseTo extends ICode
{
}
