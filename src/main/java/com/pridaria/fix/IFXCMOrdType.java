package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: FXCMOrdType
 * Adds no mnemonics.
 */
public interface IFXCMOrdType extends ICode
{
}
