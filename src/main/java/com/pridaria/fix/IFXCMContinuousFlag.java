package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: FXCMContinuousFlag
 * Adds no mnemonics
 */
public interface IFXCMContinuousFlag extends ICode
{
}
