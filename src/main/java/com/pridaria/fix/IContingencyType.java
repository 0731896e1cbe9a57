package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: ContingencyType
 * Adds no mnemonics.
 */
public interface IContingencyType extends ICode
{
}
