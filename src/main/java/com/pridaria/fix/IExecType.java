package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: ExecType
 * Add no mnemonics.
 */
public interface IExecType extends ICode
{
}
